/*
 * Defines a Vaadin container for entities of type T, filtered by a Hibernate DetachedCriteria and
 * building its items through a pluggable item factory.
 */
package com.vaadin.data.hbnutil;

import com.vaadin.data.Container;

import org.hibernate.criterion.DetachedCriteria;

public interface IEntityHbnContainer<T> extends Container.Indexed, Container.Sortable, Container.ItemSetChangeNotifier, Container.Filterable {

    void setBaseCriteria(DetachedCriteria criteria);

    Class<?> getType();

    void setItemFactory(IEntityItemFactory<T> factory);
    
    IEntityItemFactory<T> getItemFactory();
}
