/*
 * Builds the Vaadin main window as a tab sheet with one tab per injected CRUD factory whose entity
 * has at least one property. Each tab is a horizontal split panel: on the left sit the entity
 * list, an add/remove button row and the search form, and on the right the entity editor. Inside
 * each tab, the editor and list are initialised first, then the list is given the editor and
 * refreshed, and the search form is given the list before its own init runs. init builds this
 * layout and then sets the theme.
 */
package org.valdezo.reincrud.framework.impl;

import com.vaadin.Application;
import com.vaadin.terminal.Sizeable;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.SplitPanel;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.util.List;
import java.util.Set;

import org.valdezo.reincrud.annotations.ReinCrudFactoryQualifier;
import org.valdezo.reincrud.framework.IEntityEditorPresenter;
import org.valdezo.reincrud.framework.IEntityListPresenter;
import org.valdezo.reincrud.framework.IEntitySearchFormPresenter;
import org.valdezo.reincrud.framework.IReinCrudFactory;
import org.valdezo.reincrud.framework.IUiAnnotationHelper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.MessageSourceAccessor;

/**
 * Application showing how to use IReinCrudFactory. Shows a TabSheet with each tab representing a
 * different entity. It also provides an IEntityEditorPresenter and a IEntityListPresenter in each
 * tab page.
 */
public class ReinCrudExampleApp extends Application {

   private static final long serialVersionUID = 5165767283989708923L;
   private static final String ADD_LABEL = "+";
   private static final String REMOVE_LABEL = "-";

   /**
    * One handler serves both buttons of a tab and tells them apart by caption, so a button's
    * caption must stay equal to ADD_LABEL or REMOVE_LABEL for its click to do anything.
    */
   private static class CrudButtonHandler implements Button.ClickListener {

      private static final long serialVersionUID = 5910711341292812358L;
      protected IEntityListPresenter<?> list;

      public CrudButtonHandler(IEntityListPresenter<?> list) {
         this.list = list;
      }

      @Override
      public void buttonClick(Button.ClickEvent event) {
         // addItem on the list's view returns the id of the new row, which is then set as the
         // view's value so the new row becomes the selection.
         if (((Button) event.getSource()).getCaption().equals(ADD_LABEL)) {
            @SuppressWarnings("unchecked")
            Object id = list.getView().addItem();
            // Select the newly added item
            list.getView().setValue(id);
         } else if (((Button) event.getSource()).getCaption().equals(REMOVE_LABEL)) {
            @SuppressWarnings("unchecked")
            Object currItemId = list.getView().getValue();
            // Nothing selected or a multi-selection: nothing is removed
            if (currItemId == null || currItemId instanceof Set<?>) {
               return;
            }
            list.getView().removeItem(currItemId);
         }
      }
   }

   @Autowired
   ApplicationContext appContext;

   /**
    * Only factory beans carrying this qualifier are collected, and tabs are created in this set's
    * iteration order.
    */
   @Autowired
   @ReinCrudFactoryQualifier
   Set<IReinCrudFactory<?>> crudFactories;

   protected MessageSourceAccessor messageSourceAccessor;

   protected TabSheet tabSheet;

   /**
    * The init method for this application. It will be called when the application is started.
    */
   @Override
   public void init() {
      initLayout();
      setTheme("default");
   }

   private void initLayout() {
      tabSheet = new TabSheet();
      tabSheet.setSizeFull();

      for (final IReinCrudFactory<?> factory : crudFactories) {
         final IUiAnnotationHelper uiAnnotationHelper = factory.getUiAnnotationHelper();
         List<PropertyDescription> properties = uiAnnotationHelper.properties(factory.getEntityClass());
         // An entity with no properties gets no tab at all.
         if (properties.isEmpty()) {
            continue;
         }
         SplitPanel panel = new SplitPanel(SplitPanel.ORIENTATION_HORIZONTAL);
         panel.setCaption(uiAnnotationHelper.uiName(factory.getEntityClass()));
         tabSheet.addTab(panel);

         VerticalLayout left = new VerticalLayout();
         left.setSizeFull();

         IEntityEditorPresenter<?> editor = factory.entityEditorPresenter();
         editor.init();
         final Component editorComponent = editor.getComponent();
         editorComponent.setSizeFull();
         IEntityListPresenter list = factory.entityListPresenter();
         list.init();
         final Component listComponent = list.getView();
         listComponent.setSizeFull();
         // The list is given the editor before its first refresh.
         list.setEntityEditor(editor);
         list.refresh();
         left.addComponent(listComponent);
         // Ratio 1 gives the list all spare height, so the button row and the search form below it
         // keep their natural size.
         left.setExpandRatio(listComponent, 1);
         IEntitySearchFormPresenter<?> searchFormPresenter = factory.entitySearchFormPresenter();
         // The search form receives the list before init, so both are in place when its init runs.
         searchFormPresenter.setEntityListPresenter(list);
         searchFormPresenter.init();

         HorizontalLayout bottomLeftCorner = new HorizontalLayout();
         // An undefined width lets the button row shrink to the width of its two buttons.
         bottomLeftCorner.setWidth(Sizeable.SIZE_UNDEFINED, Sizeable.UNITS_PIXELS);
         CrudButtonHandler crudButtonHandler = new CrudButtonHandler(list);

         left.addComponent(bottomLeftCorner);

         Button crudButton = new Button(ADD_LABEL, crudButtonHandler);
         bottomLeftCorner.addComponent(crudButton);

         crudButton = new Button(REMOVE_LABEL, crudButtonHandler);
         bottomLeftCorner.addComponent(crudButton);

         left.addComponent(searchFormPresenter.getView().getComponent());
         // The split panel takes the left column first and the editor second, so the editor ends
         // up on the right.
         panel.addComponent(left);
         panel.addComponent(editorComponent);
      }
      // The window is created once after the loop; if no factory passes the property check, it
      // shows an empty tab sheet.
      setMainWindow(new Window("Entiy editor", tabSheet));
   }
}
