/*
 * Lays out a vertical stack of search criteria forms above a row holding the "more" and "search"
 * buttons. getComponent builds the layout lazily and reuses it, and addSearchCriteria inserts each
 * new form just above the button row.
 */
package org.valdezo.reincrud.framework.impl;

import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

import java.util.LinkedList;
import java.util.List;

import org.valdezo.reincrud.framework.IEntitySearchFormView;
import org.valdezo.reincrud.framework.IReinCrudFactory;
import org.valdezo.reincrud.framework.ISearchCriteriaFormView;
import org.valdezo.reincrud.framework.IUiAnnotationHelper;

public class EntitySearchFormView implements IEntitySearchFormView {
    private static final long serialVersionUID = 8005416218961872402L;

    protected IUiAnnotationHelper uiHelper;

    protected VerticalLayout vLayout;
    protected HorizontalLayout hLayout;

    protected List<ISearchCriteriaFormView> searchCriteria = new LinkedList<ISearchCriteriaFormView>();
    protected Button moreButton = new Button(Messages.getString("EntitySearchFormView.more"));
    protected Button searchButton = new Button(Messages.getString("EntitySearchFormView.search"));

    public EntitySearchFormView(IReinCrudFactory<?> factory) {
        super();
        this.uiHelper = factory.getUiAnnotationHelper();
    }

    @Override
    public Component getComponent() {
        // The layout is built once; later calls return the same instance, so the buttons are added
        // only once.
        if (vLayout != null) {
            return vLayout;
        }

        vLayout = new VerticalLayout();
        hLayout = new HorizontalLayout();

        vLayout.addComponent(hLayout);
        hLayout.addComponent(moreButton);
        hLayout.addComponent(searchButton);

        return vLayout;
    }

    @Override
    public Button getMoreButton() {
        return moreButton;
    }

    @Override
    public Button getSearchButton() {
        return searchButton;
    }

    @Override
    public List<ISearchCriteriaFormView> getSearchCriteria() {
        return searchCriteria;
    }

    @Override
    public void addSearchCriteria(ISearchCriteriaFormView searchForm) {
        searchCriteria.add(searchForm);
        // Makes sure the layout exists before vLayout is used.
        this.getComponent();
        // Inserting at size minus one keeps the button row last: the first form goes to index 0,
        // before the row, the second to index 1, and so on.
        vLayout.addComponent(searchForm.getComponent(), searchCriteria.size() - 1);
    }

}
