/*
 * Builds a Hibernate DetachedCriteria from a growing list of search criteria forms and hands it to
 * an entity list presenter. The constructor subscribes to the view's buttons, init creates the
 * first form, and each added form reports clicks on its OR check box to buttonClick. getCriteria
 * walks the forms in order, AND-ing plain criteria and OR-ing runs of forms marked to OR with the
 * next one. getAliasForPath gives each association path one alias, so that path is joined only
 * once.
 */
package org.valdezo.reincrud.framework.impl;

import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;

import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.valdezo.reincrud.framework.IEntityFormFieldFactory;
import org.valdezo.reincrud.framework.IEntityListPresenter;
import org.valdezo.reincrud.framework.IEntitySearchFormPresenter;
import org.valdezo.reincrud.framework.IEntitySearchFormView;
import org.valdezo.reincrud.framework.IReinCrudFactory;
import org.valdezo.reincrud.framework.ISearchCriteria;
import org.valdezo.reincrud.framework.ISearchCriteriaFormPresenter;
import org.valdezo.reincrud.framework.IUiAnnotationHelper;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Restrictions;

public class EntitySearchFormPresenter<T> implements Button.ClickListener, IEntitySearchFormPresenter<T> {
    private static final long serialVersionUID = 8005416218961872403L;
    /**
     * Generated aliases are this prefix, then a running counter, then the last name of the path.
     */
    private static final String ALIAS_PREFIX = "alias";

    protected IReinCrudFactory<T> factory;
    protected IUiAnnotationHelper uiHelper;
    protected IEntitySearchFormView view;
    /**
     * Kept in the order forms were added; getCriteria groups OR runs by this order and buttonClick
     * uses it to find the last form.
     */
    protected List<ISearchCriteriaFormPresenter<T>> searchCriteria = new LinkedList<ISearchCriteriaFormPresenter<T>>();
    protected Button moreButton;
    protected IEntityFormFieldFactory<?> entityFormFactory;
    protected IEntityListPresenter<T> entityListPresenter;

    /**
     * 
     * Creates the presenter and listens to the view's "more" and "search" buttons. The "more" button adds another
     * search criteria form, the "search" button applies the criteria to the entity list.
     * 
     * @param factory
     * @param view
     */
    public EntitySearchFormPresenter(IReinCrudFactory<T> factory, IEntitySearchFormView view) {
        super();
        this.factory = factory;
        uiHelper = factory.getUiAnnotationHelper();
        this.view = view;
        view.getMoreButton().addListener(this);
        view.getSearchButton().addListener(this);
    }

    @Override
    public void init() {
        entityFormFactory = this.factory.entityFormFieldFactory();
        addSearchCriteriaForm();
    }

    @Override
    public DetachedCriteria getCriteria() {
        Map<String, String> pathToAliasMap = new HashMap<String, String>();
        DetachedCriteria criteria = DetachedCriteria.forClass(factory.getEntityClass());

        // A stack of consecutive OR'ed search criteria. AND'ed search
        // criteria are added directly to the criteria object to hibernate
        Deque<List<ISearchCriteria>> stack = new LinkedList<List<ISearchCriteria>>();

        ListIterator<ISearchCriteriaFormPresenter<T>> sCriteriaIter = searchCriteria.listIterator();

        while (sCriteriaIter.hasNext()) {
            ISearchCriteria sCriteria = sCriteriaIter.next();

            // Example: forms A and B are marked OR-next, then C and D are unmarked. A and B are
            // collected in the list on the stack, C pops it and adds (A or B or C), and D is added
            // alone, giving (A or B or C) and D. A list is pushed only when the stack is empty, so
            // the stack holds at most one list.
            if (sCriteria.orNext()) {
                List<ISearchCriteria> orCriteria = stack.peek() != null ? stack.peek() : new LinkedList<ISearchCriteria>();
                orCriteria.add(sCriteria);

                if (stack.peek() == null) {
                    stack.push(orCriteria);
                }
            } else if (!stack.isEmpty()) {
                // An unmarked criterion closes the current run and joins its disjunction; a run is
                // added to the query only when such a criterion follows it.
                List<ISearchCriteria> orCriteria = stack.pop();
                Disjunction disj = Restrictions.disjunction();

                for (ISearchCriteria orSCriteria : orCriteria) {
                    String alias = getAliasForPath(pathToAliasMap, orSCriteria.getAliasPath());
                    Criterion c = orSCriteria.getCriterion(alias);

                    if (c != null) {
                        disj.add(c);
                    }
                }

                String alias = getAliasForPath(pathToAliasMap, sCriteria.getAliasPath());
                Criterion c = sCriteria.getCriterion(alias);

                if (c != null) {
                    disj.add(c);
                }

                criteria.add(disj);
            } else {
                String alias = getAliasForPath(pathToAliasMap, sCriteria.getAliasPath());
                Criterion c = sCriteria.getCriterion(alias);

                if (c != null) {
                    criteria.add(c);
                }
            }
        }

        // Aliases are created after the loop, once every used path and each of its prefixes is in
        // the map; left joins keep rows whose association is missing.
        for (String path : pathToAliasMap.keySet()) {
            criteria.createAlias(path, pathToAliasMap.get(path), CriteriaSpecification.LEFT_JOIN);
        }

        return criteria;
    }

