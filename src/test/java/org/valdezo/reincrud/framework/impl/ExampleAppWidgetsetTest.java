/*
 * Exercises the example application end to end through the helpers it inherits (store, newApp,
 * add, form, child, context, app). One test drives the office-name autocomplete field the way the
 * browser would, checks which stored offices it suggests, checks that picking one copies its city,
 * and checks that saving persists both values. Another checks that the employee editor is laid out
 * by its HTML template while the office editor keeps a plain form layout. The last reads the
 * compiled widgetset's symbol maps and web.xml to check that the client widgets are built and that
 * this widgetset is the one configured.
 */
package org.valdezo.reincrud.framework.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.vaadin.terminal.gwt.server.JsonPaintTarget;
import com.vaadin.ui.Button;
import com.vaadin.ui.CustomLayout;
import com.vaadin.ui.FormLayout;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.junit.Test;
import org.valdezo.reincrud.example.Employee;
import org.valdezo.reincrud.example.Office;
import org.valdezo.reincrud.gwt.AutoCompleteTextField;
import org.valdezo.reincrud.gwt.ReinCrudCustomLayout;

public class ExampleAppWidgetsetTest extends AppTestSupport {

   private static Office office(String name, String city) {
      Office office = new Office();
      office.setName(name);
      office.setCity(city);
      return office;
   }

   /**
    * Sends the variables the browser sends, and returns what the field paints in reply.
    */
   private static String send(AutoCompleteTextField field, Object... variables) throws Exception {
      Map<String, Object> map = new HashMap<String, Object>();
      // Arguments alternate between a variable name and its value, so an odd count fails with an
      // index error on the last name.
      for (int i = 0; i < variables.length; i += 2) {
         map.put((String) variables[i], variables[i + 1]);
      }
      field.changeVariables(null, map);
      StringWriter out = new StringWriter();
      // The field's output is wrapped in a "field" tag and the target is closed, so the writer
      // holds the whole painted reply before it is read.
      JsonPaintTarget target = new JsonPaintTarget(null, new PrintWriter(out), false);
      target.startTag("field");
      field.paintContent(target);
      target.endTag("field");
      target.close();
      return out.toString();
   }

   @Test
   public void autocompleteSuggestsOfficesAndCopiesTheCity() throws Exception {
      Office branch = office("Branch Office", "Hamburg");
      store(office("Main Office", "Paris"), branch, office("Depot", "Munich"));
      newApp();
      Object id = add(0);
      AutoCompleteTextField officeName = (AutoCompleteTextField) form(0).getField("officeName");

      // "oFF" matches "Main Office" and "Branch Office" but not "Depot", so the suggestions must
      // not depend on letter case.
      String painted = send(officeName, "curText", "oFF", "c", 3);
      assertTrue(painted, painted.contains("Main Office") && painted.contains("Branch Office"));
      assertTrue(painted, !painted.contains("Depot"));
      // Text matching no office paints an empty suggestions object rather than leaving the
      // attribute out.
      assertTrue(send(officeName, "curText", "xyz", "c", 3).contains("[\"suggestions\",{}]"));
      // Text sent without a selectedId picks no office, so the city stays empty.
      send(officeName, "text", "xyz");
      assertNull(form(0).getField("city").getValue());

      // Sending the branch's id as a string is what makes the field copy "Hamburg" into the city
      // field.
      send(officeName, "selectedId", branch.getId().toString(), "text", "Branch Office");
      assertEquals("Hamburg", form(0).getField("city").getValue());
      form(0).getField("lastName").setValue("Smith");
      ((Button) child(child(form(0).getFooter(), 0), 0)).click();
      // A fresh session reads the row from the database, so these assertions check the saved
      // state, not the form's values.
      Employee stored = context.getBean(SessionFactory.class).openSession().get(Employee.class, (Long) id);
      assertEquals("Branch Office", stored.getOfficeName());
      assertEquals("Hamburg", stored.getCity());
   }

   @Test
   public void employeeIsEditedInItsTemplateAndOfficeInTheDefaultLayout() throws Exception {
      add(0);
      CustomLayout layout = (CustomLayout) form(0).getLayout();
      assertTrue(layout instanceof ReinCrudCustomLayout);
      assertEquals("employee", layout.getTemplateName());
      String template = new String(Files.readAllBytes(new File(
            "src/main/webapp/VAADIN/themes/default/layouts/employee.html").toPath()), "UTF-8");
      // Each property shown in the editor must be placed at the template location of the same
      // name, and that location must exist in employee.html.
      for (PropertyDescription property : app.crudFactories.iterator().next().getUiAnnotationHelper()
            .properties(Employee.class)) {
         if (property.isInEditor()) {
            assertSame(form(0).getField(property.getName()), layout.getComponent(property.getName()));
            assertTrue(template.contains("location=\"" + property.getName() + "\""));
         }
      }
      // The second tab's entity has no template, so its form keeps the default FormLayout.
      add(1);
      assertTrue(form(1).getLayout() instanceof FormLayout);
   }

   @Test
   public void widgetsetHoldsTheTableAndTheAutocompleteField() throws Exception {
      // The symbol maps exist only after the GWT compile has run, and listFiles returns null when
      // the directory is missing.
      File symbolMaps = new File("target/gwt-deploy/org.valdezo.reincrud.gwt.ReinCrudWidgetset/symbolMaps");
      StringBuilder symbols = new StringBuilder();
      for (File map : symbolMaps.listFiles()) {
         symbols.append(new String(Files.readAllBytes(map.toPath()), "UTF-8"));
      }
      for (String widget : new String[] { "com.vaadin.terminal.gwt.client.ui.VScrollTable",
            "com.vaadin.terminal.gwt.client.ui.VFilterSelect", "com.vaadin.terminal.gwt.client.ui.VPopupCalendar",
            "com.vaadin.terminal.gwt.client.ui.VPopupView", "org.valdezo.reincrud.gwt.client.ui.VAutoCompleteTextField" }) {
         // The trailing comma requires the full class name to be followed by a separator, so a
         // longer name that merely starts with it does not count.
         assertTrue(widget, symbols.indexOf(widget + ",") >= 0);
      }
      String webXml = new String(Files.readAllBytes(new File("src/main/webapp/WEB-INF/web.xml").toPath()), "UTF-8");
      assertTrue(webXml.contains("<param-value>org.valdezo.reincrud.gwt.ReinCrudWidgetset</param-value>"));
   }
}
