/*
 * List view that is at once a Vaadin Field, Container and Container.Viewer, with column header and
 * visibility setters.
 */
package org.valdezo.reincrud.framework;

import com.vaadin.data.Container;
import com.vaadin.ui.Field;

public interface IEntityListView<T> extends Field, Container, Container.Viewer {

  void setColumnHeader(Object propertyId, String header);

  void setVisibleColumns(Object[] visibleColumns);
}
