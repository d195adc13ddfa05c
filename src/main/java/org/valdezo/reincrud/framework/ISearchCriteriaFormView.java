package org.valdezo.reincrud.framework;

import com.vaadin.data.Container;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Field;

import java.util.Deque;

/**
 * One search row with an attribute choice, a restriction, a value and an OR checkbox.
 */
public interface ISearchCriteriaFormView {

  void restrictionPropertySelected(IPropertyDescription property);

  Component getComponent();

  /**
   * 
   * @return Field that contains (or may contain) value. <code>null</code> is possible.
   */
  Field getValueField();

  /**
   * Reads the entered value. getValueField itself may return null.
   */
  Object getValue();

  Field getAttributeField();

  /**
   * Property chosen in the attribute field. The associations leading to it are in getAliasPath.
   */
  IPropertyDescription getAttribute();

  /**
   * 
   * @return {@link Deque} propertyId for each of the already Container.ensureParentId(Object)'ed
   *         associations in {@link ISearchCriteriaFormView#getAttributeField()}.
   */
  Deque<String> getAliasPath();

  String getRestriction();

  ComboBox getRestrictionField();

  boolean orNext();

  /** Set container object for combobox and assign parent ids as needed. */
  void setAttributeChoices(Container container);

  CheckBox getOrCheckBox();

}
