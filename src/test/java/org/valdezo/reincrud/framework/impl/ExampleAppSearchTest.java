/*
 * Drives the search form of the Employee tab. Before each test it stores two offices and three
 * employees: Smith/Ann at HQ, Smythe/Bob at Branch and Jones/Ann at Branch. It builds a new
 * application and takes the search presenter from the search button's click listeners. criterion
 * picks one row's attribute by a dotted property path, then its restriction and value, and sets or
 * clears its "or" box. found clicks search and returns the last names the list then holds. The
 * tests show that ticking "or" on a row adds a new row, and that a row without an attribute, or
 * without a value for a restriction that needs one, adds no criterion.
 */
package org.valdezo.reincrud.framework.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vaadin.ui.Button;
import com.vaadin.ui.DateField;
import com.vaadin.ui.Tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.valdezo.reincrud.example.Employee;
import org.valdezo.reincrud.example.Office;
import org.valdezo.reincrud.framework.ISearchCriteriaFormView;

public class ExampleAppSearchTest extends AppTestSupport {

   private EntitySearchFormPresenter<?> search;

   @Before
   public void storeEmployees() {
      Office hq = office("HQ");
      Office branch = office("Branch");
      // Offices come first in the argument list because store saves in that order and the
      // employees reference them.
      store(hq, branch, employee("Smith", "Ann", hq), employee("Smythe", "Bob", branch),
            employee("Jones", "Ann", branch));
      newApp();
      // The path is split panel, first pane, its third child, that child's second child, then that
      // child's second child, which is the search button.
      Button searchButton = (Button) child(child(child(child(tab(0), 0), 2), 1), 1);
      // The presenter is taken as the first click listener on the button.
      search = (EntitySearchFormPresenter<?>) searchButton.getListeners(Button.ClickEvent.class)
            .iterator().next();
   }

   private static Office office(String name) {
      Office office = new Office();
      office.setName(name);
      return office;
   }

   private static Employee employee(String lastName, String firstName, Office office) {
      Employee employee = new Employee();
      employee.setLastName(lastName);
      employee.setFirstName(firstName);
      employee.setOffice(office);
      return employee;
   }

   private ISearchCriteriaFormView row(int index) {
      return search.getView().getSearchCriteria().get(index);
   }

   /**
    * Picks the attribute at the given path of property names, a restriction and a value.
    */
   private void criterion(int row, String path, String restriction, Object value, boolean orNext) {
      Tree tree = (Tree) row(row).getAttributeField();
      // Walks the tree one name at a time, searching the roots for the first name and the previous
      // match's children for the rest. For "office.name" it finds the root "office", then its
      // child "name". A name with no match leaves parent at the previous item.
      Object parent = null;
      for (String name : path.split("\\.")) {
         for (Object item : parent == null ? tree.rootItemIds() : tree.getChildren(parent)) {
            if (((PropertyDescriptionTreeItem) item).getPropertyDescription().getName().equals(name)) {
               parent = item;
            }
         }
      }
      // The attribute is chosen first because the restriction choices depend on it, as
      // restrictionsFollowTheAttributesType shows.
      tree.setValue(parent);
      row(row).getRestrictionField().setValue(restriction);
      row(row).getValueField().setValue(value);
      // As the browser sends a tick
      row(row).getOrCheckBox().changeVariables(null, Collections.<String, Object> singletonMap("state", orNext));
   }

   private List<String> found() {
      // Clicks search, then reads lastName for each row in list order.
      search.getView().getSearchButton().click();
      List<String> names = new ArrayList<String>();
      for (Object id : list(0).getItemIds()) {
         names.add(list(0).getContainerProperty(id, "lastName").toString());
      }
      return names;
   }

   @Test
   public void attributeTreeHoldsPropertiesAndAssociationsWithTheirRestrictions() {
      Tree tree = (Tree) row(0).getAttributeField();
      List<String> roots = new ArrayList<String>();
      Object officeItem = null;
      for (Object item : tree.rootItemIds()) {
         String name = ((PropertyDescriptionTreeItem) item).getPropertyDescription().getName();
         roots.add(name);
         if (name.equals("office")) {
            officeItem = item;
         }
      }
      assertEquals(Arrays.asList("lastName", "firstName", "status", "hired", "office", "officeName",
            "city"), roots);
      // The office item holds two child attributes.
      assertEquals(2, tree.getChildren(officeItem).size());

      criterion(0, "lastName", SearchCriteriaFormPresenter.LIKE, "x", false);
      // A text attribute offers equality, the two null checks and LIKE. The sets are compared, so
      // order is ignored.
      assertEquals(new HashSet<Object>(Arrays.asList(SearchCriteriaFormPresenter.EQUAL,
            SearchCriteriaFormPresenter.IS_NULL, SearchCriteriaFormPresenter.IS_NOT_NULL,
            SearchCriteriaFormPresenter.LIKE)), new HashSet<Object>(row(0).getRestrictionField()
            .getItemIds()));
   }

   @Test
   public void searchNarrowsTheListWithWildcards() {
      // With no criterion chosen, all three employees are found.
      assertEquals(3, found().size());
      criterion(0, "lastName", SearchCriteriaFormPresenter.LIKE, "Sm*", false);
      // "*" acts as a wildcard: "Sm*" matches Smith and Smythe, not Jones.
      assertEquals(Arrays.asList("Smith", "Smythe"), found());
   }