    /**
     * Ensure that everytime the same path is represented by the same alias
     * 
     * @param pathToAliasMap
     * @param aliasPath
     * @return
     */
    protected String getAliasForPath(Map<String, String> pathToAliasMap, Deque<String> aliasPath) {
        String alias;
        // A null or empty path gives the criterion a null alias.
        if (aliasPath == null || aliasPath.size() < 1) {
            alias = null;
        } else {
            String path = Tools.implode(aliasPath, ".");
            alias = pathToAliasMap.get(path);
            if (alias == null) {
                alias = aliasPath.getLast();
                // For a nested path the last name is removed, the parent path is registered by the
                // recursive call (whose result is not needed), and the name is put back, restoring
                // the caller's deque.
                if (aliasPath.size() > 1) {
                    alias = aliasPath.removeLast();
                    getAliasForPath(pathToAliasMap, aliasPath);
                    aliasPath.add(alias);
                }
                // The map's size keeps paths that end in the same name apart.
                alias = ALIAS_PREFIX + pathToAliasMap.size() + alias;
                // Example: starting from an empty map, path customer gets alias0customer; a later
                // path customer, address finds customer already mapped, sees map size 1 and
                // becomes alias1address.
                pathToAliasMap.put(path, alias);
            }
        }
        return alias;
    }

    @Override
    public List<ISearchCriteria> getSearchCriteria() {
        // Returns the live list through an unchecked cast, so changes made to it reach
        // getCriteria.
        return (List<ISearchCriteria>) (List<?>) searchCriteria;
    }

    @Override
    public void setSearchCriteria(List<ISearchCriteria> searchCriteria) {
        // Elements are not checked; buttonClick and getCriteria treat them as form presenters, so
        // the list must hold only those.
        this.searchCriteria = (List<ISearchCriteriaFormPresenter<T>>) (List<?>) searchCriteria;
    }

    public IEntityListPresenter<T> getEntityListPresenter() {
        return entityListPresenter;
    }

    @Override
    public void setEntityListPresenter(IEntityListPresenter<T> entityListPresenter) {
        this.entityListPresenter = entityListPresenter;
    }

    @Override
    public void buttonClick(Button.ClickEvent event) {
        if (event.getSource() == view.getMoreButton()) {
            addSearchCriteriaForm();
        } else if (event.getSource() == view.getSearchButton()) {
            if (entityListPresenter != null) {
                entityListPresenter.setCriteria(this.getCriteria());
                // setCriteria comes first because refresh reads the stored criteria when it
                // rebuilds the container.
                entityListPresenter.refresh();
            }
        } else if (event.getSource() instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) event.getSource();

            if (!checkBox.booleanValue()) {
                return;
            }

            int index = 0;

            for (ISearchCriteriaFormPresenter<T> presenter : searchCriteria) {
                if (presenter.getView().getOrCheckBox() == checkBox) {
                    // Checking OR on the last form appends a new one, so a run always has a
                    // following form to close it; unchecking a box changes nothing.
                    if (index == searchCriteria.size() - 1) {
                        addSearchCriteriaForm();
                    }
                    return;
                }

                index++;
            }
        }
    }

    @Override
    public IEntitySearchFormView getView() {
        return view;
    }

    /**
     * Add search criteria form to the search form's view
     */
    protected void addSearchCriteriaForm() {
        ISearchCriteriaFormPresenter<T> searchFormPresenter = factory.searchCriteriaFormPresenter();
        searchFormPresenter.init();

        // The new form's view and presenter enter their lists together, keeping both lists in the
        // same order, and its OR check box then reports to buttonClick.
        view.addSearchCriteria(searchFormPresenter.getView());
        searchCriteria.add(searchFormPresenter);

        searchFormPresenter.getView().getOrCheckBox().addListener(this);
    }

}
