package org.valdezo.reincrud.framework.impl;

import com.vaadin.data.Property;
import com.vaadin.data.hbnutil.IEntityHbnContainer;

import java.util.ArrayList;
import java.util.List;

import org.valdezo.reincrud.framework.IEntityEditorPresenter;
import org.valdezo.reincrud.framework.IEntityListPresenter;
import org.valdezo.reincrud.framework.IEntityListView;
import org.valdezo.reincrud.framework.IPropertyDescription;
import org.valdezo.reincrud.framework.IReinCrudFactory;
import org.valdezo.reincrud.framework.IUiAnnotationHelper;
import org.hibernate.criterion.DetachedCriteria;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The presenter that wraps the view with the entity data.
 * 
 * <p/>
 * Note that an optional {@linkplain DetachedCriteria} may be provided to specify the entity queries filter.
 * 
 * <p/>
 * To utilize this presenter, an {@link IReinCrudFactory} must be provided. It supplies the container and the helpers.
 * 
 */
public class EntityListPresenter<T> implements IEntityListPresenter<T> {

    /**
     * The same serialVersionUID is used by EntityListView.
     */
    private static final long serialVersionUID = 4756430417541422860L;

    /**
     * Injected by Spring, or set through setView. It must be present before init or refresh is
     * called.
     */
    @Autowired
    IEntityListView<T> view;
    protected IReinCrudFactory<T> factory;
    protected IUiAnnotationHelper uiHelper;
    protected IEntityEditorPresenter<T> entityEditor;
    protected IEntityHbnContainer<?> entityHibernateContainer;
    protected Class<T> entityClass;
    protected DetachedCriteria criteria;

    /**
     * Constructs the presenter with the provided factory.
     * 
     * @param factory
     *            The factory that will supply the dependencies.
     */
    public EntityListPresenter(IReinCrudFactory<T> factory) {
        super();
        this.factory = factory;
        this.uiHelper = factory.getUiAnnotationHelper();
        this.entityClass = factory.getEntityClass();
    }

    /**
     * Each call registers another listener, so calling init twice runs valueChange twice for every
     * selection.
     */
    @Override
    public void init() {
        view.addListener(new ListValueChangeListener());
    }

    @Override
    public IEntityEditorPresenter<T> getEntityEditor() {
        return entityEditor;
    }

    @Override
    public void setEntityEditor(IEntityEditorPresenter<T> entityEditor) {
        this.entityEditor = entityEditor;
    }

    @Override
    public void refresh() {
        // The container comes from the factory on every refresh, and the stored criteria are
        // reapplied to it.
        entityHibernateContainer = factory.entityHbnContainer();

        // Without criteria, the container is used with whatever base criteria the factory gave it.
        if (criteria != null) {
            entityHibernateContainer.setBaseCriteria(criteria);
        }

        view.setContainerDataSource(entityHibernateContainer);
        // This must follow setContainerDataSource. A Vaadin Table resets its visible columns when
        // its data source changes.
        refreshVisibleColumn();
    }

    @Override
    public void setCriteria(DetachedCriteria criteria) {
        this.criteria = criteria;
    }

    /**
     * Configures and instructs the view what columns to show and their position, based on the entity class information
     * gathered by the {@link #uiHelper uiHelper}.
     */
    protected void refreshVisibleColumn() {
        // Column order follows the order returned by the helper. Only properties marked isInList
        // are shown, and that flag defaults to false.
        List<PropertyDescription> properties = uiHelper.properties(entityClass);
        List<String> visibleProperties = new ArrayList<String>();

        for (IPropertyDescription prop : properties) {
            if (prop.isInList()) {
                visibleProperties.add(prop.getName());
                view.setColumnHeader(prop.getName(), prop.getUiName());
            }
        }

        // An empty list leaves the table with no visible columns.
        view.setVisibleColumns(visibleProperties.toArray());
    }

    public IUiAnnotationHelper getUiHelper() {
        return uiHelper;
    }

    public void setUiHelper(IUiAnnotationHelper uiHelper) {
        this.uiHelper = uiHelper;
    }

    @Override
    public IEntityListView<T> getView() {
        return view;
    }

    public void setView(IEntityListView<T> view) {
        this.view = view;
    }

    /**
     * Updates the {@link #entityEditor entityEditor} property's data source when the selection of the view changes.
     * 
     * @param event
     */
    public void valueChange(Property.ValueChangeEvent event) {
        // Without an editor, selection changes are ignored.
        if (entityEditor == null) {
            return;
        }
        // A null id means no row is selected, and the editor then gets a null data source.
        Object id = view.getValue();
        entityEditor.setItemDataSource(id == null ? null : view.getItem(id));
    }

    /**
     * A listener that calls {@link #valueChange(ValueChangeEvent) valueChange}.
     * 
     */
    protected class ListValueChangeListener implements Property.ValueChangeListener {
        private static final long serialVersionUID = 8021438638475600099L;

        @Override
        public void valueChange(Property.ValueChangeEvent event) {
            EntityListPresenter.this.valueChange(event);
        }
    }
}
