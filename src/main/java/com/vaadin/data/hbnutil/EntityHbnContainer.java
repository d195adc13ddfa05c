/*
 * Shows the stored entities of one Hibernate class as an indexed, sortable and filterable Vaadin
 * container whose rows are read lazily. getIds builds a criteria query from the base criteria, the
 * string filters and the sort, selects only ids, and caches that ordered list without repeats.
 * Every change to the criteria, filters, sort or rows goes through refresh, which drops the id
 * list and the cached items and fires an item set change. The item factory makes items on first
 * request, and each item keeps one entity instance. Item properties read and write that instance
 * by bean access, turning associated entities into their ids and ids back into entities.
 */
package com.vaadin.data.hbnutil;

import com.vaadin.data.Container;
import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.data.util.AbstractContainer;
import com.vaadin.data.util.filter.SimpleStringFilter;
import com.vaadin.data.util.filter.UnsupportedFilterException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.internal.util.SerializationHelper;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.Type;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.ClassUtils;
import org.valdezo.reincrud.framework.ITransactionalWrapper;

/**
 * Vaadin container over the stored entities of one Hibernate entity class. Item ids are the
 * entities' identifiers; the rows are those of the base criteria, narrowed by the container
 * filters and ordered by the sort. Every database access goes through
 * {@link ITransactionalWrapper#doTransactional}.
 * <p>
 * An association's property holds the associated entity's id, and setting an id sets that entity.
 * </p>
 */
public class EntityHbnContainer<T> extends AbstractContainer implements IEntityHbnContainer<T> {

    private static final long serialVersionUID = -6410337120924961183L;

    /**
     * Looked up on every use, since the wrapper is request-scoped and this container lives longer.
     */
    @Autowired
    protected ObjectFactory<ITransactionalWrapper> transactionalWrapper;

    /**
     * The entity class whose metadata, instances and queries the container works with.
     */
    protected final Class<T> type;
    /**
     * May be null, which means all stored entities of the type; setBaseCriteria replaces it and
     * refreshes.
     */
    protected DetachedCriteria baseCriteria;
    /**
     * Holds only SimpleStringFilters, since addContainerFilter rejects other kinds; getIds casts
     * each one to a like or ilike restriction.
     */
    protected final List<Filter> filters = new LinkedList<Filter>();
    /**
     * Set by sort; entry i names the property for the i-th order key, and both arrays empty leaves
     * only the id order.
     */
    protected Object[] sortPropertyIds = new Object[0];
    /**
     * Read in step with sortPropertyIds: sortAscending[i] gives the direction of
     * sortPropertyIds[i], so it must be at least as long.
     */
    protected boolean[] sortAscending = new boolean[0];
    protected IEntityItemFactory<T> itemFactory = new EntityItemFactory<T>();

    /**
     * Ids of the current rows in their order, read when first needed after a change.
     */
    protected List<Object> ids;
    /**
     * Items made so far, by id; refresh and setItemFactory clear it, so later items read fresh
     * entities and come from the current factory.
     */
    protected final Map<Object, EntityItem<T>> items = new HashMap<Object, EntityItem<T>>();
    /**
     * Null until getContainerPropertyIds first reads the metadata.
     */
    protected List<String> propertyIds;

    /**
     * transactionalWrapper is not set here, and every method that reaches the database needs it
     * injected first.
     */
    public EntityHbnContainer(final Class<T> type) {
        this.type = type;
    }

    /**
     * Gets the current wrapper on every call and runs the call inside its transaction, returning
     * the call's result.
     */
    protected <V> V doTransactional(final ITransactionalWrapper.TCall<V> call) {
        return transactionalWrapper.getObject().doTransactional(call);
    }

    protected SessionFactory getSessionFactory() {
        return transactionalWrapper.getObject().getSessionFactory();
    }

    /**
     * The source of the property names, property types and id name used throughout the container.
     */
    protected ClassMetadata getMetadata() {
        return getSessionFactory().getClassMetadata(type);
    }

    /**
     * Forgets the rows read so far and tells the listeners, such as a Table, to read them again.
     */
    protected void refresh() {
        ids = null;
        // Cached items hold entity instances read earlier; dropping them makes getItem read them
        // again.
        items.clear();
        fireItemSetChange();
    }

