package org.valdezo.reincrud.framework;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

import org.valdezo.reincrud.annotations.UiToString;

/**
 * Resolved UI metadata for one property, as returned by IUiAnnotationHelper.
 */
public interface IPropertyDescription {

  String getName();

  Class<?> getType();

  Class<?> getContainingClass();

  /**
   * This is java.lang.reflect.Field, not the Vaadin Field that forms use.
   */
  Field getField();

  Annotation[] getAnnotations();

  String getDescription();

  String getUiName();

  boolean isNoi18n();

  boolean isGloballyHidden();

  boolean isInEditor();

  boolean isInList();

  boolean isInListEditable();

  boolean isInSearch();

  boolean isNullable();

  boolean isAssociation();

  boolean isCollection();

  boolean isReverseMapped();

  boolean isTriggersFieldModifier();

  boolean isAutocomplete();

  /**
   * 
   * @return Not <code>null</code>. When default value and properyy does not fit it will be the
   *         default property.
   */
  UiToString getToString();

  /**
   * Same sort key as UiProperty.order.
   */
  int getOrder();
}
