/*
 * Per-entity factory that hands out the presenters, views, containers and field modifier of one
 * entity class. Each object is looked up in the Spring context through SpringUtils.getBean with
 * extra arguments, usually this factory, so the created object can read the entity class, UI
 * context and annotation helper back from it. Composite objects are assembled here: the search
 * form presenter gets a search form view fetched first, and the search criteria presenter gets a
 * criteria view that in turn gets a form field factory. The entity class and UI context come from
 * the constructor; the application context, annotation helper and widget flag are injected.
 */
package org.valdezo.reincrud.framework.impl;

import com.vaadin.data.hbnutil.IEntityHbnContainer;

import javax.inject.Inject;

import org.valdezo.reincrud.framework.IEntityDescription;
import org.valdezo.reincrud.framework.IEntityEditorPresenter;
import org.valdezo.reincrud.framework.IEntityFormFieldFactory;
import org.valdezo.reincrud.framework.IEntityListPresenter;
import org.valdezo.reincrud.framework.IEntitySearchFormPresenter;
import org.valdezo.reincrud.framework.IEntitySearchFormView;
import org.valdezo.reincrud.framework.IFieldModifier;
import org.valdezo.reincrud.framework.IReinCrudFactory;
import org.valdezo.reincrud.framework.ISearchCriteriaFormPresenter;
import org.valdezo.reincrud.framework.ISearchCriteriaFormView;
import org.valdezo.reincrud.framework.IUiAnnotationHelper;
import org.valdezo.reincrud.framework.IUiContext;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;

public class ReinCrudFactory<T> implements IReinCrudFactory<T> {

   Class<T> entityClass;

   IUiContext context;

   @Inject
   ApplicationContext appContext;

   @Inject
   IUiAnnotationHelper uiAnnotationHelper;

   /**
    * Filled from the configuration property named in the annotation, and can be overridden with
    * the setter.
    */
   @Value("${org.valdezo.reincrud.customGwtWidgetsEnabled}")
   boolean customGwtWidgetsEnabled;

   public ReinCrudFactory(Class<T> entityClass, IUiContext context) {
      this.entityClass = entityClass;
      this.context = context;
   }

   @Override
   public boolean isCustomGwtWidgetsEnabled() {
      return customGwtWidgetsEnabled;
   }

   public void setCustomGwtWidgetsEnabled(boolean customGwtWidgetsEnabled) {
      this.customGwtWidgetsEnabled = customGwtWidgetsEnabled;
   }

   @Override
   public Class<T> getEntityClass() {
      return entityClass;
   }

   @Override
   public IUiContext getContext() {
      return context;
   }

   @Override
   public IUiAnnotationHelper getUiAnnotationHelper() {
      return uiAnnotationHelper;
   }

   @Override
   public IEntityHbnContainer<T> entityHbnContainer() {
      // The entity class is the lookup argument here, not the factory, so the container depends
      // only on the class.
      return SpringUtils.getBean(appContext, IEntityHbnContainer.class, entityClass);
   }

   @Override
   public IEntityHbnContainer<?> entityHbnContainer(Class<?> entityClass) {
      // This overload yields a container for any entity class, not only this factory's own.
      return SpringUtils.getBean(appContext, IEntityHbnContainer.class, entityClass);
   }

   @Override
   public IEntityEditorPresenter<T> entityEditorPresenter() {
      return SpringUtils.getBean(appContext, IEntityEditorPresenter.class, this);
   }

   @Override
   public IEntityListPresenter<T> entityListPresenter() {
      return SpringUtils.getBean(appContext, IEntityListPresenter.class, this);
   }

   @Override
   public IEntityFormFieldFactory<T> entityFormFieldFactory() {
      return SpringUtils.getBean(appContext, IEntityFormFieldFactory.class, this);
   }

   @Override
   public IEntitySearchFormPresenter<T> entitySearchFormPresenter() {
      // The view is fetched first and then passed, together with this factory, as the presenter's
      // second argument.
      IEntitySearchFormView searchFormView =
            SpringUtils.getBean(appContext, IEntitySearchFormView.class, this);
      return SpringUtils.getBean(appContext, IEntitySearchFormPresenter.class, this,
            searchFormView);
   }

   @Override
   public ISearchCriteriaFormPresenter<T> searchCriteriaFormPresenter() {
      ISearchCriteriaFormView searchForm = searchCriteriaFormView();
      // The arguments follow SearchCriteriaFormPresenter's constructor order: entity class,
      // factory, view.
      return SpringUtils.getBean(appContext, ISearchCriteriaFormPresenter.class, entityClass, this,
            searchForm);
   }

   @Override
   public ISearchCriteriaFormView searchCriteriaFormView() {
      IEntityFormFieldFactory<T> formFactory = entityFormFieldFactory();
      // A form field factory is fetched and passed, with this factory, in SearchCriteriaFormView's
      // constructor order.
      return SpringUtils.getBean(appContext, ISearchCriteriaFormView.class, formFactory, this);
   }

   @Override
   public IFieldModifier fieldModifier() {
      IEntityDescription entityDescription = uiAnnotationHelper.entityDescription(entityClass);
      // Returns null when the entity description names no field modifier class; otherwise that
      // class is looked up with the entity class as argument.
      if (entityDescription.getFieldModifier() != null) {
         return SpringUtils.getBean(appContext, entityDescription.getFieldModifier(), entityClass);
      }
      return null;
   }

}
