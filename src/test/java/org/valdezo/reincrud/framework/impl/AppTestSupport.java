/*
 * Test base class that gives each test a fresh Spring web context built from SpringConfiguration
 * plus any classes a subclass returns, with a mock request bound to the thread, and a new example
 * application unless the subclass brings its own configuration. The other helpers walk the
 * component tree. A tab is a split panel. Its first pane holds the entity list at index 0 and the
 * CRUD button bar at index 1. Its second pane is a vertical layout whose first child is the form.
 * stopApp closes the context and unbinds the request.
 */
package org.valdezo.reincrud.framework.impl;

import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.SplitPanel;
import com.vaadin.ui.VerticalLayout;

import java.util.Iterator;

import org.junit.After;
import org.junit.Before;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.valdezo.reincrud.SpringConfiguration;
import org.valdezo.reincrud.framework.IEntityService;
import org.valdezo.reincrud.framework.IReinCrudHelper;

/**
 * Joins SpringConfiguration and config.xml as the servlet does, binds a request and creates the
 * example application through the context's AutowireCapableBeanFactory.
 */
public abstract class AppTestSupport {

   protected AnnotationConfigWebApplicationContext context;
   protected MockHttpServletRequest request = new MockHttpServletRequest();
   protected ReinCrudExampleApp app;

   @Before
   public void startApp() {
      // The request is bound before the context starts and stays bound until stopApp resets it.
      RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
      context = new AnnotationConfigWebApplicationContext();
      context.setServletContext(new MockServletContext());
      context.register(SpringConfiguration.class);
      for (Class<?> configuration : applicationConfiguration()) {
         context.register(configuration);
      }
      // Every configuration class must be registered before this refresh.
      context.refresh();
      // applicationConfiguration is called a second time here, so it must return the same number
      // of classes both times.
      if (applicationConfiguration().length == 0) {
         newApp();
      }
   }

   /**
    * @return beans that an application brings beside the example's; with them no example
    *         application is started
    */
   protected Class<?>[] applicationConfiguration() {
      return new Class<?>[0];
   }

   /**
    * A new application, as a new browser session gets.
    */
   protected void newApp() {
      // createBean builds and autowires a new instance on each call rather than fetching a
      // registered bean. The order is: create the application, make it the helper's current
      // application, then call init.
      app = context.getAutowireCapableBeanFactory().createBean(ReinCrudExampleApp.class);
      ((ReinCrudHelper) context.getBean(IReinCrudHelper.class)).setCurrentApplication(app);
      app.init();
   }

   @After
   public void stopApp() {
      // The context is closed before the request is unbound, the reverse of the order in startApp.
      context.close();
      RequestContextHolder.resetRequestAttributes();
   }

   /**
    * Entities are saved one at a time in argument order, so an entity that another one references
    * must be passed before it (offices before employees).
    */
   protected void store(Object... entities) {
      for (Object entity : entities) {
         context.getBean(IEntityService.class).save(entity);
      }
   }

   protected SplitPanel tab(int index) {
      return (SplitPanel) app.tabSheet.getTab(index).getComponent();
   }

   /**
    * Skips index children and returns the next one. For index 1 it skips the first child and
    * returns the second. An index past the end throws NoSuchElementException from the iterator.
    */
   protected static Component child(Component container, int index) {
      Iterator<Component> components = ((ComponentContainer) container).getComponentIterator();
      for (int i = 0; i < index; i++) {
         components.next();
      }
      return components.next();
   }

   protected EntityListView<?> list(int tab) {
      // The path is split panel, then first pane (index 0), then that pane's first child.
      return (EntityListView<?>) child(child(tab(tab), 0), 0);
   }

   protected Button crudButton(int tab, int index) {
      // The button bar is the first pane's second child. Index 0 is the button add() clicks; the
      // tests use index 1 to remove.
      return (Button) child((HorizontalLayout) child(child(tab(tab), 0), 1), index);
   }

   protected FieldCachingForm form(int tab) {
      // The form is the first child of the split panel's second pane.
      return (FieldCachingForm) child((VerticalLayout) child(tab(tab), 1), 0);
   }

   /**
    * Returns the list's selection after the first CRUD button is clicked, which the tests use as
    * the id of the new entity.
    */
   protected Object add(int tab) {
      crudButton(tab, 0).click();
      return list(tab).getValue();
   }
}
