package org.valdezo.reincrud.framework;

import java.util.List;

import org.valdezo.reincrud.framework.impl.PropertyDescription;

/**
 * Reader of the Ui* annotations. Names, string forms and property descriptions are resolved
 * through it.
 */
public interface IUiAnnotationHelper {

  /**
   * 
   * @param type
   * @return Human readable name for the item passed as argument.
   */
  String uiName(Class<?> type);

  /**
   * 
   * @param item
   * @return String representation of passed item according to its {@link UiToString} annotations.
   */
  String toString(Object item);

  /**
   * 
   * @param entityClass
   * @return Corresponding {@link IEntityDescription} if the entity class has such a description.
   *         Not <code>null</code>.
   */
  IEntityDescription entityDescription(Class<?> entityClass);

  /**
   * 
   * @param entityClass
   * @param hierarchical property in dot notation
   * @return Corresponding {@link PropertyDescription} if the hierarchical property exists in the
   *         entity clss. Not <code>null</code>.
   */
  IPropertyDescription property(Class<?> entityClass, String hierarchicalProperty);

  /**
   * 
   * @param entityClass
   * @param hierarchical property in dot notation
   * @param context
   * @return Corresponding {@link PropertyDescription} if the hierarchical property exists in the
   *         entity clss. Not <code>null</code>.
   */
  IPropertyDescription property(Class<?> entityClass, String hierarchicalProperty, IUiContext context);

  /**
   * Retrieves the descriptions from the default list.
   * 
   * @param entityClass
   * 
   * @return A list of {@link PropertyDescription}s based on annotations. Not <code>null</code>.
   */
  List<PropertyDescription> properties(Class<?> entityClass);

  /**
   * Retrieves the descriptions from the provided list.
   * 
   * @param entityClass
   * @param context
   *          List of descriptions.
   * @return A list of {@link PropertyDescription}s based on annotations. Not <code>null</code>.
   */
  List<PropertyDescription> properties(Class<?> entityClass, IUiContext context);
}
