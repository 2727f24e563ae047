/*
 * Carries the parameters of one reference search: query text, catalog, optional restricted field
 * names, the requesting user and extra field/value pairs for the query builder. The user's id
 * seeds values. applyUserAccess can replace values with the keys returned by an instructor lookup,
 * and both search backends overwrite them again before building hits. The search type is fixed to
 * UNIVERSAL_SEARCH, which decides which stored fields are loaded.
 */
package com.lorlator.core.index.module.hit;

import com.google.common.collect.Lists;
import com.lorlator.appl.catalog.Catalog;
import com.lorlator.appl.search.SearchRequest;
import com.lorlator.appl.user.InstructorLookup;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.SearchFieldSet;
import com.lorlator.util.Pair;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.curator.shaded.com.google.common.collect.Sets;

public class ReferenceSearchRequest extends SearchRequest {

    private String searchText;
    private Catalog catalog;
    /**
     * Null when no field set or no names were given; otherwise a copy, so later changes to the
     * SearchFieldSet's collection do not reach this request.
     */
    final private Set<String> fieldNames;
    private final User user;
    /**
     * Appended through addFieldPair; buildCombinedQuery turns each pair into a clause, in
     * insertion order.
     */
    protected final List<Pair<DynamicAttributeMapper, Object>> fieldPairs = Lists.newArrayList();
    private final SearchType searchType = SearchType.UNIVERSAL_SEARCH;
    private boolean enabled = true;
    private List<String> values;
    private String displayName;

    public ReferenceSearchRequest(String requestId, boolean allSearchFields, Optional<Integer> offset, String searchText, Catalog catalog, SearchFieldSet searchFields, User user) {
        // A missing offset means 0, and this form always uses a cap of 1; for example, offset 20
        // leads to setOffset(20) and setRange(1, 20).
        this(requestId, allSearchFields, searchText, catalog, searchFields, user, offset.isPresent() ? offset.get() : 0, 1);
    }

    public ReferenceSearchRequest(String requestId, boolean allSearchFields, String searchText, Catalog catalog, SearchFieldSet searchFields, User user, int offset, int cap) {
        super(requestId, allSearchFields);

        this.searchText = searchText;
        this.catalog = catalog;
        fieldNames = searchFields != null && searchFields.getFieldNames() != null ? Sets.newHashSet(searchFields.getFieldNames()): null;
        this.user = user;
        // A null user gives null values; otherwise values is a one-element list holding the user's
        // id.
        this.values = user == null ? null : Lists.newArrayList(user.getId());

        setOffset(offset);
        setRange(cap, offset);

        if (AbstractField.isTestMode()) {
            ViewContext.setArguments(new String[4]);
        }
    }

    public Set<String> getFieldNames() {
        return fieldNames;
    }

    public String getSearchText() {
        return searchText;
    }

    public Catalog getCatalog() {
        return catalog;
    }

    public void addFieldPair(DynamicAttributeMapper field, Object fieldValue) {
        fieldPairs.add(new Pair<>(field, fieldValue));
    }

    public List<Pair<DynamicAttributeMapper, Object>> getFieldPairs() {
        return fieldPairs;
    }

    public boolean isUserEnabled() {
        // A missing user counts as disabled.
        return user != null ? user.isEnabled(): false;
    }

    public SearchType getSearchType() {
        return searchType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List<String> getValues() {
        return values;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    /**
     * The lookup needs an open connection. With no user, the values from construction stay as they
     * were. Returns this so the call can be chained.
     */
    public ReferenceSearchRequest applyUserAccess(ContextManager contextManager, Connection connection) {

        if (user != null) {
            InstructorLookup instructorLookup = new InstructorLookup(contextManager, connection);
            List<String> values = instructorLookup.lookup(user.getUserKey(), false);
            setValues(values);
        }

        return this;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

}