    /**
     * Runs at most one query per change. Example: no base criteria, an ignore-case prefix filter
     * on name with text ab and a descending sort on city give a query like select id where name
     * ilike ab% order by city desc, id asc.
     */
    protected List<Object> getIds() {
        if (ids == null) {
            // The base criteria is copied, so the caller's criteria stays as it was given.
            final DetachedCriteria criteria = baseCriteria == null ? DetachedCriteria.forClass(type)
                    : (DetachedCriteria) SerializationHelper.clone(baseCriteria);
            for (final Filter filter : filters) {
                // The cast holds because addContainerFilter admits only this filter type.
                final SimpleStringFilter stringFilter = (SimpleStringFilter) filter;
                final String property = stringFilter.getPropertyId().toString();
                // A prefix-only filter matches at the start (text%), any other filter matches
                // anywhere (%text%).
                final MatchMode matchMode = stringFilter.isOnlyMatchPrefix() ? MatchMode.START : MatchMode.ANYWHERE;
                criteria.add(stringFilter.isIgnoreCase()
                        ? Restrictions.ilike(property, stringFilter.getFilterString(), matchMode)
                        : Restrictions.like(property, stringFilter.getFilterString(), matchMode));
            }
            // A sortAscending array shorter than sortPropertyIds makes this loop throw.
            for (int i = 0; i < sortPropertyIds.length; i++) {
                final String property = sortPropertyIds[i].toString();
                criteria.addOrder(sortAscending[i] ? Order.asc(property) : Order.desc(property));
            }
            // The id as the last key makes the order total, so rows with equal sort values keep
            // the same order from one query to the next.
            criteria.addOrder(Order.asc(getMetadata().getIdentifierPropertyName()));
            // Selecting only ids keeps the query small; each entity is read later, when its item
            // is first asked for.
            criteria.setProjection(Projections.id());
            final List<?> result = doTransactional((session, sessionFactory) -> criteria
                    .getExecutableCriteria(session).list());
            // Joins of the base criteria may repeat a row.
            ids = new ArrayList<Object>(new LinkedHashSet<Object>(result));
        }
        return ids;
    }

    /**
     * The criteria is cloned for each query and never changed here; null brings back all entities
     * of the type.
     */
    @Override
    public void setBaseCriteria(final DetachedCriteria criteria) {
        baseCriteria = criteria;
        refresh();
    }

    @Override
    public Class<?> getType() {
        return type;
    }

    /**
     * Clears cached items so later getItem calls use the new factory; it fires no event, since the
     * rows stay the same.
     */
    @Override
    public void setItemFactory(final IEntityItemFactory<T> factory) {
        itemFactory = factory;
        items.clear();
    }

    @Override
    public IEntityItemFactory<T> getItemFactory() {
        return itemFactory;
    }

    // Container

    @Override
    public Item getItem(final Object itemId) {
        // A null or unknown id gives null; this check may run the id query first.
        if (!containsId(itemId)) {
            return null;
        }
        // One item per id until the next refresh, so callers share its properties and their
        // listeners.
        EntityItem<T> item = items.get(itemId);
        if (item == null) {
            // The cast relies on the id being Serializable, as Hibernate ids are.
            item = itemFactory.createItem((Serializable) itemId, this);
            items.put(itemId, item);
        }
        return item;
    }

    /**
     * Read once: every item's property lookup asks for them.
     */
    @Override
    public Collection<?> getContainerPropertyIds() {
        if (propertyIds == null) {
            final ClassMetadata metadata = getMetadata();
            final List<String> ids = new ArrayList<String>();
            // The id comes first, then the mapped properties in metadata order: an entity with id
            // id and properties a and b yields [id, a, b].
            ids.add(metadata.getIdentifierPropertyName());
            ids.addAll(Arrays.asList(metadata.getPropertyNames()));
            propertyIds = Collections.unmodifiableList(ids);
        }
        return propertyIds;
    }

    @Override
    public Collection<?> getItemIds() {
        // A read-only view of the current list; refresh builds a new list later and leaves this
        // one as it was.
        return Collections.unmodifiableList(getIds());
    }

