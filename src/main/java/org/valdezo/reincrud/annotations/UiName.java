/*
 * Supplies a display name, description and i18n opt-out for a type or field, readable at runtime.
 */
package org.valdezo.reincrud.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD })
public @interface UiName {

  // Sentinel default marking name or description as unset, because annotation members cannot
  // default to null.
  static final String NULL = "!@#$%&*()_NULL";

  String name() default NULL;

  String description() default NULL;

  boolean noi18n() default false;

}
