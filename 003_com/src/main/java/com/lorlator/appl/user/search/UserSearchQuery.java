package com.lorlator.appl.user.search;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.appl.cache.ViewSettings;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.appl.matching.Catalog;
import com.lorlator.appl.search.FieldList;
import com.lorlator.appl.search.core.SearchQuery;
import com.lorlator.appl.search.highlight.HighlighterFactory;
import com.lorlator.appl.sharing.SharingContext;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserStatus;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.core.index.a.TextAnalyzer;
import com.lorlator.core.index.fields2.IndexField;
import com.lorlator.core.index.fields2.IndexMode;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.util.Pair;
import com.lorlator.view.component.table.ColumnSorting;
import com.lorlator.view.sorting.SortKey;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.SimpleFragmenter;

public class UserSearchQuery extends SearchQuery<PatchStep>
{
	/**
	 The default set of user states applied to a query
	 */
	public static final Set<UserStatus> EXCLUDED_STATES = ImmutableSet.of(UserStatus.ACCOUNT_CLOSED,
	                                                                     UserStatus.LOGICALLY_DELETED,
	                                                                     UserStatus.USER_MIGRATED);

	/**
	 The name of the User that requested the query
	 */
	private String userName;

	/**
	 The key of the User that requested the query
	 */
	private String userKey;

	/**
	 The expanded flag of the User who requested the query
	 */
	private boolean expanded;

	/**
	 True if the query is marked complete, false otherwise.
	 */
	private boolean complete;
	
	/**
	 The list of fields to select
	 */
	private List<String> selectedFields;
	
	/**
	 The access checker for the requesting User.
	 */
	private AccessChecker results;

	/**
	 A set of tags that must not apply to a search result item in order for
	 it to be included as a search result.
	 */
	private Set<String> excludedTags;

	/**
	 A set of tags that must apply to a search result item in order for it
	 to be included as a search result.
	 */
	private Set<String> requiredTags;

	/**
	 The filter groups limiting the search, or null when none are given.
	 */
	private List<String> filterGroups;

	/**
	 The ID of the User that is the target of the query.
	 */
	private final String baseId;
	
	/**
	 The list of User IDs from which search results are allowed.
	 */
	private List<String> sourceIds = Lists.newArrayList();
	
	/**
	 The list of User IDs from which search results are prohibited.
	 */
	private List<String> excludedIds = Lists.newArrayList();

	/**
	 The set of User IDs shared with the requesting User, created on first use.
	 */
	private Set<String> sharedIds = null;

	/**
	 The user states applied to the search
	 */
	private Set<UserStatus> states = EXCLUDED_STATES;

	/**
	 The index mode to be searched.
	 */
	private IndexMode indexType;

	/**
	 The search text of the query.
	 */
	private String searchText;

	/**
	 A list of fields for which search is to be performed.
	 */
	private List<Pair<IndexField, Object>> fields = Lists.newArrayList();
	
	/**
	 A list of fields kept apart from the main query fields.
	 */
	private final List<Pair<IndexField, Object>> storedFields = Lists.newArrayList();

	/**
	 Set to true if the queried fields are limited to active ones
	 */
	private boolean active = false;
	
	/**
	 Set to true if the queried fields are limited to those that are visible.
	 */
	private boolean visible = false;
	
	/**
	 Set to true if the queried data can include deleted records.
	 */
	private boolean deletedIncluded = false;
	
	/**
	 Set to true if the query only returns results matching the query exactly.
	 */
	private boolean exact = false;

	/**
	 Control for whether the result set will be sorted or not.
	 */
	private boolean sorted = false;

	/**
	 The sort key and column sorting of the query.
	 */
	private final Pair<SortKey, ColumnSorting> columnSorting;

	/**
	 The index of the field by which to sort the search results.
	 */
	private final int sortIndex;

	/**
	 The name of the field by which to sort the search results.
	 */
	private String sortField;

	/**
	 A summary of the search request.
	 */
	private String queryText;

	/**
	 Contains a list of query hits
	 */
	private List<QueryClause> hits = Lists.newArrayList();

	/**
	 The view settings of the current application context.
	 */
	private final ViewSettings view;