    @Override
    public Property getContainerProperty(final Object itemId, final Object propertyId) {
        // Goes through getItem, so the property returned is the cached one of the cached item.
        final Item item = getItem(itemId);
        return item == null ? null : item.getItemProperty(propertyId);
    }

    /**
     * An association's type is the type of the associated entity's id.
     */
    @Override
    public Class<?> getType(final Object propertyId) {
        // Primitive types are boxed, so a long id reports Long.
        final ClassMetadata metadata = getMetadata();
        final String name = propertyId.toString();
        if (name.equals(metadata.getIdentifierPropertyName())) {
            return ClassUtils.resolvePrimitiveIfNecessary(metadata.getIdentifierType().getReturnedClass());
        }
        final Type propertyType = metadata.getPropertyType(name);
        // For an association the reported type is the type of the associated entity's id, matching
        // what getValue returns.
        if (propertyType.isEntityType()) {
            return getSessionFactory().getClassMetadata(propertyType.getReturnedClass()).getIdentifierType()
                    .getReturnedClass();
        }
        return ClassUtils.resolvePrimitiveIfNecessary(propertyType.getReturnedClass());
    }

    @Override
    public int size() {
        // Counts the cached ids, running the id query first if the list is not cached.
        return getIds().size();
    }

    @Override
    public boolean containsId(final Object itemId) {
        // A linear search of the id list.
        return itemId != null && getIds().contains(itemId);
    }

    @Override
    public Item addItem(final Object itemId) throws UnsupportedOperationException {
        // Ids are generated when addItem() saves, so a caller cannot choose one.
        throw new UnsupportedOperationException();
    }

    /**
     * Stores a new blank entity.
     * 
     * @return its id
     */
    @Override
    public Object addItem() throws UnsupportedOperationException {
        // The class needs a constructor with no arguments; every field of the new entity keeps its
        // default.
        final T entity = org.springframework.beans.BeanUtils.instantiateClass(type);
        // save returns the generated id, which becomes the item id.
        final Object id = doTransactional((session, sessionFactory) -> session.save(entity));
        // The new row appears only once the ids are read again; the filters and sort decide where
        // it lands, and a filter may hide it.
        refresh();
        return id;
    }

    @Override
    public boolean removeItem(final Object itemId) throws UnsupportedOperationException {
        // An unknown id deletes nothing and returns false.
        if (!containsId(itemId)) {
            return false;
        }
        doTransactional((session, sessionFactory) -> {
            // load gets the entity by id in this session so delete can remove it.
            session.delete(session.load(type, (Serializable) itemId));
            return null;
        });
        refresh();
        return true;
    }

    @Override
    public boolean addContainerProperty(final Object propertyId, final Class<?> type, final Object defaultValue)
            throws UnsupportedOperationException {
        // Properties come only from the entity mapping.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeContainerProperty(final Object propertyId) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeAllItems() throws UnsupportedOperationException {
        // Rows are removed only one by one, through removeItem.
        throw new UnsupportedOperationException();
    }

    // Ordered and Indexed

    @Override
    public int indexOfId(final Object itemId) {
        // Gives -1 for any id not in the list, null included.
        return getIds().indexOf(itemId);
    }

    @Override
    public Object getIdByIndex(final int index) {
        // An out-of-range index gives null instead of throwing; the navigation methods below rely
        // on this at both ends of the list.
        return index >= 0 && index < size() ? getIds().get(index) : null;
    }

    @Override
    public Object nextItemId(final Object itemId) {
        final int index = indexOfId(itemId);
        // For the last id, index + 1 equals size, so the result is null.
        return index < 0 ? null : getIdByIndex(index + 1);
    }

    @Override
    public Object prevItemId(final Object itemId) {
        final int index = indexOfId(itemId);
        // For the first id, index - 1 is -1, so the result is null.
        return index < 0 ? null : getIdByIndex(index - 1);
    }

    @Override
    public Object firstItemId() {
        return getIdByIndex(0);
    }

    @Override
    public Object lastItemId() {
        // With no rows, size() - 1 is -1, which gives null.
        return getIdByIndex(size() - 1);
    }

    @Override
    public boolean isFirstId(final Object itemId) {
        // Null never counts as first, even in an empty container where firstItemId is also null.
        return itemId != null && itemId.equals(firstItemId());
    }

