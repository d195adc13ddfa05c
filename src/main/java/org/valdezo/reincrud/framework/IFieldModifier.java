package org.valdezo.reincrud.framework;

import com.vaadin.data.Item;
import com.vaadin.ui.Field;
import com.vaadin.ui.Form;

/**
 * 
 * Can be set at the class level only via annotation {@link UiForm}.
 * 
 */
public interface IFieldModifier {

  void dataSourceChanged(Form form, Item item);

  /**
   * Receives changes from fields marked with UiProperty.triggersFieldModifier.
   */
  void fieldModified(Field.ValueChangeEvent event, Form form, IPropertyDescription propertyDescription);
}
