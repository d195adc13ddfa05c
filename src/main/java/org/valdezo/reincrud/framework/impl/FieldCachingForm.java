/*
 * Extends the Vaadin Form so that switching from one non-null item to another reuses the fields
 * already built, instead of letting the base class rebuild them. The base form holds an
 * ItemWrapper. Switching items swaps the wrapper's inner item and rebinds each cached field to the
 * new item's property, while getItemDataSource unwraps the wrapper so callers see their own item.
 */
package org.valdezo.reincrud.framework.impl;

import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.ui.Field;
import com.vaadin.ui.Form;
import com.vaadin.ui.FormFieldFactory;
import com.vaadin.ui.Layout;

import java.util.Collection;

/**
 * A {@link Form} implementation that keeps fields already instantiated in order to not have to recreate fields/re-run
 * field factories if the same properties are used when setting the item's datasource.
 * 
 */
public class FieldCachingForm extends Form {

    private static final long serialVersionUID = 4467832476209283971L;

    /**
     * Wrapper item's datasource so that the form's datasources aren't set to <code>null</code> when re-using fields
     * 
     */
    class ItemWrapper implements Item {
        private static final long serialVersionUID = -2745922602974437622L;
        /**
         * Every call is forwarded to this item, which is replaced in place when the form switches
         * items.
         */
        Item item;

        public ItemWrapper(Item item) {
            this.item = item;
        }

        @Override
        public Property getItemProperty(Object id) {
            return item.getItemProperty(id);
        }

        @Override
        public Collection<?> getItemPropertyIds() {
            return item.getItemPropertyIds();
        }

        @Override
        public boolean addItemProperty(Object id, Property property) throws UnsupportedOperationException {
            return item.addItemProperty(id, property);
        }

        @Override
        public boolean removeItemProperty(Object id) throws UnsupportedOperationException {
            return item.removeItemProperty(id);
        }

        public Item getItem() {
            return item;
        }

        public void setItem(Item item) {
            // Rejecting null keeps every forwarded call valid; clearing the form goes through the
            // base class instead.
            if (item == null) {
                throw new IllegalArgumentException("Null item is not allowed");
            }
            this.item = item;
        }
    }

    public FieldCachingForm() {
        super();
    }

    public FieldCachingForm(Layout formLayout, FormFieldFactory fieldFactory) {
        super(formLayout, fieldFactory);
    }

    public FieldCachingForm(Layout formLayout) {
        super(formLayout);
    }

    /**
     * Overriden to cache fields. Add-on to the original, does not remove fields from layout.
     */
    @Override
    public void setItemDataSource(Item newDataSource, Collection propertyIds) {
        // super is used here because this class's getItemDataSource unwraps, and the cast below
        // needs the wrapper itself.
        Item oldDataSource = super.getItemDataSource();
        Field field;

        if (oldDataSource == null && newDataSource == null) {
            return;
        } else if ((oldDataSource == null && newDataSource != null) || (newDataSource == null && oldDataSource != null)) {
            // Going from no item to an item, or from an item to none, lets the base class build or
            // clear the fields; a new item is wrapped so a later switch can swap it.
            super.setItemDataSource(newDataSource != null ? new ItemWrapper(newDataSource) : null, propertyIds);
            return;
        }

        ((ItemWrapper) oldDataSource).setItem(newDataSource);

        // Without property ids only the wrapped item changes; fields keep their old property
        // sources.
        if (propertyIds == null) {
            return;
        }

        for (Object id : propertyIds) {
            Property prop = newDataSource.getItemProperty(id);
            if (prop != null) {
                field = getField(id);
                // Only fields already built are rebound; no field is created for a property id
                // that has none.
                if (field != null) {
                    field.setPropertyDataSource(prop);
                }
            }
        }
    }

    @Override
    public Item getItemDataSource() {
        ItemWrapper wrapper = (ItemWrapper) super.getItemDataSource();
        if (wrapper != null) {
            return wrapper.getItem();
        }
        return null;
    }
}
