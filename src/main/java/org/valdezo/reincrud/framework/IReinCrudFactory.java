package org.valdezo.reincrud.framework;

import com.vaadin.data.hbnutil.IEntityHbnContainer;

/**
 * <p>
 * Instances will create entity components and handle the association of ReinCrud models with views
 * and provide value for the presenters.
 * </p>
 * <p>
 * All ReinCrud components are bound to their entity through the corresponding container to the
 * currently valid {@link IUiAnnotationHelper}.
 * </p>
 * 
 * @param <T>
 */
public interface IReinCrudFactory<T> {

  boolean isCustomGwtWidgetsEnabled();

  /**
   * Class token for T, needed because generic types are erased at runtime.
   */
  Class<T> getEntityClass();

  IUiContext getContext();

  IUiAnnotationHelper getUiAnnotationHelper();

  IEntityHbnContainer<T> entityHbnContainer();

  /**
   * Untyped variant for other entity classes, such as UiAutocomplete.entity, which are known only
   * at runtime.
   */
  IEntityHbnContainer<?> entityHbnContainer(Class<?> entityClass);

  IEntityEditorPresenter<T> entityEditorPresenter();

  IEntityListPresenter<T> entityListPresenter();

  IEntityFormFieldFactory<T> entityFormFieldFactory();

  IEntitySearchFormPresenter<T> entitySearchFormPresenter();

  ISearchCriteriaFormPresenter<T> searchCriteriaFormPresenter();

  ISearchCriteriaFormView searchCriteriaFormView();

  IFieldModifier fieldModifier();

}
