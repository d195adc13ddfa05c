/*
 * Reads UI annotations from entity classes and their fields and turns them into cached entity and
 * property descriptions. Each public lookup first calls warmUpBeanCache, which on first use of a
 * class builds, for every property backed by a declared field, a default description plus one per
 * named context declared on that field, and then an entity description from the class annotations
 * and those properties. A named context may inherit by cloning the default or another context
 * before its own annotations are applied. Display names can be resolved against an optional Spring
 * message source.
 */
package org.valdezo.reincrud.framework.impl;

import com.vaadin.ui.Layout;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.persistence.Column;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;

import org.valdezo.reincrud.annotations.UiAutocomplete;
import org.valdezo.reincrud.annotations.UiForm;
import org.valdezo.reincrud.annotations.UiName;
import org.valdezo.reincrud.annotations.UiProperty;
import org.valdezo.reincrud.annotations.UiPropertyContext;
import org.valdezo.reincrud.annotations.UiPropertyContexts;
import org.valdezo.reincrud.framework.IEntityDescription;
import org.valdezo.reincrud.framework.IFieldModifier;
import org.valdezo.reincrud.framework.IPropertyDescription;
import org.valdezo.reincrud.framework.IReinCrudHelper;
import org.valdezo.reincrud.framework.IUiAnnotationHelper;
import org.valdezo.reincrud.framework.IUiContext;
import org.apache.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeansException;
import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.util.ClassUtils;

public class UiAnnotationHelper implements IUiAnnotationHelper
{
	
	protected static Logger log = Logger.getLogger(UiAnnotationHelper.class);
	
	@Inject
	protected MessageSource messageSource;
	
	@Inject
	protected IReinCrudHelper reinCrudHelper;
	
	/**
	 * Built lazily from messageSource by getMessageSourceAccessor or eagerly by setMessageSource;
	 * field injection of messageSource bypasses the setter, so this stays null until the first
	 * lazy call.
	 */
	protected MessageSourceAccessor messageSourceAccessor;

	/**
	 * Message source that throws NoSuchMessageException for every lookup; it lets an accessor be
	 * created when no real source is set.
	 */
	public static class NoOpMessageSource implements MessageSource
	{

		public String getMessage(String code, Object[] args,
								 String defaultMessage, Locale locale) {
			throw new NoSuchMessageException(code);
		}

		@Override
		public String getMessage(String code, Object[] args, Locale locale)
				throws NoSuchMessageException {
			throw new NoSuchMessageException(code);
		}

		public String getMessage(MessageSourceResolvable resolvable,
				Locale locale) throws NoSuchMessageException {
			throw new NoSuchMessageException("");
		}
		
	}
	
	public UiAnnotationHelper()
	{
		
	}
	
	/**
	 * Per class: each property name maps to that property's context map (context name to
	 * description, with the null key holding the default context), and the null key maps to the
	 * list of all those context maps sorted by descending order.
	 */
	protected Map<Class<?>,Map<String,Object>> propertyCache = new ConcurrentHashMap<Class<?>,Map<String,Object>>();
	
	/**
	 * Per-class entity description, built only after the class's entry in propertyCache exists.
	 */
	protected Map<Class<?>,EntityDescription> entityDescCache = new ConcurrentHashMap<Class<?>,EntityDescription>();

	public MessageSource getMessageSource()
	{
		return messageSource;
	}

	public void setMessageSource(MessageSource messageSource)
	{
		this.messageSource = messageSource;
		// A null source is replaced by an accessor over NoOpMessageSource, so code holding the
		// accessor never gets null from this setter.
		if(messageSource != null)
			messageSourceAccessor = new MessageSourceAccessor(messageSource);
		else messageSourceAccessor = new MessageSourceAccessor(new NoOpMessageSource());
	}
	
	protected MessageSourceAccessor getMessageSourceAccessor()
	{
		// Covers the case where messageSource was injected straight into the field and the setter
		// never ran.
		if(messageSourceAccessor == null && messageSource != null)
			messageSourceAccessor = new MessageSourceAccessor(messageSource);
		else if(messageSourceAccessor == null)
			messageSourceAccessor = new MessageSourceAccessor(new NoOpMessageSource());
		return messageSourceAccessor;
	}
	
