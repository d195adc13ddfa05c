package org.valdezo.reincrud.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field as part of the entity's toString(). before and after wrap its value and default to
 * empty.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
public @interface UiToString {

  /**
   * @return the order the field appears in the toString() method.
   */
  int order() default 0;

  /**
   * @return before the value of the field
   */
  String before() default "";

  /**
   * @return after the value of the field
   */
  String after() default "";
}
