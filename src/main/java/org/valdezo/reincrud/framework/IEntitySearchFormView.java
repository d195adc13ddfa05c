/*
 * Search form view exposing its search and more buttons and holding the criteria row views added
 * to it.
 */
package org.valdezo.reincrud.framework;

import com.vaadin.ui.Button;
import com.vaadin.ui.Component;

import java.util.List;

public interface IEntitySearchFormView {

  Component getComponent();

  Button getSearchButton();

  Button getMoreButton();

  void addSearchCriteria(ISearchCriteriaFormView criteriaView);

  List<ISearchCriteriaFormView> getSearchCriteria();
}