	/**
	 The matching catalog given for the query
	 */
	private final Catalog options;

	/**
	 The requestor who initiated the search
	 */
	private final User user;

	/**
	 The sharing context for the query
	 */
	private final SharingContext searchContext;

	/**
	 Tags to apply to the search
	 */
	private Set<String> facetTags;

	/**
	 True if the query is ready to be executed, false otherwise
	 */
	private boolean ready = false;

	/**
	 Optional highlighter factory used for the search query.
	 */
	private HighlighterFactory highlighterFactory;

	/**
	 The direction that the search is to be sorted on
	 */
	private SortDirection sortDirection = SortDirection.MINUS;

	/**
	 Creates a query for the given index mode without a requesting user.
	 
	 @param indexType the index mode to use
	 */
	private UserSearchQuery(IndexMode indexType)
	{
		this.user = null;
		this.indexType = indexType;
		this.options = null;
		this.searchContext = null;
		baseId = null;
		complete = true;

		this.active = true;
		this.visible = true;
		sortIndex = 0;
		columnSorting = Pair.of(SortKey.INDEX_ORDER, null);
		setMaxResults(0);
		setOffset(0);

		ContextManager context = ContextManager.current();
		view = context == null ? null : context.getViewSettings();
	}
	
	/**
	 Prepare a new UserSearchQuery for the given index mode without a
	 requesting user.
	 
	 @param indexType the index mode to use
	 @return a new UserSearchQuery instance marked complete
	 */
	public static UserSearchQuery create(IndexMode indexType)
	{
		return new UserSearchQuery(indexType);
	}

	/**
	 Creates a query on behalf of the given user.
	 
	 @param id the search string
	 @param live the live flag passed on to the base query
	 @param user the requesting user
	 @param first the first result
	 @param max the maximum number of results
	 @param matchingOptions the matching catalog to use
	 @param searchContext the sharing context of the user, may be null
	 @param indexType the index mode to use
	 @param columnSorting the field and direction to sort on
	 @param filterGroups any filter groups that are in use to limit the search
	 */
	public UserSearchQuery(String id, boolean live, User user, int first, int max, Catalog matchingOptions,
			SharingContext searchContext, IndexMode indexType, Pair<SortKey, ColumnSorting>
			columnSorting, List<String> filterGroups)
	{
		super(id, null);
		
		// The user that the search was requested on behalf of
		this.user = user;
		
		// The matching options given with the search query
		this.options = matchingOptions;
		
		// The sharing context, if any
		this.searchContext = searchContext;
		
		// Data based on User parameters
		userName = user.getName();
		userKey = user.getKey();
		expanded = user.isExpanded();

		// Limit the search count to the specified limits
		int theLimit = UserRecord.getSearchLimit();
		setRange(first, max);
		setMaxResults(max);
		complete = false;
		
		// The identifier of the user represented by this object
		results = matchingOptions.getAccessChecker(userKey);
		baseId = user.getId();
		sourceIds.add(baseId);
		
		// Add any shared IDs returned from the sharing context
		addSharedIds(searchContext == null ? null : searchContext.getSharedIds(IndexType.USER));
		
		// The index mode to search
		this.indexType = indexType;
		
		// Sorting as provided by the caller
		this.columnSorting = columnSorting;
		ContextManager cx = ContextManager.current();
		sortIndex = user.getSortIndex(cx);
		view = cx.getViewSettings();
		
		// Set the sort field
		if (user.getPreferences().getSortColumnCount() > 0)
		{
			sortField = user.getSortColumn(cx).getName();
			if (theLimit == 0)
			{
				sortField = null;
			}
		}
		else
		{
			sortField = null;
		}
		setLive(live);
		
		// Set any incoming filter groups
		this.filterGroups = filterGroups == null || filterGroups.isEmpty() ? null : filterGroups;
	}

	/**
	 Returns the view settings.
	 
	 @return the view settings, or null
	 */
	public ViewSettings getView()
	{
		return view;
	}
	
	/**
	 Return the name of the User.
	 
	 @return a user name
	 */
	public String getUserName()
	{
		return userName;
	}

	/**
	 Return the key of the User.
	 
	 @return a user identifier value
	 */
	public String getUserKey()
	{
		return userKey;
	}

