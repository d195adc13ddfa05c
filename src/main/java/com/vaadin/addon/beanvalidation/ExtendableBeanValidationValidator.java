package com.vaadin.addon.beanvalidation;

import com.vaadin.data.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

/**
 * {@link BeanValidationValidator} whose validation goes through {@link #convertValue(Object)},
 * which subclasses may override to map the field value to the value the bean property holds.
 */
public class ExtendableBeanValidationValidator extends BeanValidationValidator {

    private static final long serialVersionUID = -1476203472553349862L;

    private static final Validator VALIDATOR = Validation.buildDefaultValidatorFactory().getValidator();

    protected final Class<?> beanClass;
    protected final String propertyName;

    public ExtendableBeanValidationValidator(final Class<?> beanClass, final String propertyName) {
        super(beanClass, propertyName);
        this.beanClass = beanClass;
        this.propertyName = propertyName;
    }

    /**
     * Checks the converted value against the constraints of the bean property; each violation
     * becomes a cause of the thrown exception.
     */
    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void validate(final Object value) throws InvalidValueException {
        final Object convertedValue;
        try {
            convertedValue = convertValue(value);
        } catch (final Property.ConversionException e) {
            throw new InvalidValueException("Conversion exception");
        }
        final Set<ConstraintViolation<?>> violations = (Set) VALIDATOR.validateValue(beanClass,
                propertyName, convertedValue);
        if (!violations.isEmpty()) {
            final List<InvalidValueException> causes = new ArrayList<InvalidValueException>();
            for (final ConstraintViolation<?> violation : violations) {
                causes.add(new InvalidValueException(violation.getMessage()));
            }
            throw new InvalidValueException(null, causes.toArray(new InvalidValueException[causes.size()]));
        }
    }

    /**
     * @return the value handed to the bean validator; the field value itself by default
     */
    protected Object convertValue(final Object value) throws Property.ConversionException {
        return value;
    }
}
