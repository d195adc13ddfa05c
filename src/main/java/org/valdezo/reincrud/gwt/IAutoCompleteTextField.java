package org.valdezo.reincrud.gwt;

import com.vaadin.ui.Field;

/**
 * A text field that asks its {@link AutoCompleteTextField.Suggester} for suggestions while the
 * user types.
 */
public interface IAutoCompleteTextField extends Field {

  void setSuggester(AutoCompleteTextField.Suggester suggester);

  AutoCompleteTextField.Suggester getSuggester();

  /**
   * @return Id of the suggestion picked for the current value, <code>null</code> when the value
   *         was typed.
   */
  String getSelectedId();

  AutoCompleteTextField.Suggestion createSuggestion(Object id, String value, String displayValue,
        String description, int matchStart, int matchLength);
}
