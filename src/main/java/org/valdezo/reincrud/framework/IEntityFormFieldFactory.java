/*
 * Vaadin form field factory that can also build a Field from a single data object.
 */
package org.valdezo.reincrud.framework;

import com.vaadin.ui.Field;
import com.vaadin.ui.FormFieldFactory;

public interface IEntityFormFieldFactory<T> extends FormFieldFactory {

  Field createField(Object data);

}
