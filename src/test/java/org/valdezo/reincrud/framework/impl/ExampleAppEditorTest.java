/*
 * Drives the example application's Employee tab (tab 0) through add, edit, save and remove. add()
 * stores a blank employee, selects it in the list and shows it in the form. Its fields are typed
 * per property: a DateField for hired and combo boxes for the status enum and the office
 * association. save() is the first child of the first child of the form's footer. stored() reads
 * the row through a new Hibernate session, so it reflects what was actually written.
 */
package org.valdezo.reincrud.framework.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.DateField;
import com.vaadin.ui.TextField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import com.vaadin.data.hbnutil.EntityHbnContainer;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.Test;
import org.valdezo.reincrud.example.Employee;
import org.valdezo.reincrud.example.Office;

public class ExampleAppEditorTest extends AppTestSupport {

   private Employee stored(Object id) {
      // Opens a new session for each read and closes it when done. Session.get returns null when
      // no row has that id.
      try (Session session = context.getBean(SessionFactory.class).openSession()) {
         return session.get(Employee.class, (Serializable) id);
      }
   }

   private Button save() {
      return (Button) child(child(form(0).getFooter(), 0), 0);
   }

   @Test
   public void editAndSaveStoresTheValues() {
      Office office = new Office();
      office.setName("HQ");
      store(office);
      // The application is rebuilt after the office is stored.
      newApp();
      Object id = add(0);
      FieldCachingForm form = form(0);

      assertEquals("Last Name", form.getField("lastName").getCaption());
      assertTrue(form.getField("hired") instanceof DateField);
      ComboBox status = (ComboBox) form.getField("status");
      assertEquals(Arrays.asList(Employee.Status.values()), new ArrayList<Object>(status.getItemIds()));
      ComboBox offices = (ComboBox) form.getField("office");
      // The office combo lists office ids and captions each with the office name.
      assertEquals(Arrays.asList(office.getId()), new ArrayList<Object>(offices.getItemIds()));
      assertEquals("HQ", offices.getItemCaption(office.getId()));

      form.getField("lastName").setValue("Smith");
      form.getField("hired").setValue(new Date(0));
      status.setValue(Employee.Status.RETIRED);
      offices.setValue(office.getId());
      save().click();

      Employee employee = stored(id);
      assertEquals("Smith", employee.getLastName());
      assertEquals(Employee.Status.RETIRED, employee.getStatus());
      assertEquals("HQ", employee.getOffice().getName());
      // Both the current list and a newly built application show the saved name.
      assertEquals("Smith", list(0).getContainerProperty(id, "lastName").toString());
      newApp();
      assertEquals("Smith", list(0).getContainerProperty(id, "lastName").toString());
   }

   @Test
   public void saveWithoutRequiredNameIsRefused() {
      Object id = add(0);
      TextField lastName = (TextField) form(0).getField("lastName");
      form(0).getField("firstName").setValue("Ann");
      // This first save is refused because lastName is empty, so even the entered first name is
      // not written.
      save().click();

      assertTrue(lastName.isRequired());
      assertNull(stored(id).getFirstName());

      lastName.setValue("Smith");
      // Once lastName has a value, the same save writes the first name as well.
      save().click();
      assertEquals("Ann", stored(id).getFirstName());
   }

   @Test
   public void addStoresABlankEntityAndShowsItInTheEditor() {
      Object id = add(0);

      assertTrue(list(0).containsId(id));
      assertTrue(save().isVisible());
      assertEquals(id, ((EntityHbnContainer.EntityItem<Employee>) form(0).getItemDataSource()).getPojo().getId());
   }

   @Test
   public void removeDeletesTheSelectedEntity() {
      Object id = add(0);
      // CRUD button 1 removes the selected entity and empties the form, which hides the save
      // button.
      crudButton(0, 1).click();

      assertNull(stored(id));
      assertFalse(list(0).containsId(id));
      assertNull(form(0).getItemDataSource());
      assertFalse(save().isVisible());

      Object other = add(0);
      // With nothing selected, remove deletes nothing.
      list(0).setValue(null);
      crudButton(0, 1).click();
      assertTrue(list(0).containsId(other));
   }
}
