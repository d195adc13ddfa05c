/*
 * Checks the framework against the Book configuration rather than the example application,
 * fetching factories by bean name. The tests cover when the field modifier is notified, editing
 * and searching a number property, search aliases, the editor layout class, named UI contexts, the
 * timing log around container calls, the transactions of the entity service, and what the
 * annotation helper reports. A last test covers string helpers and the stacked field factory. Each
 * test builds only on the context made from Book.Application.
 */
package org.valdezo.reincrud.framework.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vaadin.data.Item;
import com.vaadin.data.hbnutil.IEntityHbnContainer;
import com.vaadin.data.util.BeanItem;
import com.vaadin.data.util.BeanItemContainer;
import com.vaadin.ui.Component;
import com.vaadin.ui.DefaultFieldFactory;
import com.vaadin.ui.Field;
import com.vaadin.ui.FormFieldFactory;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.Test;
import org.valdezo.reincrud.example.Employee;
import org.valdezo.reincrud.example.Office;
import org.valdezo.reincrud.framework.IEntityEditorPresenter;
import org.valdezo.reincrud.framework.IEntityService;
import org.valdezo.reincrud.framework.IPropertyDescription;
import org.valdezo.reincrud.framework.IReinCrudFactory;
import org.valdezo.reincrud.framework.ITransactionalWrapper;
import org.valdezo.reincrud.framework.IUiAnnotationHelper;

public class FrameworkSurfaceTest extends AppTestSupport {

   /**
    * The context is built from Book.Application, which defines the "books", "shortBooks",
    * "subBooks" and "unknownContextBooks" factories used below.
    */
   @Override
   protected Class<?>[] applicationConfiguration() {
      return new Class<?>[] { Book.Application.class };
   }

   /**
    * The bean is looked up by the raw factory interface, so the cast to the Book type is
    * unchecked.
    */
   @SuppressWarnings("unchecked")
   private IReinCrudFactory<Book> factory(String name) {
      return context.getBean(name, IReinCrudFactory.class);
   }

   private static Book book(String title, String author) {
      Book book = new Book();
      book.setTitle(title);
      book.setAuthor(author);
      return book;
   }

   @Test
   public void fieldModifierHearsDataSourcesAndTriggerFieldsOnly() {
      // CALLS is a static list shared across tests, so it is cleared before the test and again
      // after init, so that only calls made after setup are counted.
      Book.RecordingModifier.CALLS.clear();
      assertTrue(factory("books").fieldModifier() instanceof Book.RecordingModifier);
      IEntityEditorPresenter<Book> editor = factory("books").entityEditorPresenter();
      editor.init();
      Book.RecordingModifier.CALLS.clear();

      editor.setItemDataSource(new BeanItem<Book>(book("Dune", "Herbert")));
      editor.getView().getForm().getField("title").setValue("Emma");
      editor.getView().getForm().getField("author").setValue("Austen");
      editor.setItemDataSource(new BeanItem<Book>(book("Ulysses", "Joyce")));
      editor.getView().getForm().getField("title").setValue("Dubliners");
      editor.setItemDataSource(null);

      // Each new data source records "item" and a null one records "no item". Editing title
      // records its value, while editing author records nothing, because only title triggers the
      // modifier.
      assertEquals(Arrays.asList("item", "title Emma", "item", "title Dubliners", "no item"),
            Book.RecordingModifier.CALLS);
   }

   @Test
   public void numberPropertyIsEditedAndSearchedAsANumber() {
      IEntityEditorPresenter<Book> editor = factory("books").entityEditorPresenter();
      editor.init();
      Book book = new Book();
      editor.setItemDataSource(new BeanItem<Book>(book));
      Field pages = editor.getView().getForm().getField("pages");
      assertTrue(pages instanceof TextField);
      // The Integer property is edited in a TextField, and the text "42" becomes Integer 42 only
      // on commit.
      pages.setValue("42");
      editor.getView().getForm().commit();
      assertEquals(Integer.valueOf(42), book.getPages());

      SearchCriteriaFormPresenter<Book> search = (SearchCriteriaFormPresenter<Book>) factory("books")
            .searchCriteriaFormPresenter();
      search.init();
      search.getView().getComponent();
      Tree tree = (Tree) search.getView().getAttributeField();
      // The tree item captioned "Pages" is selected, which makes the restriction and value fields
      // follow the number type.
      for (Object item : tree.getItemIds()) {
         if (item.toString().equals("Pages")) {
            tree.setValue(item);
         }
      }
      assertTrue(search.getView().getRestrictionField().containsId(SearchCriteriaFormPresenter.GREATER));
      search.getView().getValueField().setValue("42");
      // The value field's text comes back as an Integer, so search criteria compare numbers rather
      // than strings.
      assertEquals(Integer.valueOf(42), search.getView().getValue());
   }

