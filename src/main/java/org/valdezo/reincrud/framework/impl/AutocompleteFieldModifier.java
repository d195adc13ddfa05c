/*
 * Copies values from a chosen autocomplete suggestion into other properties of the item being
 * edited. On each value change of a field marked for autocomplete, it checks that the field is an
 * IAutoCompleteTextField whose suggester is an IContainerSuggester and that a suggestion id is
 * selected. It then fetches that suggestion's item and applies the copy rules of the property's
 * UiAutocomplete annotation. Any failed check ends the call silently, and dataSourceChanged does
 * nothing.
 */
package org.valdezo.reincrud.framework.impl;

import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.ui.Field;
import com.vaadin.ui.Form;

import org.valdezo.reincrud.annotations.UiAutocomplete;
import org.valdezo.reincrud.framework.IContainerSuggester;
import org.valdezo.reincrud.framework.IFieldModifier;
import org.valdezo.reincrud.framework.IPropertyDescription;
import org.valdezo.reincrud.gwt.AutoCompleteTextField;
import org.valdezo.reincrud.gwt.IAutoCompleteTextField;

/**
 * Triggers auto field completion if the model declares an {@link UiAutocomplete} annotation on the property.
 * If triggered, values are taken from the model declared by {@link UiAutocomplete#entity()} and copied 
 * to the target fields specified in {@link UiAutocomplete#copyAttributes()}.
 */
public class AutocompleteFieldModifier implements IFieldModifier {

    /* (non-Javadoc)
     * @see org.valdezo.reincrud.framework.IFieldModifier#dataSourceChanged(com.vaadin.ui.Form, com.vaadin.data.Item)
     */
    @Override
    public void dataSourceChanged(final Form form, final Item dataSource) {
    }

    /* (non-Javadoc)
     * @see org.valdezo.reincrud.framework.IFieldModifier#fieldModified(com.vaadin.ui.Field.ValueChangeEvent, 
     * com.vaadin.ui.Form, org.valdezo.reincrud.framework.IPropertyDescription)
     */
    @Override
    public void fieldModified(final Field.ValueChangeEvent event, final Form form, final IPropertyDescription propDesc) {
        if (!propDesc.isAutocomplete()) {
            return;
        }

        // A null event is not an instance, so it ends here.
        if (!(event instanceof Field.ValueChangeEvent)) {
            return;
        }

        Property prop = event.getProperty();
        if (!(prop instanceof IAutoCompleteTextField)) {
            return;
        }
        final IAutoCompleteTextField autoCompleteField = (IAutoCompleteTextField) prop;
        final AutoCompleteTextField.Suggester suggester = autoCompleteField.getSuggester();
        if (!(suggester instanceof IContainerSuggester)) {
            return;
        }
        final IContainerSuggester cSuggester = (IContainerSuggester) suggester;

        // Without a selected id there is no suggestion item to copy from.
        final String selectedId = autoCompleteField.getSelectedId();
        if (selectedId == null) {
            return;
        }

        // With ContainerSuggester the id is parsed as a long, so a non-numeric id throws instead
        // of giving null.
        final Item suggestionItem = cSuggester.getSuggestionItem(selectedId);
        if (suggestionItem == null) {
            return;
        }

        final UiAutocomplete uiAutocomplete = propDesc.getField().getAnnotation(UiAutocomplete.class);
        final UiAutocomplete.Copy[] copyAttrList = uiAutocomplete.copyAttributes();
        if (copyAttrList != null) {
            final Item item = form.getItemDataSource();
            // Rules run in array order, so a later rule with the same target attribute overwrites
            // an earlier one.
            for (final UiAutocomplete.Copy copy : copyAttrList) {
                final String sourceAttr = copy.sourceAttribute();
                final String targetAttr = copy.targetAttribute();

                Property sourceProp = suggestionItem.getItemProperty(sourceAttr);
                Property targetProp = item.getItemProperty(targetAttr);
                // A source or target attribute the items do not have skips only that rule.
                if (sourceProp == null || targetProp == null) {
                    continue;
                }
                // No conversion is done: a String source goes into an Object target, but an
                // Integer source is skipped for a String target.
                if (targetProp.getType().isAssignableFrom(sourceProp.getType())) {
                    targetProp.setValue(sourceProp.getValue());
                }
            }
        }
    }
}
