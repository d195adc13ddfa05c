package org.valdezo.reincrud.framework.impl;

import com.vaadin.addon.beanvalidation.BeanValidationValidator;
import com.vaadin.addon.beanvalidation.ExtendableBeanValidationValidator;
import com.vaadin.data.Container;
import com.vaadin.data.Property;
import com.vaadin.ui.Field;

/**
 * Implementation of {@link BeanValidationValidator} that is aware of hbnutil
 * {@link com.vaadin.data.hbnutil.EntityHbnContainer}s and will present the proper
 * {@link com.vaadin.data.hbnutil.EntityHbnContainer.EntityItem} to a
 * bean validator. This validator is needed for comboboxes whose entries are provided by
 * the {@link com.vaadin.data.hbnutil.EntityHbnContainer}.
 */
public class AssociationAwareBeanValidationValidator extends ExtendableBeanValidationValidator {

    private static final long serialVersionUID = 1262764550504548200L;

    protected Container container;

    /**
     * For use with factory method addValidator. This method has only the
     * non-ExtendableBeanValidationValidator responsibilities, namely the
     * container that should be used for value -> item mapping.
     * 
     * @param container
     * The (hbnutil) container that should be used for value -> item mapping
     * @param beanClass
     * The bean class
     * @param propertyName
     * The property name
     */
    public AssociationAwareBeanValidationValidator(final Container container, final Class<?> beanClass,
            final String propertyName) {
        // Bean class and property name go to the superclass, which does the bean validation. This
        // class only adds the container used for the value-to-item lookup.
        super(beanClass, propertyName);
        this.container = container;
    }

    /**
     * Adds and configures an {@link AssociationAwareBeanValidationValidator} to
     * the given field.
     * 
     * @param container
     * The container
     * @param field
     * The field to add the validator to
     * @param propertyId
     * The property ID
     * @param beanClass
     * The bean class
     *
     * @return a bean validation validator for the given field
     */
    public static BeanValidationValidator addValidator(
            final Container container,
            final Field field, final Object propertyId,
            final Class<?> beanClass) {

        final BeanValidationValidator validator = new AssociationAwareBeanValidationValidator(
                container, 
                beanClass, String.valueOf(propertyId));
        field.addValidator(validator);

        // Mark the field as required if the validator demands a value
        if (validator.isRequired()) {
            // Mirrors the bean constraint on the field, so the form flags the field as required
            // and shows the validator's message when it is left empty.
            field.setRequired(true);
            field.setRequiredError(validator.getRequiredMessage());
        }
        return validator;
    }

    /**
     * Maps the raw field value (the selected item id) to the container's item, so the bean
     * validator sees the EntityItem rather than the bare id.
     */
    @Override
    protected Object convertValue(final Object value) throws Property.ConversionException {
        return container.getItem(value);
    }

}
