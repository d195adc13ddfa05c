/*
 * Entity whose annotations exercise the UI metadata. It names a field modifier and a layout class,
 * gives property order and to-string parts, sets hidden, list and editor flags, and defines named
 * property contexts, one of which inherits from another. RecordingModifier appends one string per
 * constructor or callback to the shared static CALLS list, so reading CALLS shows which calls
 * happened and in what order. The nested Application configuration supplies prototype beans for
 * the modifier and the layout. It also supplies four Book factories: one with no context, one each
 * for the declared contexts "short" and "sub", and one for a context name Book does not declare.
 */
package org.valdezo.reincrud.framework.impl;

import com.vaadin.data.Item;
import com.vaadin.ui.Field;
import com.vaadin.ui.Form;
import com.vaadin.ui.VerticalLayout;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.OneToMany;
import javax.validation.constraints.NotNull;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.valdezo.reincrud.annotations.UiForm;
import org.valdezo.reincrud.annotations.UiName;
import org.valdezo.reincrud.annotations.UiProperty;
import org.valdezo.reincrud.annotations.UiPropertyContext;
import org.valdezo.reincrud.annotations.UiPropertyContexts;
import org.valdezo.reincrud.annotations.UiToString;
import org.valdezo.reincrud.framework.IFieldModifier;
import org.valdezo.reincrud.framework.IPropertyDescription;

/**
 * An application's own entity, with the field modifier, layout class and beans it brings.
 */
@UiForm(fieldModifier = Book.RecordingModifier.class, layoutClass = Book.BookLayout.class)
public class Book {

   /**
    * Title has the highest order value of the three ordered properties and triggers the field
    * modifier. The "sub" context inherits from "short", so it also takes inSearch = false and
    * changes only the display name.
    */
   @UiProperty(triggersFieldModifier = true, order = 3, uiToString = @UiToString(before = "«", after = "»"))
   @UiPropertyContexts(contexts = {
         @UiPropertyContext(name = "short", uiName = @UiName(name = "Heading", noi18n = true), uiProperty = @UiProperty(inSearch = false)),
         @UiPropertyContext(name = "sub", inheritFrom = "short", uiName = @UiName(name = "Sub heading", noi18n = true)) })
   private String title;

   @UiProperty(order = 2, uiToString = @UiToString(before = " by "))
   private String author;

   /**
    * The column is non-nullable and the property is globally hidden yet flagged inList. It has the
    * lowest order value: 1, against 2 for author and 3 for title.
    */
   @Column(nullable = false)
   @UiProperty(globallyHidden = true, inList = true, order = 1)
   private String code;

   @NotNull
   @UiProperty(globallyHidden = true)
   private Book prequel;

   /**
    * Inverse side of prequel, kept out of the editor. It starts as an empty list, so getSequels
    * returns non-null until setSequels is given null.
    */
   @OneToMany(mappedBy = "prequel")
   @UiProperty(inEditor = false)
   private List<Book> sequels = new ArrayList<Book>();

   @UiProperty
   private Integer pages;

   public String getTitle() {
      return title;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public String getAuthor() {
      return author;
   }

   public void setAuthor(String author) {
      this.author = author;
   }

   public String getCode() {
      return code;
   }

   public void setCode(String code) {
      this.code = code;
   }

   public Book getPrequel() {
      return prequel;
   }

   public void setPrequel(Book prequel) {
      this.prequel = prequel;
   }

   public List<Book> getSequels() {
      return sequels;
   }

   public void setSequels(List<Book> sequels) {
      this.sequels = sequels;
   }

   public Integer getPages() {
      return pages;
   }

   public void setPages(Integer pages) {
      this.pages = pages;
   }

   public static class RecordingModifier implements IFieldModifier {

      /**
       * Static and shared by every modifier instance; entries accumulate in call order.
       */
      static final List<String> CALLS = new ArrayList<String>();

      public RecordingModifier(Class<?> entityClass) {
         // The constructor records the entity class it is built for, for example "created for
         // Book".
         CALLS.add("created for " + entityClass.getSimpleName());
      }

      @Override
      public void dataSourceChanged(Form form, Item item) {
         // Records "no item" when the form's data source is cleared and "item" otherwise.
         CALLS.add(item == null ? "no item" : "item");
      }

      @Override
      public void fieldModified(Field.ValueChangeEvent event, Form form, IPropertyDescription propertyDescription) {
         // Records the property name and its new value, for example "title Dune" when the title
         // field changes to Dune.
         CALLS.add(propertyDescription.getName() + " " + event.getProperty().getValue());
      }
   }

   /**
    * An empty subclass, so the layout created for the form can be recognised by its class.
    */
   public static class BookLayout extends VerticalLayout {
      private static final long serialVersionUID = 1L;
   }

   @Configuration
   public static class Application {

      /**
       * Prototype bean with a parameter: each lookup that passes an entity class gets a new
       * modifier built for that class.
       */
      @Bean
      @Scope("prototype")
      public RecordingModifier recordingModifier(Class<?> entityClass) {
         return new RecordingModifier(entityClass);
      }

      @Bean
      @Scope("prototype")
      public BookLayout bookLayout() {
         return new BookLayout();
      }

      @Bean
      public ReinCrudFactory<Book> books() {
         // A null context gives the entity's default property settings.
         return new ReinCrudFactory<Book>(Book.class, null);
      }

      @Bean
      public ReinCrudFactory<Book> shortBooks() {
         return new ReinCrudFactory<Book>(Book.class, new UiContext("short"));
      }

      @Bean
      public ReinCrudFactory<Book> subBooks() {
         return new ReinCrudFactory<Book>(Book.class, new UiContext("sub"));
      }

      @Bean
      public ReinCrudFactory<Book> unknownContextBooks() {
         // "unknown" matches neither of the context names Book declares.
         return new ReinCrudFactory<Book>(Book.class, new UiContext("unknown"));
      }
   }
}
