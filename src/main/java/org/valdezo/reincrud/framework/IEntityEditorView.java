/*
 * View side of the editor, exposing its root component, the Vaadin Form and the save button.
 */
package org.valdezo.reincrud.framework;

import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Form;

public interface IEntityEditorView {

  Component getComponent();

  Form getForm();

  Button getSaveButton();
}
