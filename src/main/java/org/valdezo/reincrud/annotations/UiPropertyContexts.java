/*
 * Groups several UiPropertyContext entries on one field, because UiPropertyContext has an empty
 * target list and can only appear nested.
 */
package org.valdezo.reincrud.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface UiPropertyContexts {

  UiPropertyContext[] contexts();
}
