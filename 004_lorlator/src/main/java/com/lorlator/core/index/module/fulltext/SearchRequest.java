/*
 * Carries one full-text search request: query text, catalog, allowed filter values, the requesting
 * user and roles, extra field filters and a sort field, on top of the paging kept by
 * BaseSearchParams. The search scope is fixed to UNIVERSAL_SEARCH. Roles start as the user's
 * primary role and can be replaced with loadRoles or setRoles. Both search modules call setRoles
 * before building result items.
 */
package com.lorlator.core.index.module.fulltext;

import com.google.common.collect.Lists;
import com.lorlator.appl.catalog.CatalogRef;
import com.lorlator.appl.search.BaseSearchParams;
import com.lorlator.appl.user.UserAccessResolver;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.FilterSpec;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.curator.shaded.com.google.common.collect.Sets;

public class SearchRequest extends BaseSearchParams {
    private CatalogRef catalog;
    private final Set<String> allowedValues;
    private final User user;
    protected final List<Pair<FieldName, Object>> filters;
    private final SearchScope searchType;
    private String queryText;
    private boolean allowed;
    private List<String> roles;
    private String sortField;

    public SearchRequest(String type, boolean mobile, Optional<Integer> start, String query, CatalogRef ctlg, FilterSpec filterSpec, User prtcpnt) {
        // An absent start means 0, and this short form always asks for a count of 1.
        this(type, mobile, query, ctlg, filterSpec, prtcpnt, start.isPresent() ? start.get().intValue() : 0, 1);
    }

    public SearchRequest(String type, boolean mobile, String query, CatalogRef ctlg, FilterSpec filterSpec, User prtcpnt, int start, int count) {
        super(type, mobile);
        this.filters = Lists.newArrayList();
        this.searchType = SearchScope.UNIVERSAL_SEARCH;
        this.allowed = true;
        this.queryText = query;
        this.catalog = ctlg;
        // Null when the spec or its values are missing, which differs from an empty set. Otherwise
        // the values are copied into a new set.
        this.allowedValues = (filterSpec == null || filterSpec.getValues() == null) ? null : Sets.newHashSet(filterSpec.getValues());
        this.user = prtcpnt;
        // Without a user, roles stay null until set.
        this.roles = prtcpnt == null ? null : Lists.newArrayList(prtcpnt.getPrimaryRole());
        setStart(start);
        setPaging(count, start);
    }

    public Set<String> getAllowedValues() {
        return this.allowedValues;
    }

    public String getQueryText() {
        return this.queryText;
    }

    public CatalogRef getCatalog() {
        return this.catalog;
    }

    public void addFilter(FieldName key, Object value) {
        this.filters.add(new Pair<>(key, value));
    }

    public List<Pair<FieldName, Object>> getFilters() {
        // Returns the live list, so filters added here reach the filter pass in buildQuery.
        return this.filters;
    }

    public boolean isUserRestricted() {
        // A request with no user counts as unrestricted.
        return this.user != null ? this.user.isRestricted() : false;
    }

    public SearchScope getSearchScope() {
        return this.searchType;
    }

    public boolean isAllowed() {
        return this.allowed;
    }

    public List<String> getRoles() {
        return this.roles;
    }

    public void setAllowed(boolean flag) {
        this.allowed = flag;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    /**
     * Replaces the roles with those resolved for the user's id over the given connection. Without
     * a user the current roles are kept, and returning this allows chaining.
     */
    public SearchRequest loadRoles(ContextManager context, Connection conn) {
        if (this.user != null) {
            setRoles(new UserAccessResolver(context, conn).resolveRoles(this.user.getUserId(), false));
        }
        return this;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public String getSortField() {
        return this.sortField;
    }
}
