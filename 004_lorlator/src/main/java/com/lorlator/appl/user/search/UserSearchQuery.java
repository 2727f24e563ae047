/*
 * Carries the criteria, paging, sorting and status rules for one user search, and gathers what the
 * search produces. There are two ways to build it. The static of method gives a bare query in
 * index order that includes deleted, locked and inactive users. The public constructor takes the
 * searching user's key, name, primary group, access filter and sort preference. Matched field
 * values build up in hits and filteredHits, and documents build up in results. Every getter hands
 * back the live collections, not copies. applyHighlighter reads the query text and the highlighter
 * source, so both must be set before it is called.
 */
package com.lorlator.appl.user.search;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.appl.user.UserStatus;
import com.lorlator.appl.user.User;
import com.lorlator.appl.query.AccessFilter;
import com.lorlator.appl.query.Group2;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.action.ActionSession;
import com.lorlator.appl.search.FieldList;
import com.lorlator.appl.search.base.AbstractSearchQuery;
import com.lorlator.appl.search.highlight.HighlighterFactory;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.core.index.analysis.CjkAnalyzer;
import org.apache.lucene.document.Document;
import com.lorlator.core.index.field.FieldFilter;
import com.lorlator.core.index.fields2.IndexField;
import com.lorlator.util.Pair;
import com.lorlator.view.ViewContext;
import com.lorlator.view.organization.ColumnSortOrder;
import com.lorlator.view.component.table.ColumnSorting;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.SimpleFragmenter;

