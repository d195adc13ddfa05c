/*
 * Tests the pieces the editor rests on, using the example Employee and Office entities and Book.
 * The Hibernate container exposes an association as the associated entity's Long id and turns a
 * new id back into the loaded entity. It also sorts, filters, applies a base criteria, and adds
 * and removes items. FieldCachingForm keeps its Field objects when the item changes. The
 * bean-validation validators mark constrained fields as required. Entities are stored through
 * AppTestSupport.store, and a fresh Employee container is fetched from the context for each check
 * that needs a clean one.
 */
package org.valdezo.reincrud.framework.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.vaadin.addon.beanvalidation.BeanValidationValidator;
import com.vaadin.addon.beanvalidation.ExtendableBeanValidationValidator;
import com.vaadin.data.Container;
import com.vaadin.data.Property;
import com.vaadin.data.hbnutil.EntityHbnContainer;
import com.vaadin.data.hbnutil.IEntityHbnContainer;
import com.vaadin.data.util.BeanItem;
import com.vaadin.data.util.BeanItemContainer;
import com.vaadin.data.util.filter.SimpleStringFilter;
import com.vaadin.ui.Field;
import com.vaadin.ui.TextField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.junit.Test;
import org.valdezo.reincrud.example.Employee;
import org.valdezo.reincrud.example.Office;

/**
 * The rules the editor rests on: the container's properties, the caching form and the validators.
 */
public class EntityRulesTest extends AppTestSupport {

   @SuppressWarnings("unchecked")
   private IEntityHbnContainer<Employee> employees() {
      // The tests rely on each call returning a separate container: a later call must not see the
      // sort, filter or base criteria set on an earlier one.
      return SpringUtils.getBean(context, IEntityHbnContainer.class, Employee.class);
   }

   private Employee employee(String lastName, String firstName, Office office) {
      Employee employee = new Employee();
      employee.setLastName(lastName);
      employee.setFirstName(firstName);
      employee.setOffice(office);
      // The employee is stored at once, so any office passed in must already be stored.
      store(employee);
      return employee;
   }

   /**
    * Collects lastName values in the container's current item order, which reflects its sort and
    * filters.
    */
   private static List<Object> lastNames(Container container) {
      List<Object> names = new ArrayList<Object>();
      for (Object id : container.getItemIds()) {
         names.add(container.getContainerProperty(id, "lastName").getValue());
      }
      return names;
   }

   @Test
   @SuppressWarnings("unchecked")
   public void associationPropertiesHoldTheAssociatedEntitysId() {
      Office hq = new Office();
      Office branch = new Office();
      branch.setName("Branch");
      store(hq, branch);
      Employee smith = employee("Smith", null, hq);
      IEntityHbnContainer<Employee> container = employees();
      // The association property's value is the office id, not the Office object.
      Property office = container.getContainerProperty(smith.getId(), "office");
      final List<Object> changes = new ArrayList<Object>();
      ((Property.ValueChangeNotifier) office).addListener(new Property.ValueChangeListener() {
         @Override
         public void valueChange(Property.ValueChangeEvent event) {
            changes.add(event.getProperty().getValue());
         }
      });

      assertEquals(hq.getId(), office.getValue());
      assertSame(Long.class, office.getType());
      // Setting an id makes the item's entity point at the loaded office, whose name is then
      // "Branch".
      office.setValue(branch.getId());
      Employee pojo = ((EntityHbnContainer.EntityItem<Employee>) container.getItem(smith.getId())).getPojo();
      assertEquals("Branch", pojo.getOffice().getName());
      // The container hands back the same property object for the same item and property, so the
      // listener added above stays attached.
      assertSame(office, container.getContainerProperty(smith.getId(), "office"));
      office.setValue(null);
      assertNull(pojo.getOffice());
      // The listener saw both changes in order: the branch id, then null.
      assertEquals(Arrays.asList(branch.getId(), null), changes);
   }