	/**
	 Return true if the user is expanded, false otherwise.
	 
	 @return the expanded flag of the User who requested the query
	 */
	public boolean isExpanded()
	{
		return expanded;
	}

	/**
	 Returns true if the query is marked complete, false otherwise.
	 
	 @return the complete flag
	 */
	public boolean isComplete()
	{
		return complete;
	}

	/**
	 Marks the query as complete or not.
	 
	 @param isComplete the complete flag
	 */
	public void setComplete(boolean isComplete)
	{
		this.complete = isComplete;
	}

	/**
	 Returns the list of fields selected for the request.
	 
	 @return the selected field names
	 */
	public List<String> getSelectedFields()
	{
		return selectedFields;
	}

	/**
	 Updates the list of selected fields.
	 
	 @param selectedFields the selected field names
	 */
	public void setSelectedFields(List<String> selectedFields)
	{
		this.selectedFields = selectedFields;
	}

	/**
	 The access checker for the requesting User.
	 */
	public AccessChecker getResults()
	{
		return results;
	}

	/**
	 Retrieve the set of tags that are to be excluded from the search results.
	 
	 @return the excluded tags
	 */
	public Set<String> getFacetTags()
	{
		return excludedTags;
	}

	/**
	 Apply a set of tags that must not apply in order for an item to be included
	 in the search results.
	 
	 @param excludedTags the excluded tags
	 */
	public void setExcludedTags(Set<String> excludedTags)
	{
		this.excludedTags = excludedTags;
	}

	/**
	 Retrieve the set of tags that must apply in order for an item to be included
	 in the search results.
	 
	 @return a set of tags to include
	 */
	public Set<String> getExcludedTags()
	{
		return requiredTags;
	}

	/**
	 Set the set of tags that must apply in order for an item to be included
	 in the search results.
	 
	 @param requiredTags a set of tags to include
	 */
	public void setRequiredTags(Set<String> requiredTags)
	{
		this.requiredTags = requiredTags;
	}

	/**
	 Return the list of User IDs from which search results are allowed.
	 
	 @return a list of User identifiers
	 */
	public List<String> getSourceIds()
	{
		return sourceIds;
	}
	
	/**
	 Add additional User IDs from which search results will be allowed.
	 
	 @param sourceIds a list of User identifiers
	 */
	public void addSourceIds(List<String> sourceIds)
	{
		this.sourceIds.addAll(sourceIds);
	}
	
	/**
	 Return the list of User IDs from which search results are prohibited.
	 
	 @return a list of User identifiers
	 */
	public List<String> getExcludedIds()
	{
		return excludedIds;
	}
	
	/**
	 Add additional User IDs from which search results will be prohibited.
	 
	 @param excludedIds a list of User identifiers
	 */
	public void addExcludedIds(List<String> excludedIds)
	{
		this.excludedIds.addAll(excludedIds);
	}
	
	/**
	 Return the set of shared User IDs.
	 
	 @return a set of User identifiers, or null if none were added
	 */
	public Set<String> getSharedIds()
	{
		return sharedIds;
	}
	
	/**
	 Add additional shared User IDs.
	 
	 @param sharedIds a collection of User identifiers, may be null
	 */
	public void addSharedIds(Collection<String> sharedIds)
	{
		// Lazily create the set of shared Users
		if (this.sharedIds == null)
		{
			this.sharedIds = Sets.newHashSet();
		}
		
		// Add the IDs
		if (sharedIds != null)
		{
			this.sharedIds.addAll(sharedIds);
		}
	}
	
	/**
	 Return the ID of the User on whose behalf the request is being made.
	 
	 @return a User identifier
	 */
	public String getBaseId()
	{
		return baseId;
	}
	
	/**
	 Set the user states of the search.
	 
	 @param states the state(s) to apply to the search
	 */
	public void setStates(Set<UserStatus> states)
	{
		this.states = states;
	}
	
	/**
	 Return the user states of the search.
	 
	 @return the states applied to the search
	 */
	public Set<UserStatus> getStates()
	{
		return states;
	}

	/**
	 Returns the index mode to be searched.
	 
	 @return an index mode
	 */
	public IndexMode getIndexType()
	{
		return indexType;
	}
	
