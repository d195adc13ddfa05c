package org.valdezo.reincrud.framework.impl;

import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.data.Validator;
import com.vaadin.data.hbnutil.EntityHbnContainer;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Field;
import com.vaadin.ui.Form;
import com.vaadin.ui.Layout;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.valdezo.reincrud.framework.IEntityDescription;
import org.valdezo.reincrud.framework.IEntityEditorPresenter;
import org.valdezo.reincrud.framework.IEntityEditorView;
import org.valdezo.reincrud.framework.IEntityService;
import org.valdezo.reincrud.framework.IFieldModifier;
import org.valdezo.reincrud.framework.IPropertyDescription;
import org.valdezo.reincrud.framework.IReinCrudFactory;
import org.valdezo.reincrud.framework.IUiAnnotationHelper;
import org.valdezo.reincrud.gwt.ReinCrudCustomLayout;
import org.springframework.context.ApplicationContext;

/**
 * The default implemetation for {@link IEntityEditorPresenter}
 *
 * @param <T>
 * The bean type
 */
public class EntityEditorPresenter<T> implements IEntityEditorPresenter<T> {

    private static final long serialVersionUID = 5177141998903671949L;
    
    /**
     * Used to get layout class instances as Spring beans.
     */
    @Inject
    ApplicationContext appContext;

    @Inject
    IEntityService entityService;

    @Inject
    IEntityEditorView view;

    IReinCrudFactory<T> factory;
    IUiAnnotationHelper uiHelper;

    /**
     * Special {@link Property.ValueChangeListener} listener for fields of this form.
     * Used for triggering field modifications on the form level (e.g. setting fields that depend
     * on a certain field's value).
     */
    protected class FieldModifierListener implements Property.ValueChangeListener {
        private static final long serialVersionUID = -8842183985177232259L;

        /**
         * Keyed by the Field itself, because the event's property is the field that changed.
         */
        protected Map<Field, PropertyDescription> fieldToPDescMap = new HashMap<Field, PropertyDescription>();

        @Override
        public void valueChange(final Property.ValueChangeEvent event) {
            if (!(event instanceof Field.ValueChangeEvent)) {
                return;
            }
            
            // Find the proper propertydescription
            final Field.ValueChangeEvent valueChangeEvent = (Field.ValueChangeEvent) event;
            final Property prop = valueChangeEvent.getProperty();
            final Form form = view.getForm();
            // Fields that were not registered in setItemDataSource produce no modifier call.
            final IPropertyDescription matchedProp = fieldToPDescMap.get(prop);
            if (matchedProp == null) {
                return;
            }
            
            // Trigger the trigger field modifier (if needed)
            if (matchedProp.isTriggersFieldModifier()
                    && triggerFieldModifier != null) {
                triggerFieldModifier.fieldModified(valueChangeEvent, form,
                        matchedProp);
            }
            // Trigger the autocomplete field modifier (by default, will only act in certain cases)
            if (matchedProp.isAutocomplete()) {
                autocompleteFieldModifier.fieldModified(valueChangeEvent, form, matchedProp);
            }
        }

        public void clearFieldMap() {
            fieldToPDescMap.clear();
        }

        public void addField(final Field field,
                final PropertyDescription pDesc) {
            fieldToPDescMap.put(field, pDesc);
        }
    }

    FieldModifierListener fieldModifierListener = new FieldModifierListener();

    IFieldModifier triggerFieldModifier;
    IFieldModifier autocompleteFieldModifier;

    /**
     * The autocomplete modifier exists from construction on. The trigger modifier is only set in
     * init(), so it stays null until init() runs.
     */
    public EntityEditorPresenter(final IReinCrudFactory<T> factory) {
        this.factory= factory;
        uiHelper = factory.getUiAnnotationHelper();
        autocompleteFieldModifier = new AutocompleteFieldModifier();
    }

