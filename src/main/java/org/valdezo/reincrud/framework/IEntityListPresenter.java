/*
 * Presenter for an entity list that owns its view, holds an attached editor presenter, and can
 * refresh or be reset with a new Hibernate DetachedCriteria.
 */
package org.valdezo.reincrud.framework;

import org.hibernate.criterion.DetachedCriteria;

public interface IEntityListPresenter<T> {

  void init();

  IEntityListView<T> getView();

  IEntityEditorPresenter<T> getEntityEditor();

  void setEntityEditor(IEntityEditorPresenter<T> entityEditor);

  void refresh();

  /** Reset the table with a new criteria. */
  void setCriteria(DetachedCriteria criteria);

}
