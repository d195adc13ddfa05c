/*
 * Drives one search criterion row of a search form. init fills the view's attribute tree with the
 * entity's searchable properties, following associations into nested entities, and registers this
 * presenter on the attribute and restriction fields. valueChange then rebuilds the restriction
 * choices when an attribute is picked and enables or disables the value field when a restriction
 * is picked. getCriterion turns the selected attribute, restriction and value into a Hibernate
 * Criterion. Restriction labels are the static strings below and are compared by reference, so the
 * combo box must hold exactly those instances.
 */
package org.valdezo.reincrud.framework.impl;

import com.vaadin.data.Property;
import com.vaadin.data.util.HierarchicalContainer;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Field;

import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.valdezo.reincrud.framework.IPropertyDescription;
import org.valdezo.reincrud.framework.IReinCrudFactory;
import org.valdezo.reincrud.framework.ISearchCriteriaFormPresenter;
import org.valdezo.reincrud.framework.ISearchCriteriaFormView;
import org.valdezo.reincrud.framework.IUiAnnotationHelper;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class SearchCriteriaFormPresenter<T> implements Property.ValueChangeListener,
      ISearchCriteriaFormPresenter<T> {

   private static final long serialVersionUID = 5194178059648867347L;

   /**
    * Loaded once when the class loads. The same String objects are added to the restriction combo
    * box and later compared with == in getCriterion.
    */
   public static String EQUAL = Messages.getString("SearchCriteriaFormPresenter.eq");
   public static String LESS = Messages.getString("SearchCriteriaFormPresenter.less_than");
   public static String LESS_EQUAL = Messages.getString("SearchCriteriaFormPresenter.less_equal");
   public static String GREATER = Messages.getString("SearchCriteriaFormPresenter.greater_than");
   public static String GREATER_EQUAL =
         Messages.getString("SearchCriteriaFormPresenter.greater_equal");
   public static String LIKE = Messages.getString("SearchCriteriaFormPresenter.like");
   public static String IS_NULL = Messages.getString("SearchCriteriaFormPresenter.is_null");
   public static String IS_NOT_NULL = Messages.getString("SearchCriteriaFormPresenter.is_not_null");

   protected Class<T> entityClass;
   protected IReinCrudFactory<T> factory;
   protected IUiAnnotationHelper uiHelper;
   protected ISearchCriteriaFormView view;

   protected Class<?> oldObject = null;

   public SearchCriteriaFormPresenter(Class<T> entityClass, IReinCrudFactory<T> factory,
         ISearchCriteriaFormView view) {
      this.entityClass = entityClass;
      this.factory = factory;
      uiHelper = factory.getUiAnnotationHelper();
      this.view = view;
   }

   // ISearchCriteriaFormPresenter implementation
   @Override
   public Deque<String> getAliasPath() {
      return view.getAliasPath();
   }

   @Override
   public void init() {
      // Listen to attribute selection changes
      view.getAttributeField().addListener(this);
      // Listen to restriction selection changes
      view.getRestrictionField().addListener(this);

      // Holds the classes on the path from the root to the current node; seeding it with the root
      // class hides associations that lead back to the searched entity.
      HashSet<Class<?>> alreadyHandledClasses = new HashSet<Class<?>>();
      alreadyHandledClasses.add(entityClass);
      view.setAttributeChoices(addChildrenToContainer(entityClass, null, null,
            alreadyHandledClasses, new LinkedList<String>()));
   }

   /**
    * Depth-first walk that adds one tree item per searchable property, making children of an
    * association item from the associated class's properties. aliasPath holds the association
    * names from the root down to clazz. For example, entity A with association b to B, which has
    * property name, yields item b at top level and item name as its child, built while aliasPath
    * is [b].
    */
   protected HierarchicalContainer addChildrenToContainer(Class<?> clazz,
         HierarchicalContainer container, Object parent, HashSet<Class<?>> alreadyHandledClasses,
         LinkedList<String> aliasPath) {
      if (container == null) {
         container = new HierarchicalContainer();
      }
      List<PropertyDescription> properties = uiHelper.properties(clazz, factory.getContext());

      for (IPropertyDescription pDesc : properties) {
         // A property is kept only if it is a supported scalar type or an association, is not
         // globally hidden and is marked for search.
         if (!(isSupported(pDesc.getType()) || pDesc.isAssociation())
               || pDesc.isGloballyHidden() || !pDesc.isInSearch()) {
            continue;
         }
         PropertyDescriptionTreeItem item = new PropertyDescriptionTreeItem(pDesc, aliasPath);
         if (pDesc.isAssociation()) {
            // Skip associations to classes already on the current path to avoid cycles
            if (alreadyHandledClasses.contains(pDesc.getType())) {
               continue;
            }
            alreadyHandledClasses.add(pDesc.getType());
            // The association's name is appended after its own item is built, so only its children
            // see it in the path.
            aliasPath.addLast(pDesc.getName());
            container.addItem(item);
            addChildrenToContainer(pDesc.getType(), container, item, alreadyHandledClasses,
                  aliasPath);
            // Undoing both changes after the recursion restores the path state for the next
            // sibling.
            alreadyHandledClasses.remove(pDesc.getType());
            aliasPath.removeLast();
         } else {
            container.addItem(item);
            // Scalar properties are leaves and cannot get children in the tree.
            container.setChildrenAllowed(item, false);
         }
         // Top-level calls pass a null parent, so those items stay at the root of the tree.
         if (parent != null) {
            container.setParent(item, parent);
         }
      }
      return container;
   }

   private boolean isSupported(Class<?> clazz) {
      if (clazz.isPrimitive()) {
         return true;
      }
      // Supported non-primitive types are String, the primitive wrappers, Date and enums; any
      // other type can only enter the tree as an association.
      if (clazz != String.class && clazz != Integer.class && clazz != Byte.class
            && clazz != Short.class && clazz != Long.class && clazz != Float.class
            && clazz != Double.class && clazz != Boolean.class && clazz != Character.class
            && clazz != Date.class && !clazz.isEnum()) {
         return false;
      }
      return true;
   }

   // ========== Methods to build search criteria

   @Override
   public Criterion getCriterion(String alias) {
      Object restrictionValue = view.getValue();
      IPropertyDescription attribute = view.getAttribute();
      if (attribute == null) {
         return null;
      }

      // The property is looked up again by its containing class and name in the factory's UI
      // context, and this description decides the name and nullability used below.
      IPropertyDescription propDesc = uiHelper.property(attribute.getContainingClass(),
            attribute.getName(), factory.getContext());
      // With alias "b" and property name "name" this gives "b.name"; a null alias gives just
      // "name".
      String propName = (alias == null ? "" : alias + ".") + propDesc.getName();

      // a missing value only makes sense for the null checks of nullable properties; any other
      // row without a value adds no criterion
      boolean isNullable = propDesc.isNullable();
      String restrictionType = view.getRestriction();
      if ((!isNullable || (restrictionType != IS_NULL && restrictionType != IS_NOT_NULL))
            && restrictionValue == null) {
         return null;
      }

      // Restriction labels are matched by reference, which works because the combo box only ever
      // holds these static instances.
      if (restrictionType == EQUAL) {
         return Restrictions.eq(propName, restrictionValue);
      }

      if (restrictionType == LESS) {
         return Restrictions.lt(propName, restrictionValue);
      }

      if (restrictionType == LESS_EQUAL) {
         return Restrictions.le(propName, restrictionValue);
      }

      if (restrictionType == GREATER) {
         return Restrictions.gt(propName, restrictionValue);
      }

      if (restrictionType == GREATER_EQUAL) {
         return Restrictions.ge(propName, restrictionValue);
      }

      if (restrictionType == LIKE) {
         // Asterisks become SQL wildcards, so "ab*" turns into "ab%". The cast relies on LIKE
         // being offered only for String properties in updateRestrictions.
         String likeExpression = ((String) restrictionValue).replaceAll("\\*", "%");
         return Restrictions.like(propName, likeExpression);
      }

      if (restrictionType == IS_NULL) {
         return Restrictions.isNull(propName);
      }

      if (restrictionType == IS_NOT_NULL) {
         return Restrictions.isNotNull(propName);
      }

      // A null or unknown restriction yields no criterion.
      return null;
   }

   @Override
   public ISearchCriteriaFormView getView() {
      return view;
   }

   @Override
   public void valueChange(Property.ValueChangeEvent event) {
      Field attributeField = view.getAttributeField();
      Field valueField = view.getValueField();
      ComboBox restrictionField = view.getRestrictionField();
      IPropertyDescription attribute = view.getAttribute();
      // An attribute event with no current selection changes nothing here.
      if (event.getProperty() == attributeField && attribute != null) {
         IPropertyDescription pDesc = uiHelper.property(attribute.getContainingClass(),
               attribute.getName(), factory.getContext());
         updateRestrictions(pDesc);
      } else if (event.getProperty() == view.getRestrictionField() && valueField != null) {
         // Null checks take no value, so the value field is disabled for them and enabled for
         // every other restriction.
         if (restrictionField.getValue() != null
               && (restrictionField.getValue().equals(IS_NULL) || restrictionField.getValue()
                     .equals(IS_NOT_NULL))) {
            valueField.setEnabled(false);
         } else {
            valueField.setEnabled(true);
         }
      }
   }

   /**
    * Rebuilds the restriction combo box for the chosen property. EQUAL is always first and
    * preselected, the null checks are added only for nullable properties, LIKE only for Strings,
    * and the four ordering restrictions for any other non-enum type. For example, a nullable
    * Integer gets EQUAL, IS_NULL, IS_NOT_NULL, LESS, LESS_EQUAL, GREATER and GREATER_EQUAL, while
    * an enum gets only EQUAL and the null checks that apply.
    */
   public void updateRestrictions(IPropertyDescription pDesc) {
      ComboBox restriction = view.getRestrictionField();
      restriction.removeAllItems();
      if (pDesc != null) {
         restriction.setNullSelectionAllowed(false);
         restriction.addItem(EQUAL);
         restriction.setValue(EQUAL);
         if (pDesc.isNullable()) {
            restriction.addItem(IS_NULL);
            restriction.addItem(IS_NOT_NULL);
         }

         if (pDesc.getType() == String.class) {
            restriction.addItem(LIKE);
         } else if (!pDesc.getType().isEnum()) {
            restriction.addItem(LESS);
            restriction.addItem(LESS_EQUAL);
            restriction.addItem(GREATER);
            restriction.addItem(GREATER_EQUAL);
         }
         // The view is asked for a value field matching the property's type, and the or box
         // becomes visible once an attribute is chosen.
         view.getOrCheckBox().setVisible(true);
         view.restrictionPropertySelected(pDesc);
      } else {
         // With no property, an empty restriction is allowed, the value field is removed and the
         // or box is hidden.
         restriction.setNullSelectionAllowed(true);
         view.restrictionPropertySelected(pDesc);
         view.getOrCheckBox().setVisible(false);
      }
   }

   // ============= End of methods to build criteria

   @Override
   public boolean orNext() {
      return view.orNext();
   }
}