   @Test
   public void pathsEndingInTheSameNameGetTheirOwnAliases() {
      EntitySearchFormPresenter<Book> search = (EntitySearchFormPresenter<Book>) factory("books")
            .entitySearchFormPresenter();
      Map<String, String> aliases = new HashMap<String, String>();
      // Both calls share one alias map. "prequel" and "prequel.prequel" end in the same name, yet
      // they must get distinct aliases or a query joining both would reuse one.
      String prequel = search.getAliasForPath(aliases, new LinkedList<String>(Arrays.asList("prequel")));
      assertFalse(prequel.equals(search.getAliasForPath(aliases,
            new LinkedList<String>(Arrays.asList("prequel", "prequel")))));
   }

   @Test
   public void layoutClassIsTheEditorsLayout() {
      IEntityEditorPresenter<Book> editor = factory("books").entityEditorPresenter();
      editor.init();
      assertTrue(editor.getView().getForm().getLayout() instanceof Book.BookLayout);
   }

   private String editorCaption(String factory) {
      Item item = new BeanItem<Book>(new Book());
      // A field is built for "title" on a blank Book so that its caption shows which UI context
      // the factory uses.
      return factory(factory).entityFormFieldFactory().createField(item, "title", null).getCaption();
   }

   private List<String> searchAttributes(String factory) {
      SearchCriteriaFormPresenter<Book> search = (SearchCriteriaFormPresenter<Book>) factory(factory)
            .searchCriteriaFormPresenter();
      search.init();
      List<String> captions = new ArrayList<String>();
      // The attribute tree's item captions list the properties offered for searching, in tree
      // order.
      for (Object item : ((Tree) search.getView().getAttributeField()).getItemIds()) {
         captions.add(item.toString());
      }
      return captions;
   }

   @Test
   public void uiContextsCaptionEditorFieldsAndSearchAttributes() {
      // The "books" factory uses the default captions and searches all three properties.
      assertEquals("Title", editorCaption("books"));
      assertEquals(Arrays.asList("Title", "Author", "Pages"), searchAttributes("books"));
      // The "shortBooks" context renames title to "Heading" and leaves it out of search.
      assertEquals("Heading", editorCaption("shortBooks"));
      assertEquals(Arrays.asList("Author", "Pages"), searchAttributes("shortBooks"));
      // Inherits the search setting of "short", with a name of its own
      assertEquals("Sub heading", editorCaption("subBooks"));
      assertEquals(Arrays.asList("Author", "Pages"), searchAttributes("subBooks"));
      // A context with no settings of its own falls back to the default caption.
      assertEquals("Title", editorCaption("unknownContextBooks"));
   }

   @Test
   public void containersFromTheContextAreTraced() {
      final List<String> logged = new ArrayList<String>();
      AppenderSkeleton appender = new AppenderSkeleton() {
         @Override
         protected void append(LoggingEvent event) {
            logged.add(event.getRenderedMessage());
         }

         @Override
         public void close() {
         }

         @Override
         public boolean requiresLayout() {
            return false;
         }
      };
      Logger.getLogger(MethodTracingAspect.class).addAppender(appender);
      try {
         // Passing arguments to getBean builds the container from a one-book list, so adding a
         // second book gives a size of 2.
         Object beans = context.getBean("beanItemContainer", Arrays.asList(new Book()));
         assertTrue(beans instanceof BeanItemContainer);
         ((BeanItemContainer<Book>) beans).addBean(new Book());
         assertEquals(2, ((BeanItemContainer<?>) beans).size());
         // The Hibernate container for Office is found by type and entity class, and it starts
         // empty because no office is stored.
         IEntityHbnContainer<?> offices = SpringUtils.getBean(context, IEntityHbnContainer.class, Office.class);
         assertEquals(0, offices.size());
      } finally {
         Logger.getLogger(MethodTracingAspect.class).removeAppender(appender);
      }
      // The first message must be the call's duration in milliseconds, followed by the method and
      // class names, which shows that beans from the context are wrapped by the tracing aspect.
      assertTrue(logged.toString(), logged.get(0).matches("\\d+ms on addBean on com.vaadin.data.util.BeanItemContainer"));
      assertTrue(logged.toString(), logged.toString().contains("ms on size on com.vaadin.data.hbnutil.EntityHbnContainer"));
   }