public class UserSearchQuery
extends AbstractSearchQuery<UserSearchResult> {
    private String key;
    private String name;
    private boolean enabled;
    private boolean includeDeleted = false;
    private List<String> attributes;
    private AccessFilter domain;
    private Set<String> includedFields;
    private Set<String> excludedFields;
    private Set<String> filters;
    private List<String> groups = Lists.newArrayList();
    private List<String> roles = Lists.newArrayList();
    private Set<String> selectedIds = null;
    /**
     * Starts out pointing at the shared immutable EXCLUDED_STATES set, so callers must swap in a
     * new set through setExcludedStates rather than change this one in place.
     */
    private Set<UserStatus> excludedStates = EXCLUDED_STATES;
    private List<Pair<IndexField, Object>> hits = Lists.newArrayList();
    /**
     * Final and never cleared, unlike hits, which clearHits replaces.
     */
    private final List<Pair<IndexField, Object>> filteredHits = Lists.newArrayList();
    private boolean includeInactive = false;
    private boolean includeLocked = false;
    private boolean includeMigrated = false;
    private boolean includeAdmin = false;
    private boolean includeSystem = false;
    private String textQuery;
    private final String keyword;
    private final Pair<ColumnSortOrder, ColumnSorting> sorting;
    private final int limit;
    private final String sortKey;
    private final AccessContext context;
    private List<Document> results = Lists.newArrayList();
    private boolean flagged = false;
    private ReportLimits sortOrder = ReportLimits.MINUS;
    private final User user;
    private final Group2 adminFilter;
    private final ActionSession searchSettings;
    private List<String> orgIds;
    /**
     * Default exclusions: closed, logically deleted and migrated accounts. ImmutableSet throws
     * UnsupportedOperationException on any change.
     */
    public static final Set<UserStatus> EXCLUDED_STATES = ImmutableSet.of(UserStatus.ACCOUNT_CLOSED, UserStatus.LOGICALLY_DELETED, UserStatus.USER_MIGRATED);
    private FieldFilter indexSource;
    private String queryText;
    private HighlighterFactory highlighterSource;

    /**
     * Used only through of(FieldFilter). It has no user, admin filter or search settings, and its
     * final limit is 0. The access context stays null when ContextManager has no instance.
     */
    private UserSearchQuery(FieldFilter source) {
        this.sortKey = null;
        this.adminFilter = null;
        this.searchSettings = null;
        this.limit = 0;
        this.keyword = null;
        // Index order with no column sorting, so getSorting never returns null for this path.
        this.sorting = Pair.of(ColumnSortOrder.INDEX_ORDER, null);
        this.includeDeleted = true;
        this.includeLocked = true;
        this.includeInactive = true;
        this.user = null;
        this.indexSource = source;
        this.setLimit(0);
        this.setOffset(0);
        ContextManager config = ContextManager.getInstance();
        this.context = config == null ? null : config.getAccessContext();
    }

    public static UserSearchQuery of(FieldFilter source) {
        return new UserSearchQuery(source);
    }

    /**
     * user and adminFilter are dereferenced right away, and ContextManager.getInstance() must not
     * be null here, so none of these may be null. searchSettings may be null, and then the
     * attributes are null.
     */
    public UserSearchQuery(String queryString, boolean negate, User user, int first, int limit, Group2 adminFilter, ActionSession searchSettings, FieldFilter indexSource, Pair<ColumnSortOrder, ColumnSorting> sorting, List<String> orgIds) {
        super(queryString, null);
        // Read once here. A non-null value below drops the user's stored sort key.
        ViewContext[] flags = UserSearchSupport.getPageContexts();
        this.user = user;
        this.adminFilter = adminFilter;
        this.searchSettings = searchSettings;
        this.key = user.getKey();
        this.name = user.getDisplayName();
        this.enabled = user.isActive();
        // The page and the superclass limit both take the limit argument. The final limit field,
        // which getLimit returns, is set further down from the user's search limit instead.
        this.setPage(first, limit);
        this.setLimit(limit);
        this.includeDeleted = false;
        // The access filter is looked up by the user's display name, not by the key.
        this.domain = adminFilter.getFilter(this.name);
        this.keyword = user.getPrimaryGroup();
        // The primary group is always the first entry of groups. addGroups only appends after it.
        this.groups.add(this.keyword);
        this.setAttributes(searchSettings == null ? null : searchSettings.getFields(IndexType.USER));
        this.indexSource = indexSource;
        this.sorting = sorting;
        ContextManager config = ContextManager.getInstance();
        this.limit = user.getSearchLimit(config);
        this.context = config.getAccessContext();
        // The sort key comes from the user's sort preference only when the user has sort settings
        // and getPageContexts() returned null. For example, with two sort settings and null
        // contexts the preference key is used. With zero settings, or with non-null contexts,
        // sortKey is null.
        if (user.getSortSettings().count() > 0) {
            String userSortKey = user.getSortPreference(config).getKey();
            if (flags != null) {
                userSortKey = null;
            }
            this.sortKey = userSortKey;
        } else {
            this.sortKey = null;
        }
        this.setNegate(negate);
        // An empty list becomes null, so callers only need a null check to know the search is not
        // limited by organization.
        this.orgIds = orgIds == null || orgIds.isEmpty() ? null : orgIds;
    }

    public AccessContext getContext() {
        return this.context;
    }

    public String getKey() {
        return this.key;
    }

    public String getName() {
        return this.name;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isIncludeDeleted() {
        return this.includeDeleted;
    }

    public void setIncludeDeleted(boolean includeDeleted) {
        this.includeDeleted = includeDeleted;
    }

    public List<String> getAttributes() {
        return this.attributes;
    }

    public void setAttributes(List<String> attributes) {
        this.attributes = attributes;
    }

    public AccessFilter getDomain() {
        return this.domain;
    }

    public Set<String> getIncludedFields() {
        return this.excludedFields;
    }

    public void setIncludedFields(Set<String> includedFields) {
        this.excludedFields = includedFields;
    }

    public Set<String> getExcludedFields() {
        return this.filters;
    }

    public void setExcludedFields(Set<String> excludedFields) {
        this.filters = excludedFields;
    }

    public List<String> getGroups() {
        return this.groups;
    }

    /**
     * Appends without removing duplicates, so adding a group that is already there lists it twice.
     */
    public void addGroups(List<String> groups) {
        this.groups.addAll(groups);
    }

    public List<String> getRoles() {
        return this.roles;
    }

    public void addRoles(List<String> roles) {
        this.roles.addAll(roles);
    }

    public Set<String> getSelectedIds() {
        return this.selectedIds;
    }

    /**
     * selectedIds stays null until the first call, which creates a hash set. getSelectedIds can
     * therefore return null, and repeated ids collapse into one.
     */
    public void addSelectedIds(Collection<String> selectedIds) {
        if (this.selectedIds == null) {
            this.selectedIds = Sets.newHashSet();
        }
        this.selectedIds.addAll(selectedIds);
    }

    public String getKeyword() {
        return this.keyword;
    }

    public void setExcludedStates(Set<UserStatus> states) {
        this.excludedStates = states;
    }

    public Set<UserStatus> getExcludedStates() {
        return this.excludedStates;
    }

    public FieldFilter getIndexSource() {
        return this.indexSource;
    }

    @Override
    public String getQueryText() {
        return this.queryText;
    }

    @Override
    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    /**
     * Hits keep the order they were added and are not deduplicated.
     */
    public void addHit(IndexField field, Object value) {
        this.hits.add(new Pair(field, value));
    }

    public List<Pair<IndexField, Object>> getHits() {
        return this.hits;
    }

    /**
     * When override is false, the pair goes only to hits. When override is true, it always goes to
     * filteredHits. It is then also added to hits only if getPageContexts() returned non-null.
     * With null contexts, the early return keeps it out of hits.
     */
    public void addFilteredHit(IndexField field, Object value, boolean override) {
        ViewContext[] flags = UserSearchSupport.getPageContexts();
        if (override) {
            this.filteredHits.add(new Pair(field, value));
            if (flags == null) return;
        }
        this.addHit(field, value);
    }

    /**
     * Installs a new list rather than emptying the old one. A list taken from getHits earlier
     * keeps its entries.
     */
    public void clearHits() {
        this.hits = Lists.newArrayList();
    }

    public List<Pair<IndexField, Object>> getFilteredHits() {
        return this.filteredHits;
    }

    public boolean isIncludeInactive() {
        return this.includeInactive;
    }

    public void setIncludeInactive(boolean includeInactive) {
        this.includeInactive = includeInactive;
    }

    public boolean isIncludeLocked() {
        return this.includeLocked;
    }

    public void setIncludeLocked(boolean includeLocked) {
        this.includeLocked = includeLocked;
    }

    public boolean isIncludeMigrated() {
        return this.includeMigrated;
    }

    /**
     * Passing true replaces the exclusions with a mutable set of logically deleted and migrated,
     * which drops closed accounts from it. Passing false leaves whatever exclusions are in place
     * unchanged.
     */
    public void setIncludeMigrated(boolean excludeMigrated) {
        if (excludeMigrated) {
            this.setExcludedStates(Sets.newHashSet(new UserStatus[]{UserStatus.LOGICALLY_DELETED, UserStatus.USER_MIGRATED}));
        }
        this.includeMigrated = excludeMigrated;
    }

    public boolean isIncludeAdmin() {
        return this.includeAdmin;
    }

    public void setIncludeAdmin(boolean filterAdmin) {
        this.includeAdmin = filterAdmin;
    }

    public boolean isIncludeSystem() {
        return this.includeSystem;
    }

    public void setIncludeSystem(boolean filterSystem) {
        this.includeSystem = filterSystem;
    }

    @Override
    public Pair<ColumnSortOrder, ColumnSorting> getSorting() {
        return this.sorting;
    }

    public int getLimit() {
        return this.limit;
    }

    public String getSortKey() {
        return this.sortKey;
    }

    public List<String> getOrgIds() {
        return this.orgIds;
    }

    public User getUser() {
        return this.user;
    }

    public Group2 getAdminFilter() {
        return this.adminFilter;
    }

    public ActionSession getSearchSettings() {
        return this.searchSettings;
    }

    /**
     * Documents are kept in the order added. The same document can be added more than once.
     */
    public void addResult(Document doc) {
        this.results.add(doc);
    }

    public List<Document> getResults() {
        return this.results;
    }

    public void setFieldSet(Set<String> fields) {
        this.includedFields = fields;
    }

    public Set<String> getFieldSet() {
        return this.includedFields;
    }

    public String getTextQuery() {
        return this.textQuery;
    }

    public void setTextQuery(String textQuery) {
        this.textQuery = textQuery;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setHighlighterSource(HighlighterFactory source) {
        this.highlighterSource = source;
    }

    public HighlighterFactory getHighlighterSource() {
        return this.highlighterSource;
    }

    public ReportLimits getSortOrder() {
        return this.sortOrder;
    }

    public void setSortOrder(ReportLimits sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * highlighterSource must already be set, because it is called without a null check whenever
     * the method goes on to build a highlighter.
     */
    public void applyHighlighter(ContextManager config) throws ParseException, IOException {
        boolean want = this.isHighlightRequested();
        ViewContext[] flags = UserSearchSupport.getPageContexts();
        String query = this.getQueryText();
        // Without a usable query text the highlighter is cleared.
        if (!want || "*".equals(query) || Strings.isNullOrEmpty(query)) {
            this.setHighlighterInstance(null);
            this.setHighlightTitle(false);
            this.setHighlightSummary(false);
            // With non-null page contexts, the method does not return here. It goes on and builds
            // a highlighter even for a blank or "*" query, while the title and summary flags stay
            // false.
            if (flags == null) {
                return;
            }
        }
        // The CJK analyzer runs over the highlight fields named in the configuration settings.
        FieldList highlightQuery = new FieldList(new CjkAnalyzer(true), IndexField.of(config.getSettings().getHighlightFields()));
        Highlighter source = this.highlighterSource.createHighlighter(query, highlightQuery);
        // SimpleFragmenter cuts the highlighted text into fragments of about 255 characters.
        source.setTextFragmenter(new SimpleFragmenter(255));
        this.setHighlighterInstance(source);
    }

}
