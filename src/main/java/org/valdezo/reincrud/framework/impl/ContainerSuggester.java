package org.valdezo.reincrud.framework.impl;

import com.vaadin.data.Container;
import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.data.util.filter.SimpleStringFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.valdezo.reincrud.framework.IContainerSuggester;
import org.valdezo.reincrud.gwt.AutoCompleteTextField;
import org.valdezo.reincrud.gwt.IAutoCompleteTextField;

/**
 * A customizable and standard implementation for {@link IContainerSuggester}.
 * 
 */
public class ContainerSuggester implements IContainerSuggester {

    protected Container.Filterable container;
    protected int numSuggestions = 5;
    protected Object filterProperty;
    protected Object displayProperty;

    /**
     * Construct expecting the filter property and suggestion property to be the
     * same (filter and suggestion properties are generally the same property to
     * filter on and to display). If this is not the case, use the
     * {@link ContainerSuggester#ContainerSuggester(Container.Filterable, Object, Object)}
     * constructor.
     * 
     * @param container
     * The container to use for filtering suggestion items.
     * @param filterProperty
     * The property to filter on using case-insensitive substring matching
     */
    public ContainerSuggester(final Container.Filterable container, final Object filterProperty) {
        this.container = container;
        this.filterProperty = filterProperty;
        displayProperty = filterProperty;
    }

    /**
     * Construct setting all relevant properties
     * 
     * @param container
     * The container to use for filtering suggestion items.
     * @param filterProperty
     * The property to filter on using case-insensitive substring matching.
     * @param displayProperty
     * The property from which to get displayable suggestion values.
     */
    public ContainerSuggester(final Container.Filterable container, final Object filterProperty, final Object displayProperty) {
        this.container = container;
        this.filterProperty = filterProperty;
        this.displayProperty = displayProperty;
    }

    /* (non-Javadoc)
     * @see org.valdezo.reincrud.framework.IContainerSuggester#getSuggestions
     * (org.valdezo.reincrud.gwt.IAutoCompleteTextField, java.lang.String, int)
     */
    @Override
    public List<AutoCompleteTextField.Suggestion> getSuggestions(final IAutoCompleteTextField source,
            final String text, final int cursorPosition) {
        // Limits only the indexed path. A non-indexed container yields every match.
        List<AutoCompleteTextField.Suggestion> suggestions = new ArrayList<AutoCompleteTextField.Suggestion>(
                numSuggestions);
        // The container is shared, so its filters are replaced on every call. The last text's
        // filter stays active after this method returns.
        container.removeAllContainerFilters();
        // Case-insensitive (true) substring match (false = not prefix-only), as the constructor
        // docs describe.
        container.addContainerFilter(new SimpleStringFilter(filterProperty, text, true, false));
        Collection itemIds = null;
        final int numMatches = container.size();
        if (container instanceof Container.Indexed) {
            itemIds = new ArrayList<Object>(numSuggestions);
            final Container.Indexed indexedContainer = (Container.Indexed) container;
            // Takes the first min(numSuggestions, matches) ids. For example, 12 matches with the
            // default of 5 gives 5 suggestions, and 0 matches gives none.
            for (int index = 0; index < numSuggestions && index < numMatches; index++) {
                itemIds.add(indexedContainer.getIdByIndex(index));
            }
        } else {
            itemIds = container.getItemIds();
        }
        if (itemIds != null && !itemIds.isEmpty()) {
            for (final Object itemId : itemIds) {
                String value = "";
                String description = null;
                Property prop = null;
                final Item item = container.getItem(itemId);
                prop = item.getItemProperty(filterProperty);
                if (prop == null) {
                    continue;
                }
                value = prop.toString();
                // Identity comparison. The display property is read only when a different property
                // id object was given, and otherwise the filter value doubles as the description.
                if (displayProperty != filterProperty) {
                    prop = item.getItemProperty(displayProperty);
                    if (prop != null) {
                        description = prop.toString();
                    }
                }
                suggestions.add(source.createSuggestion(itemId.toString(), value, description != null ? description
                        : value, "", 0, 0));
            }
        }
        return suggestions;
    }

    @Override
    public Item getSuggestionItem(final String id) {
        // Item ids are expected to be Long. A non-numeric id throws NumberFormatException.
        final long itemId = Long.parseLong(id);
        return container.getItem(itemId);
    }

}
