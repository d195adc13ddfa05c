package org.valdezo.reincrud.framework.impl;

import com.vaadin.data.hbnutil.EntityHbnContainer;

import java.io.Serializable;

import javax.inject.Inject;

import org.valdezo.reincrud.framework.IUiAnnotationHelper;

/**
 * Factory that returns specially crafted {@link EntityHbnContainer.EntityItem}s which have a augmented toString()
 * representation and can thus be used in comboboxes that represent the relevant values.
 * @param <T>
 *  the bean type
 */
public class AssociationEntityItemFactory<T> extends EntityHbnContainer.EntityItemFactory<T> {

    /**
     * A non-static inner class, so each item reaches the enclosing factory's uiHelper. That helper
     * must be injected or set before an item's toString() is called.
     */
    public class AssociationEntityItem<U> extends EntityHbnContainer.EntityItem<U> {
        private static final long serialVersionUID = 5064978492786183609L;

        public AssociationEntityItem(final Serializable id,
                final EntityHbnContainer<U> container) {
            super(id, container);
        }

        public AssociationEntityItem(final U pojo,
                final EntityHbnContainer<U> container) {
            super(pojo, container);
        }

        @Override
        public String toString() {
            // Used as the combobox caption when the caption mode is ITEM. The text comes from the
            // UI annotation helper instead of the entity's own toString().
            return uiHelper.toString(pojo);
        }
    }

    @Inject
    IUiAnnotationHelper uiHelper;

    /**
     * @return the uiHelper
     */
    public IUiAnnotationHelper getUiHelper() {
        return uiHelper;
    }

    /**
     * @param uiHelper the uiHelper to set
     */
    public void setUiHelper(final IUiAnnotationHelper uiHelper) {
        this.uiHelper = uiHelper;
    }

    @Override
    public EntityHbnContainer.EntityItem<T> createItem(final Serializable itemId,
            final EntityHbnContainer<T> container) {
        return new AssociationEntityItem<T>(itemId, container);
    }

    @Override
    public EntityHbnContainer.EntityItem<T> createItem(final T pojo,
            final EntityHbnContainer<T> container) {
        return new AssociationEntityItem<T>(pojo, container);
    }

}
