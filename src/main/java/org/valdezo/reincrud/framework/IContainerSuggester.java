/*
 * Autocomplete suggester that can also map a chosen suggestion string back to its container Item.
 */
package org.valdezo.reincrud.framework;

import com.vaadin.data.Item;

import org.valdezo.reincrud.gwt.AutoCompleteTextField;

public interface IContainerSuggester extends AutoCompleteTextField.Suggester {

  public Item getSuggestionItem(final String suggestion);
}
