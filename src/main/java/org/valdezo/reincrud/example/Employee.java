/*
 * Example JPA entity for an employee; EntityHbnContainer's properties reach its fields by name
 * through these getters and setters. The Ui annotations hold each field's UI settings, such as
 * order and whether the field is a list column.
 */
package org.valdezo.reincrud.example;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.valdezo.reincrud.annotations.UiAutocomplete;
import org.valdezo.reincrud.annotations.UiForm;
import org.valdezo.reincrud.annotations.UiProperty;

/**
 * Example entity: an employee working in an office. Office Name suggests the stored offices'
 * names and copies the chosen office's city.
 */
@Entity
@UiForm(layout = "employee")
public class Employee {

   public enum Status {
      ACTIVE, RETIRED
   }

   /**
    * Generated on save; EntityHbnContainer.addItem returns this id for a new row.
    */
   @Id
   @GeneratedValue
   @UiProperty(globallyHidden = true)
   private Long id;

   /**
    * Bean Validation rejects a missing last name, for example through a BeanValidationValidator on
    * this property.
    */
   @NotNull
   @UiProperty(inList = true, order = 8)
   private String lastName;

   @UiProperty(inList = true, order = 7)
   private String firstName;

   /**
    * Stored by constant name, so reordering the constants keeps stored rows valid.
    */
   @Enumerated(EnumType.STRING)
   @UiProperty(order = 6)
   private Status status;

   /**
    * Only the date part is stored.
    */
   @Temporal(TemporalType.DATE)
   @UiProperty(order = 5)
   private Date hired;

   /**
    * Many employees may share one office; in the container this property holds the office's id.
    */
   @ManyToOne
   @UiProperty(order = 4)
   private Office office;

   /**
    * Plain text kept apart from the office association; neither setter changes the other field.
    */
   @UiAutocomplete(entity = Office.class, sourceAttribute = "name", copyAttributes = @UiAutocomplete.Copy(sourceAttribute = "city", targetAttribute = "city"))
   @UiProperty(order = 3)
   private String officeName;

   @UiProperty(order = 2)
   private String city;

   public Long getId() {
      return id;
   }

   public void setId(Long id) {
      this.id = id;
   }

   public String getLastName() {
      return lastName;
   }

   public void setLastName(String lastName) {
      this.lastName = lastName;
   }

   public String getFirstName() {
      return firstName;
   }

   public void setFirstName(String firstName) {
      this.firstName = firstName;
   }

   public Status getStatus() {
      return status;
   }

   public void setStatus(Status status) {
      this.status = status;
   }

   public Date getHired() {
      return hired;
   }

   public void setHired(Date hired) {
      this.hired = hired;
   }

   public Office getOffice() {
      return office;
   }

   public void setOffice(Office office) {
      this.office = office;
   }

   public String getOfficeName() {
      return officeName;
   }

   public void setOfficeName(String officeName) {
      this.officeName = officeName;
   }

   public String getCity() {
      return city;
   }

   public void setCity(String city) {
      this.city = city;
   }
}
