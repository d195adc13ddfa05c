/*
 * Vaadin UI for one search criterion row: a popup holding the attribute tree, a restriction combo
 * box, a value field that is built anew for each chosen attribute, an or check box and an "or"
 * label shown below the row. getComponent builds the layout once and later calls return the same
 * layout, and restrictionPropertySelected inserts into that layout, so getComponent must run
 * before an attribute is chosen. Choosing a leaf attribute closes the popup, while choosing an
 * association node clears the selection again. getValue returns the converted value only when
 * attribute, restriction and value are all set.
 */
package org.valdezo.reincrud.framework.impl;

import com.vaadin.data.Container;
import com.vaadin.data.Property;
import com.vaadin.data.util.ObjectProperty;
import com.vaadin.terminal.Sizeable;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Field;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.PopupView;
import com.vaadin.ui.Tree;
import com.vaadin.ui.VerticalLayout;

import java.util.Deque;

import org.springframework.util.ClassUtils;
import org.valdezo.reincrud.framework.IEntityFormFieldFactory;
import org.valdezo.reincrud.framework.IPropertyDescription;
import org.valdezo.reincrud.framework.IReinCrudFactory;
import org.valdezo.reincrud.framework.ISearchCriteriaFormView;
import org.valdezo.reincrud.framework.IUiAnnotationHelper;

public class SearchCriteriaFormView implements Property.ValueChangeListener, ISearchCriteriaFormView {

   private static final long serialVersionUID = 5194178059648867347L;

   /**
    * Popup content whose collapsed caption is the dotted path of UI names to the selected
    * attribute, and whose expanded content is the attribute tree.
    */
   protected final class AttributePopupContent implements PopupView.Content {
      private static final long serialVersionUID = -4089368243067362835L;

      @Override
      public String getMinimizedValueAsHTML() {
         PropertyDescriptionTreeItem treeItem =
               (PropertyDescriptionTreeItem) attributeTree.getValue();
         if (treeItem == null || treeItem.getPropertyDescription().isAssociation()) {
            // The prompt is shown while nothing, or only an association node, is selected.
            return Messages.getString("SearchCriteriaFormView.Select...");
         }
         return getPathCaption(treeItem);
      }

      /**
       * Recurses up the tree's parents first, so a leaf City under an association Address gives
       * "Address.City".
       */
      private String getPathCaption(PropertyDescriptionTreeItem item) {
         String result = "";
         PropertyDescriptionTreeItem parent =
               (PropertyDescriptionTreeItem) attributeTree.getParent(item);
         if (parent != null) {
            result = getPathCaption(parent);
         }
         return result + (result.isEmpty() ? "" : ".") + item.getPropertyDescription().getUiName();
      }

      @Override
      public Component getPopupComponent() {
         return attributeTree;
      }
   }

   protected IEntityFormFieldFactory<?> fieldFactory;
   protected IUiAnnotationHelper uiHelper;

   protected Tree attributeTree = new Tree();
   protected PopupView attributePopup = new PopupView(new AttributePopupContent());
   protected ComboBox restriction = new ComboBox();
   protected Field valueField;
   protected CheckBox orCheckBox = new CheckBox(Messages.getString("SearchCriteriaFormView.or"));

   protected VerticalLayout vLayout;
   protected HorizontalLayout hLayout;
   protected Label orLabel;

   public SearchCriteriaFormView(IEntityFormFieldFactory<?> fieldFactory,
         IReinCrudFactory<?> factory) {
      // Immediate mode sends each change to the server at once, so the value change listeners
      // react on selection rather than on a later submit.
      orCheckBox.setImmediate(true);
      restriction.setImmediate(true);
      attributeTree.setImmediate(true);
      restriction.addStyleName("restriction");
      attributePopup.addStyleName("attributePopup");
      this.fieldFactory = fieldFactory;
      uiHelper = factory.getUiAnnotationHelper();
   }