   @Test
   public void servicesRunEachInTheirOwnTransaction() {
      IEntityService service = context.getBean(IEntityService.class);
      ITransactionalWrapper wrapper = context.getBean(ITransactionalWrapper.class);
      SessionFactory sessionFactory = context.getBean(SessionFactory.class);
      Office office = new Office();
      // Each service call runs in its own transaction, so the separate session below already sees
      // both merged names.
      Serializable id = service.save(office);
      office.setName("HQ");
      service.merge(office);
      Office other = new Office();
      service.save(other);
      other.setName("Branch");
      service.merge(Arrays.asList(other));
      try (Session session = sessionFactory.openSession()) {
         assertEquals("HQ", session.get(Office.class, id).getName());
         assertEquals("Branch", session.get(Office.class, other.getId()).getName());
      }
      office.setName("changed");
      // refresh reloads the row from the database, replacing the unsaved "changed" with "HQ".
      service.refresh(office);
      assertEquals("HQ", office.getName());

      assertEquals(Integer.valueOf(2), wrapper.doTransactional((session, factory) -> session
            .createQuery("from Office").list().size()));
      try {
         // The callback throws after saving a third office. The final count of 0 after two deletes
         // shows that this save was rolled back along with the exception.
         wrapper.doTransactional((session, factory) -> {
            session.save(new Office());
            throw new IllegalStateException();
         });
         fail();
      } catch (IllegalStateException e) {
      }
      service.delete(office);
      service.delete(Office.class, other.getId());
      assertEquals(Integer.valueOf(0), wrapper.doTransactional((session, factory) -> session
            .createQuery("from Office").list().size()));
   }

   @Test
   public void entityDescriptionsFollowTheAnnotations() {
      IUiAnnotationHelper helper = context.getBean(IUiAnnotationHelper.class);
      // A null title still renders its part of the pattern as empty, giving " by Herbert".
      assertEquals("«Dune» by Herbert", helper.toString(book("Dune", "Herbert")));
      assertEquals(" by Herbert", helper.toString(book(null, "Herbert")));
      Employee employee = new Employee();
      // Employee has no description pattern, so the helper falls back to the object's own
      // toString.
      assertEquals(employee.toString(), helper.toString(employee));

      List<String> names = new ArrayList<String>();
      for (IPropertyDescription property : helper.properties(Book.class)) {
         names.add(property.getName());
      }
      // Properties come back in declaration order, including the hidden code property.
      assertEquals(Arrays.asList("title", "author", "code", "pages", "prequel", "sequels"), names);
      IPropertyDescription code = helper.property(Book.class, "code");
      assertTrue(code.isGloballyHidden());
      assertFalse(code.isInList() || code.isInEditor() || code.isInSearch());
      assertFalse(code.isNullable());
      assertTrue(helper.property(Book.class, "title").isNullable());
      IPropertyDescription sequels = helper.property(Book.class, "sequels");
      assertTrue(sequels.isCollection() && sequels.isAssociation() && sequels.isReverseMapped());
      assertSame(Book.class, sequels.getType());
      assertFalse(sequels.isInEditor());
      assertTrue(helper.property(Employee.class, "office").isAssociation());
      assertFalse(helper.property(Employee.class, "status").isAssociation());
      assertFalse(helper.property(Employee.class, "id").isAssociation());
      assertEquals("Sub heading", helper.property(Book.class, "title", new UiContext("sub")).getUiName());
   }

   @Test
   public void smallHelpers() {
      assertEquals("a/b", Tools.implode(Arrays.asList("a", "b"), "/"));
      // An empty list yields null, not an empty string.
      assertNull(Tools.implode(new ArrayList<String>(), "/"));
      assertEquals("a/b", Tools.removeLastElement("a/b/c", "/"));
      assertEquals("c", Tools.getLastElement("a/b/c", "/"));
      // Without a separator, the whole string is the last element.
      assertEquals("abc", Tools.getLastElement("abc", "/"));
      // "." is taken literally, not as a pattern that matches any character.
      assertEquals("a.b", Tools.removeLastElement("a.b.c", "."));
      assertEquals("c", Tools.getLastElement("a.b.c", "."));

      StackableFormFieldFactory factories = new StackableFormFieldFactory();
      factories.push(new FormFieldFactory() {
         @Override
         public Field createField(Item item, Object propertyId, Component uiContext) {
            return propertyId.equals("title") ? new TextField("first") : null;
         }
      });
      factories.push(DefaultFieldFactory.get());
      Item item = new BeanItem<Book>(new Book());
      // The first pushed factory answers "title" before DefaultFieldFactory does, while it returns
      // null for "author", which lets the next factory supply the "Author" caption.
      assertEquals("first", factories.createField(item, "title", null).getCaption());
      assertEquals("Author", factories.createField(item, "author", null).getCaption());
   }
}
