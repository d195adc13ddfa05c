package org.valdezo.reincrud.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Per-field UI settings. UiPropertyContext.uiProperty carries the same settings for properties
 * that cannot be annotated directly.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface UiProperty {

  /**
   * Is globally hidden -> will be hidden by default in context
   * 
   * @return
   */
  boolean globallyHidden() default false;

  /**
   * Is in the (default) editor
   * 
   * @return
   */
  boolean inEditor() default true;

  /**
   * Is in the (default) list
   * 
   * @return
   */
  boolean inList() default false;

  /**
   * In the (default) list is editable
   * 
   * @return
   */
  boolean inListEditable() default false;

  /**
   * Fields that are used for {@code toString()}.
   * 
   * @return
   */
  UiToString[] uiToString() default {};

  /**
   * Can be used as search criteria
   * 
   * @return
   */
  boolean inSearch() default true;

  /**
   * When this field changes, it will trigger a call to
   * {@code fieldModified(ValueChangeEvent event, Form editorForm, IPropertyDescription
   * propertyDescription)}
   * 
   * @return
   */
  boolean triggersFieldModifier() default false;

  // Sort key for the field. Every field that leaves it unset shares the value 0.
  int order() default 0;

}
