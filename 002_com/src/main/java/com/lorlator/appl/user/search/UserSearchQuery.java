/*
 * Holds the parameters of one user search: text, paging range, sorting, organization lists, status
 * and field filters, and highlighting state. The public constructor fills most of them from the
 * searching user's account, the search and app configurations and the shared ContextManager
 * instance. forIndexType instead builds a bare query for one index type. Everything else is setter
 * and getter state that is read by whatever runs the query. highlight builds the Lucene
 * Highlighter from the query text and the HighlighterFactory, so both must be set before it is
 * called.
 */
package com.lorlator.appl.user.search;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.appl.approval.ApprovalWorkflow;
import com.lorlator.appl.approval.SearchConfig;
import com.lorlator.appl.config.AppConfig;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.search.HighlightQuery;
import com.lorlator.appl.search.base.BaseSearchQuery;
import com.lorlator.appl.search.highlight.HighlighterFactory;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.appl.user.UserStatus;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexCategory;
import com.lorlator.core.index.ngram.NgramAnalyzer;
import com.lorlator.core.index.ordinal.field.IndexedField;
import com.lorlator.core.index.schema.FieldType;
import com.lorlator.core.index.schema.IndexType;
import com.lorlator.util.Pair;
import com.lorlator.view.component.table.ColumnSorting;
import com.lorlator.view.selfreg.OrderColumn;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.SimpleFragmenter;

/**
 * Search query for users, created by {@link UserSearchFactory}.
 */
public class UserSearchQuery extends BaseSearchQuery<PostAction> {

    /**
     * This is the default value of statuses. It is a Guava ImmutableSet, so changing the set
     * returned by getStatuses before setStatuses is called throws UnsupportedOperationException.
     */
    public static final Set<UserStatus> excludedStatuses = ImmutableSet.of(
            UserStatus.ACCOUNT_CLOSED,
            UserStatus.LOGICALLY_DELETED,
            UserStatus.USER_MIGRATED);
    private final String scope;
    private final Pair<OrderColumn, ColumnSorting> sortSetting;
    private final int sortIndex;
    private final String highlightField;
    private final ContextManager userService;
    private final UserAccount settings;
    private final SearchConfig searchConfig;
    private final AppConfig indexAccess;
    private String displayName;
    private String loginName;
    private boolean active;
    private boolean exactMatch;
    private boolean showDisabled = false;
    private boolean includeInactive = false;
    private boolean deletedOnly = false;
    private boolean migratedOnly = false;
    private boolean adminOnly = false;
    private List<String> filterList;
    private ApprovalWorkflow searchContext;
    private IndexType indexType;
    private String queryText;
    private String sortOrder;
    private List<String> orgFilter;
    /**
     * Organizations chosen for the search. The public constructor seeds this list with the user's
     * scope, and getOrgFilter returns it rather than orgFilter.
     */
    private List<String> selectedOrgs = Lists.newArrayList();
    private List<String> extraOrgs = Lists.newArrayList();
    private Set<String> groupIds;
    private Set<String> userIds;
    private Set<String> roleIds;
    private Set<String> customFields = null;
    private Set<UserStatus> statuses = excludedStatuses;    // Filters for {@link UserStatus}
    private List<Pair<FieldType, Object>> filters = Lists.newArrayList();
    /**
     * This list is final and clearFilters leaves it alone, so excluded pairs stay for the whole
     * life of the query.
     */
    private final List<Pair<FieldType, Object>> excludedFilters = Lists.newArrayList();
    private List<IndexedField> indexedFields = Lists.newArrayList();
    private boolean pending = false;
    private HighlighterFactory highlighterFactory;
    private SortType sortType = SortType.MINUS;

    /**
     * Builds a bare query with no user, configs, scope or highlight field. It sorts by INDEX_ORDER
     * with no direction, turns on exact match, includes both inactive and disabled users, and sets
     * page size and offset to zero. userService stays null when no ContextManager instance exists.
     */
    private UserSearchQuery(IndexType indexType) {
        this.indexType = indexType;
        this.highlightField = null;
        this.searchConfig = null;
        this.indexAccess = null;
        this.sortIndex = 0;
        this.scope = null;

        this.sortSetting = Pair.of(OrderColumn.INDEX_ORDER, null);
        this.settings = null;
        this.exactMatch = true;
        this.includeInactive = true;
        this.showDisabled = true;
        setPageSize(0);
        setOffset(0);
        ContextManager cm = ContextManager.getInstance();
        this.userService = cm == null ? null : cm.getAppContext();
    }

    public static UserSearchQuery forIndexType(IndexType indexType) {
        return new UserSearchQuery(indexType);
    }