   @Test
   public void rowsAreFilteredSortedAndNarrowedByTheBaseCriteria() {
      employee("Smith", "Ann", null);
      employee("Blacksmith", "Bob", null);
      employee("Jones", "Ann", null);
      IEntityHbnContainer<Employee> container = employees();
      // false means descending, so the names run Smith, Jones, Blacksmith.
      container.sort(new Object[] { "lastName" }, new boolean[] { false });
      assertEquals(Arrays.asList("Smith", "Jones", "Blacksmith"), lastNames(container));

      // Case-insensitive match anywhere in the value (onlyMatchPrefix false). "SMI" matches Smith
      // and Blacksmith but not Jones.
      container.addContainerFilter(new SimpleStringFilter("lastName", "SMI", true, false));
      assertEquals(Arrays.asList("Smith", "Blacksmith"), lastNames(container));
      container.removeAllContainerFilters();

      DetachedCriteria anns = DetachedCriteria.forClass(Employee.class).add(Restrictions.eq("firstName", "Ann"));
      container.setBaseCriteria(anns);
      // Only the two named Ann remain, still in descending order.
      assertEquals(Arrays.asList("Smith", "Jones"), lastNames(container));
      // The criteria stays as it was given, for the next container
      IEntityHbnContainer<Employee> other = employees();
      other.setBaseCriteria(anns);
      // A second container given the same criteria object also finds two rows, so applying it to
      // the first container did not change it.
      assertEquals(2, other.size());

      IEntityHbnContainer<Employee> all = employees();
      // The new item is stored at once, so a fresh container sees it. Removing an unknown id such
      // as -1 returns false.
      Object id = all.addItem();
      assertTrue(employees().containsId(id));
      assertFalse(all.removeItem(-1L));
      assertTrue(all.removeItem(id));
      assertFalse(employees().containsId(id));
   }

   @Test
   public void cachingFormKeepsItsFieldsWhenTheItemChanges() {
      FieldCachingForm form = new FieldCachingForm();
      // With write-through off, field values reach the bean only on commit.
      form.setWriteThrough(false);
      Book first = new Book();
      first.setTitle("Dune");
      Book second = new Book();
      second.setTitle("Emma");
      List<String> ids = Arrays.asList("title", "author");
      form.setItemDataSource(new BeanItem<Book>(first), ids);
      Field title = form.getField("title");

      BeanItem<Book> secondItem = new BeanItem<Book>(second);
      // Setting a new item with the same property ids keeps the same Field instance and loads the
      // new bean's value ("Emma") into it.
      form.setItemDataSource(secondItem, ids);
      assertSame(title, form.getField("title"));
      assertSame(secondItem, form.getItemDataSource());
      assertEquals("Emma", title.getValue());
      title.setValue("Persuasion");
      // Commit writes only to the current item's bean. The first bean keeps "Dune".
      form.commit();
      assertEquals("Persuasion", second.getTitle());
      assertEquals("Dune", first.getTitle());

      // A null data source drops the cached fields.
      form.setItemDataSource(null);
      assertNull(form.getItemDataSource());
      assertNull(form.getField("title"));
   }

   @Test
   public void validatorsMarkRequiredFields() {
      TextField lastName = new TextField();
      // The required flag comes from Employee's lastName constraints; null fails and "Smith"
      // passes.
      BeanValidationValidator.addValidator(lastName, "lastName", Employee.class);
      assertTrue(lastName.isRequired());
      ExtendableBeanValidationValidator validator = new ExtendableBeanValidationValidator(Employee.class, "lastName");
      assertFalse(validator.isValid(null));
      assertTrue(validator.isValid("Smith"));

      // An association's value is an id that the container maps to its item
      BeanItemContainer<Book> books = new BeanItemContainer<Book>(Book.class);
      Book stored = new Book();
      books.addBean(stored);
      TextField prequel = new TextField();
      // Prequel carries @NotNull, so the field is required. A book the container holds passes; a
      // new book that was never added fails.
      BeanValidationValidator association = AssociationAwareBeanValidationValidator.addValidator(books, prequel,
            "prequel", Book.class);
      assertTrue(prequel.isRequired());
      assertTrue(association.isValid(stored));
      assertFalse(association.isValid(new Book()));
      TextField office = new TextField();
      // The container need not hold the entity type being validated: a Book container is used here
      // for an Employee property.
      AssociationAwareBeanValidationValidator.addValidator(books, office, "office", Employee.class);
      assertFalse(office.isRequired());
   }
}
