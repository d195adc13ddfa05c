/*
 * Presenter for one search criterion row; it is itself an ISearchCriteria, redeclaring
 * getCriterion and orNext, and exposes its view.
 */
package org.valdezo.reincrud.framework;

import org.hibernate.criterion.Criterion;

public interface ISearchCriteriaFormPresenter<T> extends ISearchCriteria {

  void init();

  Criterion getCriterion(String alias);

  boolean orNext();

  ISearchCriteriaFormView getView();
}