	@Override
	public String uiName(Class<?> clazz)
	{
		warmUpBeanCache(clazz);
		// warmUpBeanCache has just stored an entry for this class, so get finds it.
		return entityDescCache.get(clazz).getUiName();
	}

	@Override
	public String toString(Object entity)
	{
		Class<?> clazz = entity.getClass();
		warmUpBeanCache(clazz);
		IEntityDescription beanDesc = entityDescCache.get(clazz);
		// Without any property marked for toString, the entity's own toString is used.
		if(beanDesc == null || beanDesc.getToString() == null)
			return entity.toString();
		
		try
		{
			StringBuilder result = new StringBuilder();
			
			// Properties come in descending order; each non-null value is wrapped in its before
			// and after text, so a value 7 with before "(" and after ")" adds "(7)", while a null
			// value adds nothing.
			for(IPropertyDescription pDesc:beanDesc.getToString())
			{
				Object value = BeanUtils.getPropertyDescriptor(clazz, pDesc.getName()).getReadMethod().invoke(entity);
				if(value != null)
				{
					result.append(pDesc.getToString().before());
					result.append(value);
					result.append(pDesc.getToString().after());
				}
			}
			
			return result.toString();
			
		} catch (BeansException e)
		{
			// Any reflection failure while reading a getter falls back to the entity's own
			// toString rather than a partial result.
			return entity.toString();
		} catch (IllegalArgumentException e)
		{
			return entity.toString();
		} catch (IllegalAccessException e)
		{
			return entity.toString();
		} catch (InvocationTargetException e)
		{
			return entity.toString();
		}
	}
	
	@Override
	public IEntityDescription entityDescription(Class<?> clazz)
	{
		warmUpBeanCache(clazz);
		return entityDescCache.get(clazz);
	}

	@Override
	public IPropertyDescription property(Class<?> clazz, String propertyName)
	{
		warmUpBeanCache(clazz);
		Map<String, PropertyDescription> descs = (Map<String, PropertyDescription>) propertyCache.get(clazz).get(propertyName);
		
		// Always the default-context description; the property must have survived warm-up, which
		// drops "class" and any property with no field declared on this class itself.
		return descs.get(null);
	}
	
