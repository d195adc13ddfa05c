package org.valdezo.reincrud.framework.impl;

import com.vaadin.ui.Table;

import org.valdezo.reincrud.framework.IEntityListView;

/**
 * The MVC View representing the list of entities presented to the user.
 * 
 */
public class EntityListView<T> extends Table implements IEntityListView<T> {

    private static final long serialVersionUID = 4756430417541422860L;

    /**
     * Constructs the view and configures it.
     */
    public EntityListView() {
        // Being selectable and immediate lets EntityListPresenter update its editor as soon as a
        // row is clicked.
        super();

        // Make the rows selectable.
        setSelectable(true);

        // Added so that selection in the table immediatly fires an event
        setImmediate(true);
    }
}