    @Override
    public boolean isLastId(final Object itemId) {
        return itemId != null && itemId.equals(lastItemId());
    }

    @Override
    public Object addItemAfter(final Object previousItemId) throws UnsupportedOperationException {
        // The sort decides row positions, so an item cannot be placed at a chosen spot.
        throw new UnsupportedOperationException();
    }

    @Override
    public Item addItemAfter(final Object previousItemId, final Object newItemId)
            throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object addItemAt(final int index) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Item addItemAt(final int index, final Object newItemId) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    // Sortable

    @Override
    public void sort(final Object[] propertyId, final boolean[] ascending) {
        // The arrays are stored without copying, and getIds reads them on every query.
        sortPropertyIds = propertyId;
        sortAscending = ascending;
        refresh();
    }

    /**
     * The entity's own columns sort; associations and collections do not.
     */
    @Override
    public Collection<?> getSortableContainerPropertyIds() {
        final ClassMetadata metadata = getMetadata();
        final List<String> sortable = new ArrayList<String>();
        sortable.add(metadata.getIdentifierPropertyName());
        for (final String name : metadata.getPropertyNames()) {
            // isAssociationType holds for to-one associations and for collections alike, so both
            // are left out.
            if (!metadata.getPropertyType(name).isAssociationType()) {
                sortable.add(name);
            }
        }
        // A new list on every call.
        return sortable;
    }

    // Filterable, for SimpleStringFilters

    @Override
    public void addContainerFilter(final Filter filter) throws UnsupportedFilterException {
        // getIds can turn only this filter type into criteria.
        if (!(filter instanceof SimpleStringFilter)) {
            throw new UnsupportedFilterException("Only SimpleStringFilters are supported");
        }
        // Each filter adds one more restriction, and criteria restrictions combine with and.
        filters.add(filter);
        refresh();
    }

    @Override
    public void removeContainerFilter(final Filter filter) {
        // Removal matches by equals; refresh runs even when nothing was removed.
        filters.remove(filter);
        refresh();
    }

    @Override
    public void removeAllContainerFilters() {
        filters.clear();
        refresh();
    }

    // ItemSetChangeNotifier

    @Override
    public void addListener(final Container.ItemSetChangeListener listener) {
        // Listeners added here get the event that refresh fires.
        super.addListener(listener);
    }

    @Override
    public void removeListener(final Container.ItemSetChangeListener listener) {
        super.removeListener(listener);
    }

    /**
     * An item over one entity instance, read by its id or handed in.
     */
    public static class EntityItem<T> implements Item {

        private static final long serialVersionUID = -2847179724504965599L;

        /**
         * The properties read and write this instance directly.
         */
        protected T pojo;
        protected EntityHbnContainer<T> container;
        /**
         * One property per id, made on first request, so listeners added to a property stay with
         * it.
         */
        protected final Map<Object, Property> properties = new HashMap<Object, Property>();

        @SuppressWarnings("unchecked")
        public EntityItem(final Serializable id, final EntityHbnContainer<T> container) {
            this.container = container;
            // Read in its own transaction; an id with no row leaves pojo null.
            pojo = container.doTransactional((session, sessionFactory) -> (T) session.get(container.type, id));
        }

        /**
         * Wraps an instance already at hand, without reading the database.
         */
        public EntityItem(final T pojo, final EntityHbnContainer<T> container) {
            this.container = container;
            this.pojo = pojo;
        }

        public T getPojo() {
            return pojo;
        }

        @Override
        public Property getItemProperty(final Object id) {
            Property property = properties.get(id);
            // Only the container's property ids get a property; any other id gives null.
            if (property == null && getItemPropertyIds().contains(id)) {
                // Made by the container's current factory, with the id as text.
                property = container.itemFactory.createProperty(id.toString(), this);
                properties.put(id, property);
            }
            return property;
        }

        @Override
        public Collection<?> getItemPropertyIds() {
            return container.getContainerPropertyIds();
        }