	/**
	 Returns the search text for the query.
	 
	 @return the search text
	 */
	@Override
	public String getSearchText()
	{
		return this.searchText;
	}

	/**
	 Updates the search text for the query.
	 
	 @param query the search text
	 */
	@Override
	public void setSearchText(String query)
	{
		this.searchText = query;
	}

	/**
	 Add an IndexField with a value to the list of query fields.
	 
	 @param field the IndexField to query
	 @param value the value for the query field
	 */
	public void addField(IndexField field, Object value)
	{
		fields.add(new Pair<>(field, value));
	}
	
	/**
	 Get the current list of IndexFields being queried.
	 
	 @return a list of IndexField instances, allowing duplicates
	 */
	public List<Pair<IndexField, Object>> getFields()
	{
		return fields;
	}

	/**
	 Add an IndexField with a value to the stored field list, or to the query
	 fields.
	 
	 @param field the IndexField to query
	 @param value the value for the query field
	 @param onlyStored true if the field should go to the stored field list
	 */
	public void addStoredField(IndexField field, Object value, boolean onlyStored)
	{
		int defaultLimit = UserRecord.getDefaultLimit();
		if (onlyStored)
		{
			storedFields.add(new Pair<>(field, value));
			if (defaultLimit == 0)
			{
				return;
			}
		}
		addField(field, value);
	}

	/**
	 Clears the list of IndexFields being queried.
	 */
	public void clearFields()
	{
		fields = Lists.newArrayList();
	}

	/**
	 Get the list of stored IndexFields.
	 
	 @return a list of IndexField instances, allowing duplicates
	 */
	public List<Pair<IndexField, Object>> getStoredFields()
	{
		return storedFields;
	}

	/**
	 Return true if the query should only include active fields, false otherwise.
	 
	 @return the active flag
	 */
	public boolean isActive()
	{
		return active;
	}

	/**
	 Tells the search to query for only active fields.

	 @param active the active flag
	 */
	public void setActive(boolean active)
	{
		this.active = active;
	}
	
	/**
	 Returns true if the query should only include visible fields, false otherwise.
	 
	 @return the visible flag
	 */
	public boolean isVisible()
	{
		return visible;
	}

	/**
	 Tells the search to query for only visible fields.

	 @param visible the visible flag
	 */
	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	/**
	 Return true if the query includes deleted records, false otherwise.
	 
	 @return the deleted flag
	 */
	public boolean isDeletedIncluded()
	{
		return deletedIncluded;
	}

	/**
	 Sets whether deleted records are included. When true the states are set
	 to LOGICALLY_DELETED and USER_MIGRATED.
	 
	 @param deleted true if the query should include deleted records
	 */
	public void setDeletedIncluded(boolean deleted)
	{
		if (deleted)
		{
			setStates(Sets.newHashSet(UserStatus.LOGICALLY_DELETED, UserStatus.USER_MIGRATED));
		}
		this.deletedIncluded = deleted;
	}

	/**
	 Returns true if the query only returns results matching the query exactly.
	 */
	public boolean isExact()
	{
		return exact;
	}

	/**
	 Sets whether the query only returns results matching the query exactly.
	 
	 @param exact the exact flag
	 */
	public void setExact(boolean exact)
	{
		this.exact = exact;
	}

	/**
	 Return whether the search results need to be sorted or not.
	 
	 @return true if the search results need to be sorted, and false otherwise
	 */
	public boolean isSorted()
	{
		return sorted;
	}

	/**
	 Controls whether the result set will be sorted or not.
	 
	 @param sorted true if the results are to be sorted, and false otherwise
	 */
	public void setSorted(boolean sorted)
	{
		this.sorted = sorted;
	}

	/**
	 Return the sort key and column sorting of the query.
	 
	 @return the sort key and column sorting
	 */
	@Override
	public Pair<SortKey, ColumnSorting> getColumnSorting()
	{
		return columnSorting;
	}

	/**
	 Returns the index number of the field used to sort the query.
	 
	 @return the index of the sort field
	 */
	public int getSortIndex()
	{
		return sortIndex;
	}

