package org.valdezo.reincrud.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * Wether a search form field or an editor field according to the use context. When not marked with
 * {@link UiAutocomplete} all components apart from entities that are not lists, sets, arrays,
 * enums or own component classes are considered base types. Non-base-type components that don't
 * have this annotation hbm-based UI components are not supported. An exception to this rule are
 * Sets, which are only shown as base type fields when explicitly annotated with
 * {@link UiAutocomplete}.
 * </p>
 * When entity1 autocompletes another entity2 it might be the case that this must be linked to
 * another property source of entity1. That is what {@link Copy} is for.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface UiAutocomplete {

  // Class whose instances supply the proposals; sourceAttribute is resolved on it.
  Class<?> entity(); // the entity to be used as source for proposals

  // Dot notation reaches nested attributes, as in office.name.
  String sourceAttribute(); // displayed attribute, e.g. office.name

  // Copies run in array order, so a later copy can use a value an earlier one wrote. The empty
  // default copies nothing.
  Copy[] copyAttributes() default {};

  /**
   * order in which to copy attributes from the autocompleted entity i.e. entity2 resulting from
   * entity1.address.office. After this has been copied, the following attributes can be copied from
   * entity2 to entity1.secondary.
   * 
   * @see Copy
   */
  @Retention(value = RetentionPolicy.RUNTIME)
  public static @interface Copy {
    /**
     * Attribute read from the autocompleted entity.
     */
    String sourceAttribute();

    /**
     * Attribute written on the entity that holds the annotated field.
     */
    String targetAttribute();
  }
}