    /**
     * Constructor.
     *
     * @param queryText   Query string
     * @param exactMatch  If true, then exact match search, else inexact match search
     * @param settings    current user
     * @param startPos    starting position for result listing
     * @param limit       maximum number of result to be listed
     */
    public UserSearchQuery(String queryText,
                           boolean exactMatch,
                           UserAccount settings,
                           int startPos,
                           int limit,
                           SearchConfig searchConfig,
                           AppConfig indexAccess,
                           IndexType indexType,
                           Pair<OrderColumn, ColumnSorting> sortSetting,
                           List<String> orgFilter
    ) {
        // The text goes to the superclass. getQueryText reads this class's own queryText field
        // instead, which stays null until setQueryText is called.
        super(queryText, null);
        // When UserHit's flag is set, highlightField is left null below.
        boolean flag = UserHit.isFlagSet();
        this.settings = settings;
        this.searchConfig = searchConfig;
        this.indexAccess = indexAccess;
        // settings must not be null; the name, login and active state are copied from it once, so
        // later changes to the account are not seen.
        this.displayName = settings.getDisplayName();
        this.loginName = settings.getLoginName();
        this.active = settings.isActive();
        // With the factory's arguments this gives a range starting at 1 with a limit of
        // Integer.MAX_VALUE, and the page size is the same limit.
        setRange(startPos, limit);
        setPageSize(limit);
        // The field starts false. The exactMatch argument goes only to the superclass through
        // setExactSearch, so isExactMatch returns false until setExactMatch is called.
        this.exactMatch = false;
        // searchConfig must not be null; the workflow is looked up by the user's login name.
        searchContext = searchConfig.getWorkflow(this.loginName);
        this.scope = settings.getScope();
        this.selectedOrgs.add(scope);
        // A null AppConfig leaves filterList null instead of failing.
        setFilterList(indexAccess == null ? null : indexAccess.getFilters(IndexCategory.USER));
        this.indexType = indexType;
        this.sortSetting = sortSetting;
        // Unlike the private constructor, this one needs a ContextManager instance, because it
        // dereferences it without a null check.
        final ContextManager cm = ContextManager.getInstance();
        this.sortIndex = settings.getSortIndex(cm);
        this.userService = cm.getAppContext();

        // The default field is used for highlighting only when the account has at least one field
        // setting and UserHit's flag is clear; with zero field settings, highlightField is null.
        if (settings.getFieldSettings().getCount() > 0) {
            String field = settings.getDefaultField(cm).getName();
            highlightField = flag ? null : field;
        } else {
            highlightField = null;
        }
        setExactSearch(exactMatch);
        // An empty admin organization list is stored as null. getAdminOrgFilter therefore returns
        // either null or a non-empty list; for example, an empty permission list from the factory
        // gives null.
        this.orgFilter = orgFilter == null || orgFilter.isEmpty() ? null : orgFilter;
    }

