/*
 * Builds the items and item properties that EntityHbnContainer exposes, starting from either an
 * entity identifier or an entity instance.
 */
package com.vaadin.data.hbnutil;

import java.io.Serializable;

public interface IEntityItemFactory<T> {

    EntityHbnContainer.EntityItem<T> createItem(Serializable id, EntityHbnContainer<T> container);

    EntityHbnContainer.EntityItem<T> createItem(T item, EntityHbnContainer<T> container);

    EntityHbnContainer.EntityItem.EntityItemProperty<T> createProperty(String propertyId, EntityHbnContainer.EntityItem<T> entityItem);

}
