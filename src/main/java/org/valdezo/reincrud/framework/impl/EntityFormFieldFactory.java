package org.valdezo.reincrud.framework.impl;

import com.vaadin.addon.beanvalidation.BeanValidationValidator;
import com.vaadin.data.Item;
import com.vaadin.data.hbnutil.IEntityHbnContainer;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.DefaultFieldFactory;
import com.vaadin.ui.Field;
import com.vaadin.ui.TextField;

import java.util.Arrays;

import org.valdezo.reincrud.annotations.UiAutocomplete;
import org.valdezo.reincrud.framework.IEntityFormFieldFactory;
import org.valdezo.reincrud.framework.IPropertyDescription;
import org.valdezo.reincrud.framework.IReinCrudFactory;
import org.valdezo.reincrud.framework.IUiAnnotationHelper;
import org.valdezo.reincrud.gwt.AutoCompleteTextField;
import org.valdezo.reincrud.gwt.IAutoCompleteTextField;

/**
 * A form field factory for entity forms. Used on the {@link com.vaadin.ui.Form}s created for
 * {@link org.valdezo.reincrud.framework.IEntityEditorView}.
 * 
 */
public class EntityFormFieldFactory<T> extends DefaultFieldFactory implements IEntityFormFieldFactory<T> {

    private static final long serialVersionUID = -3711027694223992795L;
    protected IReinCrudFactory<T> factory;
    protected AssociationEntityItemFactory<?> assocItemFactory;
    protected IUiAnnotationHelper uiHelper;
    protected Class<T> entityClass;

    public EntityFormFieldFactory(final IReinCrudFactory<T> factory) {
        this.factory = factory;
        uiHelper = factory.getUiAnnotationHelper();
        entityClass = factory.getEntityClass();
        // One item factory is shared by every association container this factory creates.
        assocItemFactory = new AssociationEntityItemFactory<T>();
        assocItemFactory.setUiHelper(uiHelper);
    }

    /* (non-Javadoc)
     * @see org.valdezo.reincrud.framework.IEntityFormFieldFactory#createField(
     * (com.vaadin.data.Item, java.lang.Object, com.vaadin.ui.Component)
     */
    @Override
    public Field createField(final Item item, final Object propertyId, final Component uiContext) {
        final IPropertyDescription propDesc = uiHelper.property(entityClass, propertyId.toString(),
                factory.getContext());
        final Field field = createProperField(item, propertyId, propDesc, uiContext);
        maintainField(field, propDesc);
        return field;
    }

    /* (non-Javadoc)
     * @see org.valdezo.reincrud.framework.IEntityFormFieldFactory#createField(java.lang.Object)
     */
    @Override
    public Field createField(final Object propertyId) {
        // A property description, such as an associated class's property in a search, is used as
        // it is; a name is looked up on this factory's entity class.
        final IPropertyDescription propDesc = propertyId instanceof IPropertyDescription
                ? (IPropertyDescription) propertyId : uiHelper.property(entityClass, propertyId.toString(),
                factory.getContext());
        // No item and no UI context, so standard properties get a field chosen only by their type.
        final Field field = createProperField(null, propertyId, propDesc, null);
        maintainField(field, propDesc);
        return field;
    }

    /**
     * Runs a post processing step on a field
     * 
     * @param field
     * The field to run the post-processing step on
     * @param propDesc
     * The description of the property the field edits
     */
    protected void maintainField(final Field field, final IPropertyDescription propDesc) {
        // Collection properties produce no field, and nothing is post-processed for them.
        if (field == null) {
            return;
        }
        // Shows null values as an empty text field instead of the default null text.
        if (TextField.class.isAssignableFrom(field.getClass())) {
            ((TextField) field).setNullRepresentation("");
        }
        
        // Copy caption and description from the property description
        field.setCaption(propDesc.getUiName());
        field.setDescription(propDesc.getDescription());
    }

    /**
     * Creates a concrete field instance for a given property. Override this
     * method to create your own fields.
     * <p>
     * Non-collection properties that none of the other adaptations applies to fall back to
     * {@link DefaultFieldFactory#createField(Item, Object, Component)}, or to
     * {@link DefaultFieldFactory#createFieldByPropertyType(Class)} if no component is given.
     * @param item
     * item the Item whose property is being edited
     * @param propertyId
     * the ID of the Property to be edited through the Field
     * @param propDesc
     * the description of the property
     * @param component
     * uiContext Identifies the Container in which the Field is used - this
     * should be used only to determine the required field type
     * @return Field suitable for editing the indicate Property, or null if none is created
     */
    protected Field createProperField(final Item item, final Object propertyId, final IPropertyDescription propDesc,
            final Component component) {
        Field field = null;
        // Enum properties become a combobox listing every constant of the enum, checked before the
        // other cases.
        if (Enum.class.isAssignableFrom(propDesc.getType())) {
            // By default, enum's use are represented by a combo box
            final Object[] options = propDesc.getType().getEnumConstants();
            field = new ComboBox(propDesc.getUiName(), Arrays.asList(options));
            BeanValidationValidator.addValidator(field, propDesc.getName(), propDesc.getContainingClass());
        } else if (propDesc != null && propDesc.getField() != null) {
            // Single-valued associations get a combobox filled from the associated entity's
            // container.
            if (propDesc.isAssociation() && !propDesc.isCollection()) {
                // Short-circuit everything for association fields - use a combobox
                final IEntityHbnContainer<?> container = factory.entityHbnContainer(propDesc.getType());
                // Items get their caption from the UI annotation helper, which the ITEM caption
                // mode shows.
                ((IEntityHbnContainer) container).setItemFactory(assocItemFactory);
                ComboBox combo = new ComboBox(propDesc.getUiName(), container);
                combo.setItemCaptionMode(ComboBox.ITEM_CAPTION_MODE_ITEM);
                field = combo;
                // Its validator maps the selected id to the container item before validating.
                AssociationAwareBeanValidationValidator.addValidator(
                        container, field, propDesc.getName(), propDesc.getContainingClass());
            } else if (propDesc.isAutocomplete() && factory.isCustomGwtWidgetsEnabled()) {
                // Field is annotated to autopopulate using the annotation.
                // We currently only support using custom fields IF the REinCrud
                // widset is complied in
                final UiAutocomplete autoComplete = propDesc.getField().getAnnotation(
                        UiAutocomplete.class);
                // Suggestions come from the entity named in the annotation, filtered and shown by
                // its source attribute.
                final IEntityHbnContainer<?> container = factory.entityHbnContainer(autoComplete
                        .entity());
                final IAutoCompleteTextField combo = new AutoCompleteTextField(propDesc.getUiName());
                combo.setSuggester(new ContainerSuggester(container, autoComplete
                        .sourceAttribute()));
                field = combo;
                BeanValidationValidator.addValidator(field, propDesc.getName(), propDesc.getContainingClass());
            } else if (!propDesc.isCollection()) {
                // Standard stuff
                if (component == null) {
                    // No UI context is given, so the field type is chosen from the property type
                    // alone.
                    field = DefaultFieldFactory.createFieldByPropertyType(propDesc.getType());
                } else {
                    field = super.createField(item, propertyId, component);
                }
                BeanValidationValidator.addValidator(field, propDesc.getName(), propDesc.getContainingClass());
            }
        }
        return field;
    }

    /**
     * @return the uiHelper
     */
    public IUiAnnotationHelper getUiHelper() {
        return uiHelper;
    }

    /**
     * @param uiHelper the uiHelper to set
     */
    public void setUiHelper(final IUiAnnotationHelper uiHelper) {
        this.uiHelper = uiHelper;
    }

}
