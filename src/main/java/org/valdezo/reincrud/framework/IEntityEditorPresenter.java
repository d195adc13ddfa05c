/*
 * Presenter contract for an entity editor: bind an Item as data source, commit edits, and expose
 * its view and component.
 */
package org.valdezo.reincrud.framework;

import com.vaadin.data.Item;
import com.vaadin.ui.Component;

public interface IEntityEditorPresenter<T> {

  void init();

  void setItemDataSource(Item item);

  void commit();

  Component getComponent();

  IEntityEditorView getView();
}
