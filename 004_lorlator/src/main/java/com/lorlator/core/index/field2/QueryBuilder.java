/*
 * Fluent builder that gathers search settings into a SearchParams and, on build, checks them and
 * attaches a UserSearchQuery that limits which users' records are searched. Setters either write
 * straight into the SearchParams or record flags and filter values in fields. build runs validate,
 * addFilters and applyParent in that order: validation looks only at the four has-flags,
 * addFilters reads the query text already set by withTerm, and the parent's criteria are linked
 * last. Each setter returns this, so calls can be chained.
 */
package com.lorlator.core.index.field2;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.Scope2;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.search.UserSearchQuery;
import com.lorlator.core.ContextManager;
import com.lorlator.exception.ValidationException;
import com.lorlator.core.index.field.FieldFilter;
import com.lorlator.core.index.fields2.IndexField;
import com.lorlator.core.index.transcript.IndexDebugMode;
import com.lorlator.core.index.transcript.IndexOrder;
import com.lorlator.core.index.transcript.SearchParams;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.BooleanText;
import com.lorlator.util.Pair;
import com.lorlator.view.component.table.ColumnSorting;
import com.lorlator.view.organization.ColumnSortOrder;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class QueryBuilder
{
    /**
     * Created once and returned by build itself, so setter calls made after build still change the
     * returned object.
     */
    private final SearchParams criteria;
    /**
     * hasFilters, hasPaging, hasTypeFilter and hasSession are all that validate checks. hasFilters
     * is set by withPool, withUser, withPoolAccess and enableAdminOnly; hasPaging by withPage or
     * withSortOf; hasTypeFilter by withFilter; hasSession by withSession.
     */
    private boolean hasFilters;
    private boolean hasPaging;
    private boolean hasTypeFilter;
    private boolean hasSession;
    private boolean includeHidden;
    private User userContext;
    private ContextManager sessionContext;
    private String givenName;
    private String familyName;
    private String currentPid;
    private Set<String> orgIds;
    private boolean adminOnly;
    /**
     * Set only by withPool; when set, canViewAll may grant full organization view and the request
     * includes admin users.
     */
    private boolean poolEnabled;
    /**
     * Absent until withPool or withPoolAccess; withPoolAccess can set it back to absent and does
     * not touch poolEnabled.
     */
    private Optional<PermittedObjectPool> permittedPool;
    private Optional<Boolean> publicActivity;
    private QueryBuilder parent;
    
    public QueryBuilder() {
        this.hasFilters = false;
        this.hasPaging = false;
        this.hasTypeFilter = false;
        this.hasSession = false;
        this.permittedPool = Optional.absent();
        this.publicActivity = Optional.absent();
        this.criteria = new SearchParams();
    }
    
    public QueryBuilder withPool(final PermittedObjectPool pool) {
        this.permittedPool = Optional.of(pool);
        this.poolEnabled = true;
        this.hasFilters = true;
        return this;
    }
    
    /**
     * Turns on admin-only mode, the user context and hidden records, which addFilters maps to
     * including deleted, inactive and locked users.
     */
    public QueryBuilder withUser(final User user) {
        this.enableAdminOnly();
        this.withUserContext(user);
        this.setIncludeHidden(true);
        this.hasFilters = true;
        return this;
    }
    
    /**
     * Unlike withPool, this passes the flag into the criteria's include-deleted setting and leaves
     * poolEnabled unchanged.
     */
    public QueryBuilder withPoolAccess(final boolean includeLite, final Optional<PermittedObjectPool> pool) {
        this.criteria.setIncludeDeleted(includeLite);
        this.permittedPool = pool;
        this.hasFilters = true;
        return this;
    }
    
    public QueryBuilder enableAdminOnly() {
        this.adminOnly = true;
        this.hasFilters = true;
        return this;
    }
    
    public QueryBuilder withSorting(final IndexOrder layout, final ColumnSorting sortType) {
        this.criteria.setSorting(Pair.of(layout, sortType));
        return this;
    }
    
    /**
     * Only the scope's page size is used; no sorting is set.
     */
    public QueryBuilder withSortOf(final int number, final Scope2 criteria) {
        return this.withPage(number, criteria.getPageSize());
    }
    
    /**
     * The size becomes both the page size and the result limit.
     */
    public QueryBuilder withPage(final int number, final int size) {
        this.criteria.setPage(number, size);
        this.criteria.setLimit(size);
        this.hasPaging = true;
        return this;
    }
    
    public QueryBuilder withFilter(final IndexDebugMode criteria) {
        this.criteria.setSearchDef(criteria);
        this.hasTypeFilter = true;
        return this;
    }
    
    /**
     * Marks the criteria cancelled; this matters when the builder is used as another builder's
     * parent, as applyParent checks it.
     */
    public QueryBuilder clearFilters() {
        this.criteria.markCancelled();
        return this;
    }
    
    public QueryBuilder withTerms(final Collection<String> values) {
        this.criteria.setFields(values);
        return this;
    }
    
    public QueryBuilder withTerm(final String term) {
        this.criteria.setQueryText2(term);
        return this;
    }
    
    public QueryBuilder withExactTerm(final String term) {
        this.criteria.setExcludedFields(Lists.newArrayList(new String[] { term }));
        return this;
    }
    
    public QueryBuilder withExactTerms(final Collection<String> collection) {
        this.criteria.setExcludedFields(collection);
        return this;
    }
    
    public QueryBuilder withTermsList(final List<String> values) {
        this.criteria.setColumns(values);
        return this;
    }
    
    public QueryBuilder withNotTerm(final String value) {
        this.criteria.setExcludedTerm(value);
        return this;
    }
    
    public QueryBuilder setIncludeHidden(final boolean hidden) {
        this.includeHidden = hidden;
        return this;
    }
    
    public QueryBuilder withUserContext(final User account) {
        this.userContext = account;
        this.criteria.setUser(account);
        return this;
    }
    
    public QueryBuilder withSession(final ContextManager sessionCtx) {
        this.sessionContext = sessionCtx;
        this.hasSession = true;
        return this;
    }
    
    public QueryBuilder withGivenName(final String name) {
        this.givenName = name;
        return this;
    }
    
    public QueryBuilder withFamilyName(final String name) {
        this.familyName = name;
        return this;
    }
    
    public QueryBuilder withCurrentPid(final String currentPid) {
        this.currentPid = currentPid;
        return this;
    }
    
    public QueryBuilder withOrgIds(final Set<String> orgIds) {
        this.orgIds = orgIds;
        return this;
    }
    
    public QueryBuilder withExactTermsList(final List<String> values) {
        this.criteria.setFilterFields(values);
        return this;
    }
    
    public QueryBuilder withNotTermsList(final List<String> values) {
        this.criteria.setHighlightFields(values);
        return this;
    }
    
    public QueryBuilder withTypes(final List<Module> types) {
        this.criteria.setColumnDefs(types);
        return this;
    }
    
    public QueryBuilder withPublicActivity(final boolean value) {
        this.publicActivity = Optional.of(Boolean.valueOf(value));
        return this;
    }
    
    /**
     * Sets descending, which makes addFilters return at once, so no owner request is attached.
     */
    public QueryBuilder withFlagged() {
        this.criteria.setDescending(true);
        return this;
    }
    
    public QueryBuilder withParent(final QueryBuilder parent) {
        this.parent = parent;
        return this;
    }
    
    /**
     * Calling build again runs addFilters and applyParent again and replaces the owner and target
     * requests.
     */
    public SearchParams build() throws ValidationException {
        this.validate();
        this.addFilters();
        this.applyParent();
        return this.criteria;
    }
    
    /**
     * Without a user context, the request is built from the id filter and carries only the search
     * text. With a user, it uses the session context's admin filter and search settings, page 1
     * with size Integer.MAX_VALUE and index order, which needs a session context, since validate
     * only checks that withSession was called.
     */
    private UserSearchQuery createRequest(final String searchTerm, final List<String> orgs, final FieldFilter idFilter) {
        if (this.userContext == null) {
            final UserSearchQuery request = UserSearchQuery.of(idFilter);
            request.setQueryText(searchTerm);
            return request;
        }
        return new UserSearchQuery(searchTerm, false, this.userContext, 1, Integer.MAX_VALUE, this.sessionContext.getAdminFilter(), this.sessionContext.getSearchSettings(), idFilter, Pair.of(ColumnSortOrder.INDEX_ORDER, null), orgs);
    }
    
    private void applyParent() {
        if (this.parent == null) {
            return;
        }
        this.criteria.setParent(this.parent.criteria);
        // A cancelled parent makes the target an unrestricted request: empty text, no
        // organizations, ID and meta-ID filter, and inactive, locked and deleted users all
        // included.
        if (this.parent.criteria.isCancelled()) {
            final UserSearchQuery delegate = this.createRequest("", (List)Lists.newArrayList(), FieldFilter.ID_AND_META_ID);
            delegate.setIncludeInactive(true);
            delegate.setIncludeLocked(true);
            delegate.setIncludeDeleted(true);
            this.criteria.setTarget(delegate);
        }
    }
    
    protected void addFilters() {
        // Flagged criteria skip all user restrictions.
        if (this.criteria.isDescending()) {
            return;
        }
        final boolean hasAllPerms = this.canViewAll(this.sessionContext, this.userContext);
        final UserSearchQuery request = this.createRequest(this.criteria.getQueryText2(), this.lookupOrgs(hasAllPerms), null);
        if (request == null) {
            return;
        }
        request.setIncludeDeleted(this.includeHidden);
        request.setIncludeAdmin(this.poolEnabled);
        // Inactive users are included for admin-only mode or full organization view, while locked
        // users are included only in admin-only mode.
        request.setIncludeInactive(this.adminOnly || hasAllPerms);
        request.setIncludeLocked(this.adminOnly);
        request.setExcludedStates(Sets.newHashSet());
        this.addIfNotBlank(request, IndexField.FAMILY_NAME, this.familyName);
        this.addIfNotBlank(request, IndexField.GIVEN_NAME, this.givenName);
        this.addIfNotBlank(request, IndexField.CURRENT_PID, this.currentPid);
        // A non-null set replaces the field set even when it is empty; null leaves it unchanged.
        if (this.orgIds != null) {
            request.setFieldSet(this.orgIds);
        }
        if (this.publicActivity.isPresent()) {
            // The boolean is turned into text by BooleanText before it is added like any other
            // field value.
            this.addIfNotBlank(request, IndexField.PUBLIC_ACTIVITY, BooleanText.toText(this.publicActivity.get().booleanValue()));
        }
        this.criteria.setOwner(request);
    }
    
    private void addIfNotBlank(final UserSearchQuery request, final IndexField field, final String value) {
        if (StringUtils.isNotBlank(value)) {
            request.addHit(field, value);
        }
    }
    
    /**
     * Returns an empty list when there is no pool, in admin-only mode, with full view, with no
     * user, or for a user with full access; only otherwise are the pool's admin organization IDs
     * used.
     */
    private List<String> lookupOrgs(final boolean hasAllPerms) {
        if (!this.permittedPool.isPresent() || this.adminOnly || hasAllPerms || this.userContext == null || this.userContext.hasFullAccess()) {
            return Lists.newArrayList();
        }
        return (List<String>)this.permittedPool.get().getObjectIds(ObjectType.ADMIN_ORGS);
    }
    
    /**
     * Returns false without withPool. With withPool but no user it returns true; otherwise it
     * depends on the user's RO_ALLOW_FULL_ORG_VIEW_OF_PARTICIPANTS permission for their user and
     * role IDs.
     */
    private boolean canViewAll(final ContextManager sessionCtx, final User account) {
        if (!this.poolEnabled) {
            return false;
        }
        if (account == null) {
            return true;
        }
        return sessionCtx.getPermissionManager().getPermissions(account.getUserId(), account.getRoleId()).has(MenuPermission.RO_ALLOW_FULL_ORG_VIEW_OF_PARTICIPANTS);
    }
    
    private void validate() throws ValidationException {
        // All four flags are required; for example, a builder with withUser, withPage and
        // withFilter but no withSession fails here.
        if (!this.hasFilters || !this.hasPaging || !this.hasTypeFilter || !this.hasSession) {
            throw new ValidationException();
        }
    }
}