	/**
	 Returns the name of the field used to sort the query.
	 
	 @return the name of the sort field
	 */
	public String getSortField()
	{
		return sortField;
	}

	/**
	 Returns the list of filter groups that are in play for the search, which
	 can be null if no filters are applied.
	 
	 @return the filter groups
	 */
	public List<String> getFilterGroups()
	{
		return filterGroups;
	}

	/**
	 Return the requesting user, which is null for queries made without one.
	 */
	public User getUser()
	{
		return user;
	}

	/**
	 Retrieves the matching catalog of the query.
	 
	 @return the matching catalog
	 */
	public Catalog getOptions()
	{
		return options;
	}

	/**
	 Return the sharing context for the search if it was set, or null otherwise.
	 
	 @return a SharingContext instance or null
	 */
	public SharingContext getSearchContext()
	{
		return searchContext;
	}

	/**
	 Add a hit to the list of query hits.
	 
	 @param hit a query hit to include in the list
	 */
	public void addHit(QueryClause hit)
	{
		hits.add(hit);
	}

	/**
	 Get the list of query hits.
	 
	 @return the list of query hits
	 */
	public List<QueryClause> getHits()
	{
		return hits;
	}

	/**
	 Retrieve the facet tags of the search.
	 
	 @return the facet tags
	 */
	public Set<String> getFacetTags2()
	{
		return facetTags;
	}

	/**
	 Set the facet tags of the search.
	 
	 @param facetTags the facet tags
	 */
	public void setFacetTags(Set<String> facetTags)
	{
		this.facetTags = facetTags;
	}

	/**
	 Return a summary of the search query to display to the user.
	 
	 @return a summary of the search query
	 */
	public String getDisplayQuery()
	{
		return queryText;
	}

	/**
	 Set a summary of the search query to display to the user.
	 
	 @param queryText a summary of the search query
	 */
	public void setDisplayQuery(String queryText)
	{
		this.queryText = queryText;
	}

	/**
	 Returns true if the query is ready to be executed, false otherwise
	 */
	public boolean isReady()
	{
		return ready;
	}

	/**
	 Set to true to signal that the query parameters are ready to be used,
	 and false otherwise.
	 */
	public void setReady(boolean ready)
	{
		this.ready = ready;
	}

	/**
	 Return the highlighter factory instance, or null otherwise.
	 */
	public HighlighterFactory getHighlighterFactory()
	{
		return highlighterFactory;
	}

	/**
	 Updates the factory used to create the highlighter instance.
	 */
	public void setHighlighterFactory(HighlighterFactory highlighterFactory)
	{
		this.highlighterFactory = highlighterFactory;
	}

	/**
	 Return the direction that the query is to be sorted on.
	 */
	public SortDirection getSortDirection()
	{
		return sortDirection;
	}

	/**
	 Set the direction that the query is to be sorted on.
	 */
	public void setSortDirection(SortDirection sortOrder)
	{
		sortDirection = sortOrder;
	}

	/**
	 Create and apply a new highlighter with the given context, or clear the
	 highlighter when there is no query text to highlight.
	 */
	public void applyHighlighter(ContextManager cx) throws ParseException, IOException
	{
		boolean filterNeeded = isHighlighting();
		int defaultLimit = UserRecord.getDefaultLimit();

		String queryText = getSearchText();

		boolean summarized = false;
		try
		{
			if (filterNeeded && !"*".equals(queryText))
			{
				// Only non-empty query text gets a highlighter
				if (!Strings.isNullOrEmpty(queryText))
				{
					summarized = true;
				}
			}

			if (!summarized)
			{
				setHighlighterInstance(null);
				setSummarize(false);
				setHighlight(false);
				if (defaultLimit == 0)
				{
					return;
				}
			}

			FieldList fieldList = new FieldList(new TextAnalyzer(true),
			                                    IndexField.resolve(cx.getSearchConfig().getHighlightFields()));
			Highlighter highlighter = highlighterFactory.create(queryText, fieldList);
			highlighter.setTextFragmenter(new SimpleFragmenter(255));

			setHighlighterInstance(highlighter);
		}
		catch (ParseException e)
		{
			throw wrapException(e);
		}
	}

	private static ParseException wrapException(ParseException e)
	{
		return e;
	}
}
