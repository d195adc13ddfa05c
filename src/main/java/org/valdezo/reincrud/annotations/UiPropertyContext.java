package org.valdezo.reincrud.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The empty Target means this can only appear as a member value of another annotation, such as
 * UiPropertyContexts.contexts. It cannot annotate a declaration on its own.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface UiPropertyContext {

  /**
   * User defined name; WARNING! The "default" context CANNOT have the name "default".
   * 
   * @return
   */
  String name();

  /**
   * Inherit undefined attributes from "default" context
   * 
   * @return
   */
  boolean inherit() default true;

  /**
   * Inherit properties from other context
   * 
   * @return
   */
  String inheritFrom() default "";

  /**
   * Since we cannot annotate all properties, association tables and otherwise non-annotatable
   * properties, we provide a separate annotation.
   * 
   * @see {@link UiProperty}.
   * 
   * @return
   */
  UiProperty[] uiProperty() default {};

  /**
   * Alternative names and descriptions than the original.
   * 
   * @see {@link UiName}.
   * 
   * @return
   */
  UiName[] uiName() default {};

  /**
   * Additional autocomplete entry points. Will overwrite original one. Mostly for associated and
   * joined fields.
   * 
   * @see {@link UiAutocomplete}.
   * 
   * @return
   */
  UiAutocomplete[] uiAutocomplete() default {};

}
