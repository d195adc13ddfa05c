package org.valdezo.reincrud.framework;

import com.vaadin.ui.Layout;

/**
 * An {@link IEntityDescription} collects all the information relatively to models (EntityEditor,
 * EntityList, and EntitySearchForm).
 */
public interface IEntityDescription {

  String getUiName();

  String getDescription();

  /**
   * Mirrors UiForm.fieldModifier, whose unset default is the interface class itself.
   */
  Class<? extends IFieldModifier> getFieldModifier();

  String getLayout();

  Class<? extends Layout> getLayoutClass();

  IPropertyDescription[] getToString();
}
