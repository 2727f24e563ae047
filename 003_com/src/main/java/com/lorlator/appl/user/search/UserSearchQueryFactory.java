/*
 * Builds the UserSearchQuery for the user search screen from the current request. createQuery
 * takes the requesting user, the app context's catalog and sharing context, and the ids of the
 * ADMIN_ORGS objects the permissions expose, and passes them to the query constructor; isCacheable
 * keeps these queries out of any cache.
 */
package com.lorlator.appl.user.search;

import com.lorlator.appl.search.base.SearchProcessor;
import com.lorlator.appl.search.core.SearchQuery2;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.fields2.IndexMode;
import com.lorlator.objects.ObjectType;
import com.lorlator.view.sorting.SortKey;

import java.util.List;

public class UserSearchQueryFactory extends SearchQuery2<PatchStep>
{
	public UserSearchQueryFactory(PatchStep view, UserSearchModel viewModel,
			List<SearchProcessor<PatchStep>> processors)
	{
		super(view, viewModel, processors, null);
	}
	
	@Override
	public UserSearchQuery createQuery()
	{
		ContextManager userContext = requestContext.getAppContext();
		boolean isActive = false;
		// A null or empty list becomes null inside the query, so no filter groups then apply.
		List<String> filterGroups = requestContext.getPermissions().getObjectIds(ObjectType.ADMIN_ORGS);
		return new UserSearchQuery(getSearchString(), isActive, requestContext.getUser(), 1, Integer.MAX_VALUE,
		                           userContext.getCatalog(), userContext.getSharingContext(), IndexMode.GENERAL,
		                           SortKey.getDefault(), filterGroups);
	}

	/**
	 User queries are not cacheable.
	 */
	@Override
	public boolean isCacheable()
	{
		return false;
	}
}
