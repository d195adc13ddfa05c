/*
 * Example JPA entity for an office with a generated id, a name and a city; an employee refers to
 * it through its office association.
 */
package org.valdezo.reincrud.example;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.valdezo.reincrud.annotations.UiProperty;
import org.valdezo.reincrud.annotations.UiToString;

/**
 * Example entity: an office, shown in employees' office combo box by its name.
 */
@Entity
public class Office {

   /**
    * This Long is the type EntityHbnContainer reports for an employee's office property.
    */
   @Id
   @GeneratedValue
   @UiProperty(globallyHidden = true)
   private Long id;

   @UiProperty(inList = true, order = 2, uiToString = @UiToString)
   private String name;

   @UiProperty(order = 1)
   private String city;

   public Long getId() {
      return id;
   }

   public void setId(Long id) {
      this.id = id;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getCity() {
      return city;
   }

   public void setCity(String city) {
      this.city = city;
   }
}