	@Override
	public IPropertyDescription property(Class<?> clazz, String propertyName, IUiContext context)
	{
		warmUpBeanCache(clazz);
		Map<String, PropertyDescription> descs = (Map<String, PropertyDescription>) propertyCache.get(clazz).get(propertyName);
		
		// Falls back to the default context when no context is given or this property declares no
		// context of that name; a context whose name is null also gets the default.
		if(context == null || !descs.containsKey(context.getName()))
			return descs.get(null);
		else return descs.get(context.getName());
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<PropertyDescription> properties(Class<?> clazz)
	{
		warmUpBeanCache(clazz);
		// The null key holds the pre-sorted list of context maps, so the result keeps descending
		// order.
		List<Map<String, PropertyDescription>> sortedPropMap = (List<Map<String, PropertyDescription>>) propertyCache.get(clazz).get(null);
		
		List<PropertyDescription> props = new ArrayList<PropertyDescription>(sortedPropMap.size());
		
		for(Map<String, PropertyDescription> contextProps : sortedPropMap)
			props.add(contextProps.get(null));
		
		return props;
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<PropertyDescription> properties(Class<?> clazz, IUiContext context)
	{
		// A context without a name means the default context for every property.
		if(context == null || context.getName() == null)
		{
			return properties(clazz);
		}
		
		warmUpBeanCache(clazz);
		List<Map<String, PropertyDescription>> sortedPropMap = (List<Map<String, PropertyDescription>>) propertyCache.get(clazz).get(null);
		
		List<PropertyDescription> props = new ArrayList<PropertyDescription>(sortedPropMap.size());
		
		for(Map<String, PropertyDescription> contextProps : sortedPropMap)
		{
			// Each property falls back on its own: a context defined on only some fields gives
			// their context descriptions and the default description for the rest.
			PropertyDescription pDesc = contextProps.get(context.getName());
			if(pDesc == null)
				pDesc = contextProps.get(null);
			props.add(pDesc);
		}
		
		return props;
		
	}

	protected String getDefaultUiName(Class<?> clazz, String property)
	{
		// For class p.Person and property name this gives "p.Person.name"; with a null property
		// just "p.Person".
		return clazz.getName() + (property != null?"."+property:"");
	}
	
	protected String getTranslatedString(String str)
	{
		if(messageSource != null)
		{
			try
			{
				// The null locale is passed to the message source as given; a missing code yields
				// null instead of an exception.
				return 	messageSource.getMessage(str, null, null);
			}
			catch(NoSuchMessageException e)
			{
				return null;
			}
		}
		return null;
	}
	
	protected String getEvtlTranslatedString(String str, boolean noI18N)
	{
		// Returns the key itself when translation is switched off or no translation exists.
		if(noI18N) return str;
		
		String translatedStr = getTranslatedString(str);
		if(translatedStr != null)
			return translatedStr;
		else
		{
			return str;
		}
	}
	
	protected void warmUpBeanCache(Class<?> clazz)
	{
		// Properties are built before the entity description because createEntityDescription reads
		// this class's propertyCache entry.
		if(!propertyCache.containsKey(clazz))
		{
			Map<String, Object> properties = new HashMap<String, Object>();
			List<Map<String, PropertyDescription>> descriptors = new LinkedList<Map<String, PropertyDescription>>();

			PropertyDescriptor[] propDescriptors = BeanUtils.getPropertyDescriptors(clazz);
			
			for(PropertyDescriptor pDesc : propDescriptors)
			{	
				// A null result drops the property entirely, so it is in neither the name lookup
				// nor the sorted list.
				Map<String,PropertyDescription> descriptions = createPropertyDescriptions(clazz, pDesc.getName());
				if(descriptions != null)
				{
					descriptors.add(descriptions);
					properties.put(pDesc.getName(), descriptions);
				}
			}
			Collections.sort(descriptors, new Comparator<Map<String,PropertyDescription>>(){
				@Override
				public int compare(Map<String, PropertyDescription> o1,
						Map<String, PropertyDescription> o2)
				{
					// Sorts by the default context's order, highest first: orders 1, 5 and 3 end
					// up as 5, 3, 1; the sort is stable, so ties keep their previous relative
					// order.
					return o2.get(null).getOrder() - o1.get(null).getOrder();
				}
			});
			// The null key, distinct from every property name, holds the sorted list that the
			// properties methods read.
			properties.put(null, descriptors);
			
			synchronized(propertyCache)
			{
				propertyCache.put(clazz, properties);
			}
		}
		
		if(!entityDescCache.containsKey(clazz))
		{
			EntityDescription beanDescription = createEntityDescription(clazz);
			synchronized(entityDescCache)
			{
				entityDescCache.put(clazz, beanDescription);
			}
		}
			
	}

	protected EntityDescription createEntityDescription(Class<?> clazz)
	{
		String name = null;
		String description = null;
		boolean noi18n = false;
		
		UiName uiName = clazz.getAnnotation(UiName.class);
		if(uiName != null)
		{
			// UiName.NULL marks an unset value: an unset name falls back to the fully qualified
			// class name and an unset description stays null.
			if(!uiName.name().equals(UiName.NULL))
				name = uiName.name();
			else name = getDefaultUiName(clazz, null);
			
			if(!uiName.description().equals(UiName.NULL))
				description = uiName.description();
			else description = null;
			
			noi18n = uiName.noi18n();
		}
		else 
		{
			name = getDefaultUiName(clazz, null);
		}
		UiForm uiForm = clazz.getAnnotation(UiForm.class);
		Class<? extends IFieldModifier> fieldModifier = null;
		String layout = null;
		Class<? extends Layout> layoutClass = null;
		
		if(uiForm != null)
		{
			// The IFieldModifier interface itself is the annotation's unset value, so only a
			// concrete modifier class is kept.
			if(uiForm.fieldModifier() != IFieldModifier.class)
				fieldModifier = uiForm.fieldModifier();
			
			// A non-empty layout string wins; layoutClass is used only when no layout string is
			// given and it is not the Layout base type.
			if(!uiForm.layout().isEmpty())
			{
				layout = uiForm.layout();
			}
			else if(uiForm.layoutClass() != Layout.class)
			{
				layoutClass = uiForm.layoutClass();
			}
				
		}

		Map<String, Object> pDescs = propertyCache.get(clazz);
		IPropertyDescription[] toStringPropsArray = null;
		
		List<PropertyDescription> toStringProps = new LinkedList<PropertyDescription>();
		// Only each property's default-context description counts here; the null key is skipped
		// because it holds the sorted list, not a context map.
		for(Map.Entry<String,Object> pDescEntry : pDescs.entrySet())
		{	
			if(pDescEntry.getKey() == null)
				continue;
			
			PropertyDescription pDesc = ((Map<String,PropertyDescription>)pDescEntry.getValue()).get(null);
			if(pDesc.getToString() != null)
			{
				toStringProps.add(pDesc);
			}
		}
		
		// With no toString properties the array stays null, which makes toString(entity) fall back
		// to the entity's own toString.
		if(!toStringProps.isEmpty())
		{
			Collections.sort(toStringProps, new Comparator<PropertyDescription>(){
				@Override
				public int compare(PropertyDescription o1,
						PropertyDescription o2)
				{
					// Same highest-order-first rule as the property list.
					return o2.getOrder() - o1.getOrder();
				}
			});
			
			toStringPropsArray = toStringProps.toArray(new PropertyDescription[toStringProps.size()]);
		}
			
		EntityDescription entityDesc = new EntityDescription(clazz, name, description, fieldModifier, layout, toStringPropsArray, layoutClass, messageSourceAccessor);
		entityDesc.setNoi18n(noi18n);
		
		return entityDesc;
	}

	protected Map<String, PropertyDescription> createPropertyDescriptions(Class<?> clazz, String propertyName)
	{
		// The class pseudo-property from getClass and a null name produce no description.
		if(propertyName == null || propertyName.equals("class"))
			return null;
		else
		{
			// Here we compose all the possible UI properties
			Map<String, PropertyDescription> contextMap = new HashMap<String, PropertyDescription>();
			
			// Start by creating an empty property description 
			// then fill it with all the annotations found on
			// the underlying field AND all contexts
			PropertyDescriptor pDesc = BeanUtils.getPropertyDescriptor(clazz, propertyName);
			// The declared bean type is the starting type; for a generic collection it is replaced
			// below by the element type.
			PropertyDescription defaultpDesc = new PropertyDescription(pDesc.getName(), pDesc.getPropertyType(), clazz, getMessageSourceAccessor());
			
			try
			{
				// getDeclaredField looks only at this class, so a property whose field lives in a
				// superclass, or a getter with no field of the same name, raises
				// NoSuchFieldException and the property is skipped.
				Field pField = clazz.getDeclaredField(defaultpDesc.getName());
				defaultpDesc.setField(pField);
				defaultpDesc.setAnnotations(pField.getAnnotations());
				
				UiName uiName = pField.getAnnotation(UiName.class);
				UiProperty uiProp = pField.getAnnotation(UiProperty.class);
				UiAutocomplete uiAutocomplete = pField.getAnnotation(UiAutocomplete.class);
				Column column = pField.getAnnotation(Column.class);
				
				// Here we fill the default property context
				fillPropertyWithUiAnnotations(defaultpDesc, uiName, uiProp, uiAutocomplete);
				
				if(column != null)
				{
					// Only an explicit @Column sets nullable; otherwise the description keeps its
					// constructor value.
					defaultpDesc.setNullable(column.nullable());
				}
				Type type = pField.getGenericType();
				
				// For a field declared as List<Address> the property becomes a collection of type
				// Address; with a wildcard or type-variable argument it is still marked a
				// collection but keeps the collection type, and a raw collection is not marked at
				// all.
				if(Collection.class.isAssignableFrom(defaultpDesc.getType()) && type instanceof ParameterizedType)
				{   
					Type[] genericArguments = ((ParameterizedType)type).getActualTypeArguments();
					defaultpDesc.setCollection(true);
					
					if(genericArguments != null && genericArguments.length > 0 && genericArguments[0] instanceof Class<?>)
					{
						defaultpDesc.setType((Class<?>) genericArguments[0]);
					}
				}
				
				OneToMany oneToMany = pField.getAnnotation(OneToMany.class);
				if(oneToMany != null)
				{
					// A non-empty mappedBy on either association annotation marks the property as
					// reverse mapped.
					if(!oneToMany.mappedBy().isEmpty())
					{
						defaultpDesc.setReverseMapped(true);
					}
				}
				
				ManyToMany manyToMany = pField.getAnnotation(ManyToMany.class);
				if(manyToMany != null)
				{
					if(!manyToMany.mappedBy().isEmpty())
					{
						defaultpDesc.setReverseMapped(true);
					}
				}
				
				// Anything other than a primitive or its wrapper, an enum, String or the four date/time
				// types counts as an association.
				defaultpDesc.setAssociation(!isJDBCPrimitive(defaultpDesc.getType()));
			}
			catch(SecurityException e)
			{
				throw new RuntimeException("Could not retrieve field " + defaultpDesc.getName() + " from class " + clazz.getName() + " because of security restrictions. Check your security manager settings", e);
			}
			catch(NoSuchFieldException e)
			{
				return null;
			}
			// The default context is stored before the named contexts are processed, because they
			// read its field and may clone it.
			contextMap.put(null, defaultpDesc);
			
			// Process property contexts 
			createContextPropertyDescriptions(contextMap, null);
			
			
			return contextMap;
		}
	}

	/**
	 * With a null context it walks every context in the field's UiPropertyContexts and returns
	 * null; with a given context it builds that one, stores it under its name and returns it.
	 */
	protected PropertyDescription createContextPropertyDescriptions(
			Map<String, PropertyDescription> contextMap,
			UiPropertyContext propertyContext)
	{
		PropertyDescription defaultPropDesc = contextMap.get(null);
		
		if(propertyContext == null)
		{
			// Here we parse all child contexts
			UiPropertyContexts contexts = defaultPropDesc.getField().getAnnotation(UiPropertyContexts.class);
			if(contexts == null) 
			{
				return null;
			}
			else
			{
				// And all subcontexts
				for(UiPropertyContext context : contexts.contexts())
				{
					// Contexts already built as inheritance targets of earlier ones are not
					// rebuilt.
					if(!contextMap.containsKey(context.name()))
					{
						createContextPropertyDescriptions(contextMap, context);
					}
						
				}
				
			}
			return null;
		}
		else
		{
			try
			{
				PropertyDescription contextPropDesc = null;
				// Here we create the actual context based on the annotations found on the field and build the actual property description
				// we start by inheriting values if context is defined as such
				if(propertyContext.inherit() && !"".equals(propertyContext.inheritFrom()))
				{
					// If context is not already created
					if(!contextMap.containsKey(propertyContext.inheritFrom()))
					{
						// Context has not been created, we create it first
						UiPropertyContexts pContexts = defaultPropDesc.getField().getAnnotation(UiPropertyContexts.class);
						
						// Find the context we need to inherit from
						for(UiPropertyContext pContext: pContexts.contexts())
						{
							// If the target context is found
							if(pContext.name().equals(propertyContext.inheritFrom()))
							{
								// Builds the target context first, recursively, which also stores
								// it in contextMap, and then starts this context from a clone of
								// it.
								PropertyDescription inheritFromContext = createContextPropertyDescriptions(contextMap, pContext);
								if(inheritFromContext != null)
								{
									contextPropDesc = (PropertyDescription) inheritFromContext.clone();
								}
							}
						}
						
						// If not found
						if(contextPropDesc == null)
						{
							// An inheritFrom name matching no declared context is only logged; the
							// context is then built from scratch as if it did not inherit.
							log.error(UiPropertyContext.class.getSimpleName() + " could not inherit from context " + propertyContext.inheritFrom() + " as no context with that name has been found");
						}
					}
					else
					{
						//Otherwise just inherit from previously created context
						contextPropDesc = (PropertyDescription) contextMap.get(propertyContext.inheritFrom()).clone();
					}
					
				}
				else if(propertyContext.inherit())
				{
					// We inherit from the "real" property
					contextPropDesc = (PropertyDescription) defaultPropDesc.clone();
				}
				
				// A non-inheriting context, or one whose target was not found, starts fresh apart
				// from the field-derived facts copied from the default, so visibility, order and
				// similar settings keep constructor values unless this context sets them.
				if(contextPropDesc == null)
				{
					contextPropDesc = new PropertyDescription(defaultPropDesc.getName(), defaultPropDesc.getType(), defaultPropDesc.getContainingClass(), getMessageSourceAccessor());
					fillPropertyWithNonCustomisableDefaults(defaultPropDesc, contextPropDesc);
				}
				
				// Only the first element of each annotation array counts; further elements are
				// ignored.
				UiName uiName = propertyContext.uiName().length>0?propertyContext.uiName()[0]:null;
				UiProperty uiProp = propertyContext.uiProperty().length>0?propertyContext.uiProperty()[0]:null;
				UiAutocomplete uiAutocomplete = propertyContext.uiAutocomplete().length>0?propertyContext.uiAutocomplete()[0]:null;
				
				// Here we fill the default property context
				fillPropertyWithUiAnnotations(contextPropDesc, uiName, uiProp, uiAutocomplete);
				
				// Stored under the context's name so the context-aware lookups find it and later
				// contexts can inherit from it.
				contextMap.put(propertyContext.name(), contextPropDesc);
				
				return contextPropDesc;
				
			} catch (CloneNotSupportedException e)
			{
				throw new RuntimeException("Cloneable on " + PropertyDescription.class.getName() + " is required", e);
			}
		}
		
		
	}

	protected void fillPropertyWithNonCustomisableDefaults(
			PropertyDescription defaultPropDesc, PropertyDescription pDesc)
	{
		// Copies what comes from the field and its persistence annotations, which no context
		// annotation changes; name and type come through the constructor instead.
		pDesc.setField(defaultPropDesc.getField());
		pDesc.setAnnotations(defaultPropDesc.getAnnotations());
		pDesc.setNullable(defaultPropDesc.isNullable());
		pDesc.setAssociation(defaultPropDesc.isAssociation());
		pDesc.setCollection(defaultPropDesc.isCollection());
		pDesc.setReverseMapped(defaultPropDesc.isReverseMapped());
	}

	protected void fillPropertyWithUiAnnotations(
			PropertyDescription pDesc, UiName uiName, UiProperty uiProp,
			UiAutocomplete uiAutocomplete)
	{
		// Without a UiName the name reverts to the default and noi18n to false, even on a
		// description cloned for inheritance, so an inheriting context must repeat its UiName to
		// keep a custom label.
		if(uiName != null)
		{
			if(!uiName.name().equals(UiName.NULL))
				pDesc.setUiName(uiName.name());
			else pDesc.setUiName(getDefaultUiName(pDesc.getContainingClass(), pDesc.getName()));
			
			// An unset description leaves any earlier or inherited description in place.
			if(!uiName.description().equals(UiName.NULL))
				pDesc.setDescription(uiName.description());
			
			pDesc.setNoi18n(uiName.noi18n());
			
		}
		else 
		{
			pDesc.setUiName(getDefaultUiName(pDesc.getContainingClass(), pDesc.getName()));
			pDesc.setNoi18n(false);
		}
		
		if(uiProp != null)
		{
			// globallyHidden overrides the four visibility flags, forcing them false whatever the
			// annotation says; triggersFieldModifier and order are copied either way.
			pDesc.setGloballyHidden(uiProp.globallyHidden());
			
			pDesc.setInEditor(pDesc.isGloballyHidden()?false:uiProp.inEditor());
			
			pDesc.setInList(pDesc.isGloballyHidden()?false:uiProp.inList());
			
			pDesc.setInListEditable(pDesc.isGloballyHidden()?false:uiProp.inListEditable());
			
			pDesc.setInSearch(pDesc.isGloballyHidden()?false:uiProp.inSearch());
				
			pDesc.setTriggersFieldModifier(uiProp.triggersFieldModifier());
			
			pDesc.setOrder(uiProp.order());
			
			// Without uiToString the previous toString setting, possibly inherited, is kept.
			if(uiProp.uiToString().length>0)
			{
				pDesc.setToString(uiProp.uiToString()[0]);
			}
		}
		
		if(uiAutocomplete != null)
		{
			// Autocomplete can only be switched on here; without the annotation a cloned true
			// value stays.
			pDesc.setAutocomplete(true);
		}
	}

	protected boolean isJDBCPrimitive(Class<?> type)
	{
		// Only primitives and their wrappers, enums, String and java.util/java.sql date and time types return true.
		if(!ClassUtils.isPrimitiveOrWrapper(type) && !type.isEnum() && !type.equals(java.util.Date.class) && !type.equals(java.sql.Date.class) && !type.equals(java.sql.Time.class) && !type.equals(java.sql.Timestamp.class) && !type.equals(String.class))
		{
			return false;
		}
		return true;
	}

	

	
}