    public ContextManager getUserService() {
        return userService;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLoginName() {
        return loginName;
    }

    public boolean isActive() {
        return active;
    }

    public void setExactMatch(boolean exactMatch) {
        this.exactMatch = exactMatch;
    }

    public boolean isExactMatch() {
        return exactMatch;
    }

    public List<String> getFilterList() {
        return filterList;
    }

    public void setFilterList(List<String> filterList) {
        this.filterList = filterList;
    }

    public ApprovalWorkflow getSearchContext() {
        return searchContext;
    }

    public Set<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(Set<String> userIds) {
        this.userIds = userIds;
    }

    public Set<String> getRoleIds() {
        return roleIds;
    }

    public void setRoleIds(Set<String> roleIds) {
        this.roleIds = roleIds;
    }

    /**
     * Returns the live selectedOrgs list, with the scope first and then whatever addSelectedOrgs
     * appended. The list passed to the constructor is read through getAdminOrgFilter.
     */
    public List<String> getOrgFilter() {
        return selectedOrgs;
    }

    /**
     * Appends the organizations in order and keeps duplicates, including a repeat of the scope.
     */
    public void addSelectedOrgs(List<String> orgs) {
        selectedOrgs.addAll(orgs);
    }

    public List<String> getExtraOrgs() {
        return extraOrgs;
    }

    public void addExtraOrgs(List<String> orgs) {
        extraOrgs.addAll(orgs);
    }

    public Set<String> getCustomFields() {
        return customFields;
    }

    /**
     * The set is created on the first call, so getCustomFields returns null until then; adding an
     * entry twice keeps one copy.
     */
    public void addCustomFields(Collection<String> customFields) {
        if (this.customFields == null)
            this.customFields = Sets.newHashSet();
        this.customFields.addAll(customFields);
    }

    public String getScope() {
        return scope;
    }

    public void setStatuses(Set<UserStatus> accountStatus) {
        this.statuses = accountStatus;
    }

    public Set<UserStatus> getStatuses() {
        return statuses;
    }

    public IndexType getIndexType() {
        return indexType;
    }

    @Override
    public String getQueryText() {
        return queryText;
    }

    @Override
    public void setQueryText(String text) {
        this.queryText = text;
    }

    /**
     * Always adds to the included filters, whatever UserHit's flag says.
     */
    public void addFilter(FieldType name, Object expr) {
        this.filters.add(new Pair<FieldType, Object>(name, expr));
    }

    public List<Pair<FieldType, Object>> getFilters() {
        return filters;
    }

    /**
     * An excluded pair always goes to excludedFilters, and reaches filters only when UserHit's
     * flag is set. For example, with the flag clear, addFilter(f, x, true) leaves filters
     * unchanged and adds one entry to excludedFilters. With exclude false, it acts like the
     * two-argument addFilter.
     */
    public void addFilter(FieldType name, Object expr, boolean exclude) {
        boolean b = UserHit.isFlagSet();
        if (exclude) {
            excludedFilters.add(new Pair<FieldType, Object>(name, expr));
            if (!b) {
                return;
            }
        }
        addFilter(name, expr);
    }

    public void clearFilters() {
        // Replaces the list instead of emptying it, so a list taken earlier from getFilters keeps
        // its entries; excludedFilters is not reset.
        this.filters = Lists.newArrayList();
    }

    public List<Pair<FieldType, Object>> getExcludedFilters() {
        return excludedFilters;
    }

    public boolean isShowDisabled() {
        return showDisabled;
    }

    public void setShowDisabled(boolean showDisabled) {
        this.showDisabled = showDisabled;
    }

    public boolean isIncludeInactive() {
        return includeInactive;
    }

    public void setIncludeInactive(boolean includeInactive) {
        this.includeInactive = includeInactive;
    }

    public boolean isDeletedOnly() {
        return deletedOnly;
    }

    /**
     * true replaces statuses with a new mutable set of LOGICALLY_DELETED and USER_MIGRATED. false
     * only clears the flag and keeps the current statuses, so it does not bring back
     * excludedStatuses.
     */
    public void setDeletedOnly(boolean deletedOnly) {
        if (deletedOnly) {
            setStatuses(Sets.newHashSet(
                            UserStatus.LOGICALLY_DELETED,
                            UserStatus.USER_MIGRATED)
            );
        }
        this.deletedOnly = deletedOnly;
    }

    public boolean isMigratedOnly() {
        return migratedOnly;
    }

    public void setMigratedOnly(boolean migratedOnly) {
        this.migratedOnly = migratedOnly;
    }

    public boolean isAdminOnly() {
        return adminOnly;
    }

    public void setAdminOnly(boolean adminOnly) {
        this.adminOnly = adminOnly;
    }

    @Override
    public Pair<OrderColumn, ColumnSorting> getSortSetting() {
        return sortSetting;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public String getHighlightField() {
        return highlightField;
    }

    /**
     * Returns null or a non-empty list, as set by the public constructor; it is always null for
     * queries made by forIndexType.
     */
    public List<String> getAdminOrgFilter() {
        return orgFilter;
    }

    public UserAccount getSettings() {
        return settings;
    }

    public SearchConfig getSearchConfig() {
        return searchConfig;
    }

    public AppConfig getIndexAccess() {
        return indexAccess;
    }

    public void addIndexedField(IndexedField field) {
        indexedFields.add(field);
    }

    public List<IndexedField> getIndexedFields() {
        return indexedFields;
    }

    public void setGroupIds(Set<String> groupIds) {
        this.groupIds = groupIds;
    }

    public Set<String> getGroupIds() {
        return groupIds;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setHighlighterFactory(HighlighterFactory highlighterFactory) {
        this.highlighterFactory = highlighterFactory;
    }

    public HighlighterFactory getHighlighterFactory() {
        return highlighterFactory;
    }

    public SortType getSortType() {
        return sortType;
    }

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    /**
     * highlighterFactory must have been set before any path reaches create. Otherwise create is
     * called on null.
     */
    public void highlight(ContextManager ctx) throws ParseException, IOException {
        boolean flag = UserHit.isFlagSet();
        boolean highlight = isHighlightEnabled();
        String text = getQueryText();
        // No highlighting for disabled, wildcard or empty queries
        if (!highlight || "*".equals(text) || Strings.isNullOrEmpty(text)) {
            setHighlighterInstance(null);
            setHighlightEnabled(false);
            setSnippetsEnabled(false);
            // When UserHit's flag is set, the method continues past this reset and still installs
            // a highlighter, while highlighting and snippets stay disabled.
            if (!flag) {
                return;
            }
        }
        // Query terms are analyzed by the NgramAnalyzer and matched against the highlight fields
        // from the system config of the given context, not against this query's highlightField.
        HighlightQuery query = new HighlightQuery(
                new NgramAnalyzer(true),
                FieldType.of(ctx
                        .getSystemConfig()
                        .getHighlightFields()));
        Highlighter highlighter = highlighterFactory.create(text, query);
        // Lucene's SimpleFragmenter cuts the text into fragments of about 255 characters each,
        // which limits how large each snippet can be.
        highlighter.setTextFragmenter(new SimpleFragmenter(255));
        setHighlighterInstance(highlighter);
    }
}