   @Test
   public void orGroupsAreAndedWithTheOtherRows() {
      criterion(0, "lastName", SearchCriteriaFormPresenter.EQUAL, "Smith", true);
      assertEquals(2, search.getView().getSearchCriteria().size());
      criterion(1, "lastName", SearchCriteriaFormPresenter.EQUAL, "Jones", false);
      search.getView().getMoreButton().click();
      criterion(2, "firstName", SearchCriteriaFormPresenter.EQUAL, "Ann", false);
      // The result is (Smith or Jones) and Ann, which gives Smith and Jones. With Bob instead of
      // Ann nothing matches, because Smythe is not in the or group.
      assertEquals(Arrays.asList("Smith", "Jones"), found());
      row(2).getValueField().setValue("Bob");
      assertTrue(found().isEmpty());
   }

   @Test
   public void moreAddsARowThatAddsNoCriterionUntilAnAttributeIsChosen() {
      search.getView().getMoreButton().click();
      assertEquals(2, search.getView().getSearchCriteria().size());
      // The new row has no attribute, so all three are still found.
      assertNull(row(1).getAttribute());
      assertEquals(3, found().size());
   }

   @Test
   public void attributesOfAnAssociatedEntityAreSearchedThroughAnAlias() {
      criterion(0, "office.name", SearchCriteriaFormPresenter.EQUAL, "Branch", false);
      // Filtering on office.name = Branch goes through the office association and finds Smythe and
      // Jones.
      assertEquals(Arrays.asList("Smythe", "Jones"), found());
   }

   private List<Object> restrictions(String path) {
      // Chooses the attribute with EQUAL and no value, then returns the restriction choices in
      // their order.
      criterion(0, path, SearchCriteriaFormPresenter.EQUAL, null, false);
      return new ArrayList<Object>(row(0).getRestrictionField().getItemIds());
   }

   @Test
   public void restrictionsFollowTheAttributesType() throws Exception {
      // The status enum gets only equality and the null checks. The date "hired" adds the four
      // ordering comparisons and a DateField for the value.
      assertEquals(Arrays.asList(SearchCriteriaFormPresenter.EQUAL, SearchCriteriaFormPresenter.IS_NULL,
            SearchCriteriaFormPresenter.IS_NOT_NULL), restrictions("status"));
      assertEquals(Arrays.asList(SearchCriteriaFormPresenter.EQUAL, SearchCriteriaFormPresenter.IS_NULL,
            SearchCriteriaFormPresenter.IS_NOT_NULL, SearchCriteriaFormPresenter.LESS,
            SearchCriteriaFormPresenter.LESS_EQUAL, SearchCriteriaFormPresenter.GREATER,
            SearchCriteriaFormPresenter.GREATER_EQUAL), restrictions("hired"));
      assertTrue(row(0).getValueField() instanceof DateField);

      // A not-nullable copy of the chosen description is applied directly to the row's presenter,
      // and the two null checks drop out of the list.
      PropertyDescription required = (PropertyDescription) ((PropertyDescription) row(0).getAttribute()).clone();
      required.setNullable(false);
      ((SearchCriteriaFormPresenter<?>) search.getSearchCriteria().get(0)).updateRestrictions(required);
      assertEquals(Arrays.asList(SearchCriteriaFormPresenter.EQUAL, SearchCriteriaFormPresenter.LESS,
            SearchCriteriaFormPresenter.LESS_EQUAL, SearchCriteriaFormPresenter.GREATER,
            SearchCriteriaFormPresenter.GREATER_EQUAL), new ArrayList<Object>(row(0).getRestrictionField().getItemIds()));
   }

   @Test
   public void nullChecksNeedNoValue() {
      // Black has no first name and no office.
      store(employee("Black", null, null));
      criterion(0, "firstName", SearchCriteriaFormPresenter.IS_NULL, null, false);
      // IS_NULL needs no value, so the value field is disabled.
      assertFalse(row(0).getValueField().isEnabled());
      assertEquals(Arrays.asList("Black"), found());
      // Any other restriction without a value adds no criterion
      criterion(0, "firstName", SearchCriteriaFormPresenter.EQUAL, null, false);
      // EQUAL with a null value adds nothing, so all four employees are found.
      assertEquals(4, found().size());
      criterion(0, "status", SearchCriteriaFormPresenter.EQUAL, Employee.Status.ACTIVE, false);
      // A restriction that takes a value enables the field again. No stored employee matches
      // ACTIVE here.
      assertTrue(row(0).getValueField().isEnabled());
      assertTrue(found().isEmpty());
   }

   @Test
   public void rowsOnOneAssociationShareItsAliasAndEmptyRowsLeaveTheirGroup() {
      // Rows 0 and 1 both use office.name and share one alias, so (HQ or Branch) matches all three
      // employees instead of none.
      criterion(0, "office.name", SearchCriteriaFormPresenter.EQUAL, "HQ", true);
      criterion(1, "office.name", SearchCriteriaFormPresenter.EQUAL, "Branch", true);
      assertEquals(3, found().size());
      criterion(2, "firstName", SearchCriteriaFormPresenter.EQUAL, "Ann", false);
      // Adding "or Ann" on row 2 keeps all three.
      assertEquals(3, found().size());
      search.getView().getMoreButton().click();
      criterion(3, "lastName", SearchCriteriaFormPresenter.LIKE, "S*", false);
      // The S* row is and-ed with the group, leaving Smith and Smythe.
      assertEquals(Arrays.asList("Smith", "Smythe"), found());
      // (HQ or no criterion or Ann) and S*
      row(1).getAttributeField().setValue(null);
      // Smythe, at Branch and named Bob, drops out. The emptied row leaves the group rather than
      // matching every row.
      assertEquals(Arrays.asList("Smith"), found());
   }
}