    /* (non-Javadoc)
     * @see org.valdezo.reincrud.framework.IEntityEditorPresenter#init()
     */
    @Override
    public void init() {
        triggerFieldModifier = factory.fieldModifier();
        // Bound by method name through reflection. Renaming commit() breaks the save button
        // without a compile error.
        view.getSaveButton().addListener(Button.ClickEvent.class, this, "commit");
        final Form form = view.getForm();
        form.setFormFieldFactory(factory.entityFormFieldFactory());

        // If this entity has a layout/layout class to be used for editing, set it
        final IEntityDescription entityDescription = uiHelper.entityDescription(factory
                .getEntityClass());
        // A string layout needs the custom GWT widgets. Without them, the layout class is used if
        // one is set, and otherwise the form keeps its default layout.
        if (entityDescription.getLayout() != null && factory.isCustomGwtWidgetsEnabled()) {
            form.setLayout(new ReinCrudCustomLayout(entityDescription.getLayout()));
        } else if (entityDescription.getLayoutClass() != null) {
            form.setLayout(appContext.getBean(entityDescription.getLayoutClass()));
        }
    }

    /* (non-Javadoc)
     * @see org.valdezo.reincrud.framework.IEntityEditorPresenter#setItemDataSource(com.vaadin.data.Item)
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void setItemDataSource(final Item newDataSource) {
        if (newDataSource == null) {
            view.getForm().setItemDataSource(null);
            view.getSaveButton().setVisible(false);
        } else {
            
            // For some fields we need to register value change listeners so that we can relay certain
            // changes to the field modifiers. To do this, add a VCL for the relevant properties.
            final List<PropertyDescription> properties = uiHelper
                    .properties(factory.getEntityClass());
            // Only properties shown in the editor get form fields, in the order returned by the
            // helper.
            final List<String> visibleProperties = new LinkedList<String>();
            final Set<PropertyDescription> triggerProperties = new HashSet<PropertyDescription>();
            for (final PropertyDescription prop : properties) {
                if (prop.isInEditor()) {
                    visibleProperties.add(prop.getName());
                }
                // Properties that neither trigger a modifier nor autocomplete need no listener.
                if (!prop.isTriggersFieldModifier() && !prop.isAutocomplete()) {
                    continue;
                }
                triggerProperties.add(prop);
            }
            final Form form = view.getForm();
            // Cleared before the form rebuilds its fields, so fields of the previous data source
            // are not matched any more.
            fieldModifierListener.clearFieldMap();
            form.setItemDataSource(newDataSource, visibleProperties);

            // For all relevant properties, listen for changes
            for (final PropertyDescription prop : triggerProperties) {
                final Field field = form.getField(prop.getName());
                // A trigger property that is not shown in the editor has no field and is skipped.
                if (field != null) {
                    fieldModifierListener.addField(field, prop);
                    field.addListener(fieldModifierListener);
                }
            }
            
            // Make the save button visible
            view.getSaveButton().setVisible(true);
        }

        // Make sure any reaction to the data source change gets captured
        if (triggerFieldModifier != null) {
            triggerFieldModifier.dataSourceChanged(view.getForm(), newDataSource);
        }
    }

    /* (non-Javadoc)
     * @see org.valdezo.reincrud.framework.IEntityEditorPresenter#commit()
     */
    @SuppressWarnings("unchecked")
    @Override
    public void commit() {
        final Form form = view.getForm();
        try {
            // The form is buffered, so edits reach the item only here. Validation failures throw
            // before anything is merged.
            form.commit();
            final T entity = ((EntityHbnContainer.EntityItem<T>) form.getItemDataSource()).getPojo();
            // Saves first, then refreshes, so the entity picks up the stored state.
            entityService.merge(Collections.singletonList(entity));
            entityService.refresh(entity);
        } catch (final Validator.InvalidValueException e) {
            // Validation error occurred. Do nothing
        }
    }

    /* (non-Javadoc)
     * @see org.valdezo.reincrud.framework.IEntityEditorPresenter#getComponent()
     */
    @Override
    public Component getComponent() {
        return view.getComponent();
    }

    /**
     * @return the view
     */
    @Override
    public IEntityEditorView getView() {
        return view;
    }
}