        @Override
        public boolean addItemProperty(final Object id, final Property property) throws UnsupportedOperationException {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean removeItemProperty(final Object id) throws UnsupportedOperationException {
            throw new UnsupportedOperationException();
        }

        /**
         * One property of the entity, read from and written to the instance.
         */
        public static class EntityItemProperty<T> implements Property, Property.ValueChangeNotifier {

            private static final long serialVersionUID = 6431271392386585018L;

            protected final String propertyName;
            protected final EntityItem<T> item;
            /**
             * False at first, and only setValue checks it.
             */
            protected boolean readOnly;
            protected final List<Property.ValueChangeListener> listeners = new LinkedList<Property.ValueChangeListener>();

            public EntityItemProperty(final String propertyName, final EntityItem<T> item) {
                this.propertyName = propertyName;
                this.item = item;
            }

            /**
             * The id is not among the metadata's property names, so it takes the identifier type.
             */
            protected Type getHibernateType() {
                final ClassMetadata metadata = item.container.getMetadata();
                return propertyName.equals(metadata.getIdentifierPropertyName()) ? metadata.getIdentifierType()
                        : metadata.getPropertyType(propertyName);
            }

            @Override
            public Object getValue() {
                // Goes through the bean's getter for the named property.
                final Object value = new BeanWrapperImpl(item.pojo).getPropertyValue(propertyName);
                if (value != null && getHibernateType().isEntityType()) {
                    // An associated entity is returned as its id, e.g. an employee's office gives
                    // the office's Long id.
                    return item.container.getSessionFactory().getPersistenceUnitUtil().getIdentifier(value);
                }
                return value;
            }

            @Override
            public void setValue(final Object newValue) throws Property.ReadOnlyException, Property.ConversionException {
                if (readOnly) {
                    throw new Property.ReadOnlyException();
                }
                Object value = newValue;
                final Type hibernateType = getHibernateType();
                // An id is turned back into the associated entity by reading it; an id with no row
                // gives null, which clears the association.
                if (value != null && hibernateType.isEntityType()) {
                    value = item.container.doTransactional((session, sessionFactory) -> session.get(
                            hibernateType.getReturnedClass(), (Serializable) newValue));
                }
                try {
                    // Bean errors, such as a value of the wrong type, become a ConversionException
                    // for the field.
                    new BeanWrapperImpl(item.pojo).setPropertyValue(propertyName, value);
                } catch (final org.springframework.beans.BeansException e) {
                    throw new Property.ConversionException(e);
                }
                // Listeners are told only after the value is set, and the event carries this
                // property.
                final Property.ValueChangeEvent event = new Property.ValueChangeEvent() {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public Property getProperty() {
                        return EntityItemProperty.this;
                    }
                };
                // Iterating over a copy lets a listener add or remove listeners while it is being
                // called.
                for (final Property.ValueChangeListener listener : new ArrayList<Property.ValueChangeListener>(listeners)) {
                    listener.valueChange(event);
                }
            }

            @Override
            public Class<?> getType() {
                // Delegates so that an association reports the id type that getValue returns.
                return item.container.getType(propertyName);
            }

            @Override
            public boolean isReadOnly() {
                return readOnly;
            }

            @Override
            public void setReadOnly(final boolean newStatus) {
                readOnly = newStatus;
            }

            @Override
            public void addListener(final Property.ValueChangeListener listener) {
                listeners.add(listener);
            }

            @Override
            public void removeListener(final Property.ValueChangeListener listener) {
                listeners.remove(listener);
            }

            /**
             * @return the value as text, <code>null</code> for no value
             */
            @Override
            public String toString() {
                final Object value = getValue();
                return value == null ? null : value.toString();
            }
        }
    }

    /**
     * The default {@link IEntityItemFactory}.
     */
    public static class EntityItemFactory<T> implements IEntityItemFactory<T>, Serializable {

        private static final long serialVersionUID = 2466946214453932436L;

        @Override
        public EntityItem<T> createItem(final Serializable id, final EntityHbnContainer<T> container) {
            // Reads the entity by id when the item is made.
            return new EntityItem<T>(id, container);
        }

        @Override
        public EntityItem<T> createItem(final T item, final EntityHbnContainer<T> container) {
            // Wraps the given instance without reading the database.
            return new EntityItem<T>(item, container);
        }

        @Override
        public EntityItem.EntityItemProperty<T> createProperty(final String propertyId, final EntityItem<T> entityItem) {
            return new EntityItem.EntityItemProperty<T>(propertyId, entityItem);
        }
    }
}
