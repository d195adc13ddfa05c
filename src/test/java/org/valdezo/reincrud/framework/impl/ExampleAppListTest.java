/*
 * Checks the example application's start screen and its Employee list. There is one tab per
 * entity, Employee then Office. The Employee list shows stored rows with lastName and firstName as
 * its visible columns, in that order.
 */
package org.valdezo.reincrud.framework.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.valdezo.reincrud.example.Employee;
import org.valdezo.reincrud.example.Office;

public class ExampleAppListTest extends AppTestSupport {

   @Test
   public void startShowsOneTabPerEntityCaptionedWithItsUiName() {
      assertEquals(2, app.tabSheet.getComponentCount());
      assertEquals("Employee", tab(0).getCaption());
      assertEquals("Office", tab(1).getCaption());
   }

   @Test
   public void listShowsStoredRowsWithInListColumns() {
      for (String name : new String[] { "Smith", "Jones" }) {
         Employee employee = new Employee();
         employee.setLastName(name);
         employee.setFirstName("Ann");
         store(employee);
      }
      store(new Office());
      // Rebuilt after storing so the lists read the stored rows.
      newApp();

      assertEquals(2, list(0).size());
      assertArrayEquals(new Object[] { "lastName", "firstName" }, list(0).getVisibleColumns());
      assertEquals("Last Name", list(0).getColumnHeader("lastName"));
      // Smith, stored first, is the first row.
      assertEquals("Smith", list(0).getContainerProperty(list(0).firstItemId(), "lastName").toString());
      assertEquals(1, list(1).size());
   }
}
