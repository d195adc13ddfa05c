/*
 * Search form presenter holding a list of ISearchCriteria and exposing a Hibernate
 * DetachedCriteria; a list presenter is linked to it through a setter.
 */
package org.valdezo.reincrud.framework;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;

public interface IEntitySearchFormPresenter<T> {

  void init();

  DetachedCriteria getCriteria();

  IEntitySearchFormView getView();

  void setEntityListPresenter(IEntityListPresenter<T> entityListPresenter);

  void setSearchCriteria(List<ISearchCriteria> criteria);

  List<ISearchCriteria> getSearchCriteria();
}