   // ISearchCriteriaFormView implementation
   @Override
   public void restrictionPropertySelected(IPropertyDescription pDesc) {
      if (pDesc != null) {
         // The factory's field gets its caption removed, a fresh data source typed with the
         // property type (primitives mapped to wrappers, such as int to Integer) and a fixed width
         // of 20 em.
         Field newValue = fieldFactory.createField(pDesc);
         newValue.setCaption(null);
         // Typed text is converted to the property's type, as the editor's item property does.
         newValue.setPropertyDataSource(new ObjectProperty(null,
               ClassUtils.resolvePrimitiveIfNecessary(pDesc.getType())));
         newValue.setWidth(20, Sizeable.UNITS_EM);
         if (valueField != null) {
            hLayout.removeComponent(valueField);
         }
         // Inserting at the check box's index keeps the row order: attribute popup, restriction,
         // value field, or box.
         int index = hLayout.getComponentIndex(orCheckBox);
         hLayout.addComponent(newValue, index);
         valueField = newValue;
      } else if (valueField != null) {
         hLayout.removeComponent(valueField);
         valueField = null;
      }
   }

   @Override
   public Component getComponent() {
      // Never initialized two times
      if (vLayout != null) {
         return vLayout;
      }
      vLayout = new VerticalLayout();
      vLayout.addStyleName("searchcriteriaformview");
      hLayout = new HorizontalLayout();
      orLabel = new Label(Messages.getString("SearchCriteriaFormView.or"));

      hLayout.addComponent(attributePopup);
      hLayout.setComponentAlignment(attributePopup, Alignment.MIDDLE_CENTER);
      hLayout.addComponent(restriction);
      hLayout.addComponent(orCheckBox);
      vLayout.addComponent(hLayout);
      vLayout.addComponent(orLabel);
      // The label and the or box start hidden; the label follows the box's state, and the box is
      // shown by the presenter once an attribute is picked.
      orLabel.setVisible(false);
      orCheckBox.addListener(this);
      orCheckBox.setVisible(false);
      // The popup stays open while the mouse leaves it so the tree can be browsed; it is closed in
      // valueChange once a leaf is chosen.
      attributePopup.setHideOnMouseOut(false);
      attributeTree.addListener(this);
      return vLayout;
   }

   @Override
   public Field getValueField() {
      return valueField;
   }

   @Override
   public Object getValue() {
      // If any of the value, attribute or restriction is missing, there is no usable value, so
      // null is returned.
      if (valueField == null || valueField.getValue() == null || attributeTree.getValue() == null
            || restriction.getValue() == null) {
         return null;
      }
      // A text field shows its value as text; the property holds it converted.
      return valueField.getPropertyDataSource().getValue();
   }

   @Override
   public Field getAttributeField() {
      return attributeTree;
   }

   @Override
   public IPropertyDescription getAttribute() {
      if (attributeTree.getValue() == null) {
         return null;
      }
      return ((PropertyDescriptionTreeItem) attributeTree.getValue()).getPropertyDescription();
   }

   @Override
   public Deque<String> getAliasPath() {
      if (attributeTree.getValue() == null) {
         return null;
      }
      return ((PropertyDescriptionTreeItem) attributeTree.getValue()).getAliasPath();
   }

   @Override
   public String getRestriction() {
      return (String) restriction.getValue();
   }

   @Override
   public CheckBox getOrCheckBox() {
      return orCheckBox;
   }

   @Override
   public boolean orNext() {
      // True when the user wants this criterion joined to the next one with OR.
      return orCheckBox.booleanValue();
   }

   @Override
   public void valueChange(Property.ValueChangeEvent event) {
      if (event.getProperty() == orCheckBox) {
         // The "or" label mirrors the check box, so it is visible exactly while the box is ticked.
         orLabel.setVisible(orCheckBox.booleanValue());
      } else if (event.getProperty() == attributeTree) {
         PropertyDescriptionTreeItem item =
               (PropertyDescriptionTreeItem) attributeTree.getValue();
         // Association nodes only group their children, so picking one resets the tree selection
         // and removes the value field instead of closing the popup.
         if (item == null || item.getPropertyDescription().isAssociation()) {
            attributeTree.setValue(null);
            if (valueField != null) {
               valueField.setVisible(false);
            }
            restrictionPropertySelected(null);
         } else {
            attributePopup.setPopupVisible(false);
         }
      }
   }

   @Override
   public void setAttributeChoices(Container properties) {
      // Old items are cleared before the new container replaces the tree's data source.
      attributeTree.removeAllItems();
      attributeTree.setContainerDataSource(properties);
   }

   @Override
   public ComboBox getRestrictionField() {
      return this.restriction;
   }

}
