package com.lorlator.core.index.module;

import com.lorlator.appl.user.User;
import com.lorlator.core.UserGroupFilter;

/**
 * Sets up a learning object search request: whose view it searches with, the page it reads and
 * what the search is made for.
 */
public class LearningObjectSearchRequestBuilder
{
	private final LearningObjectSearchRequest request;
	/**
	 * Pages count from 1.
	 */
	private int page = 1;
	/**
	 * 0 means no limit.
	 */
	private int pageSize;
	private UserGroupFilter userGroups;

	public LearningObjectSearchRequestBuilder(LearningObjectSearchRequest request)
	{
		this.request = request;
	}

	/** Searches every learning object, with no user's restriction. */
	public LearningObjectSearchRequestBuilder applyInternalScope()
	{
		// Clears both the user and the groups, so an earlier learner scope does not carry over.
		request.setUserId(null);
		this.userGroups = null;
		return this;
	}

	/** Searches what the learner may see: the learning objects of the learner's user groups. */
	public LearningObjectSearchRequestBuilder applyLearnerScope(UserGroupFilter groups, User user)
	{
		// A null user leaves the search without a user id.
		request.setUserId(user == null ? null : user.getId());
		this.userGroups = groups;
		return this;
	}

	/** The page to read (from 1) and its size; 0 for no limit. */
	public LearningObjectSearchRequestBuilder paginate(int page, int pageSize)
	{
		// Neither value is checked. Both are kept on the builder, not on the request.
		this.page = page;
		this.pageSize = pageSize;
		return this;
	}

	public LearningObjectSearchRequestBuilder setUsage(SearchType usage)
	{
		request.setUsage(usage);
		return this;
	}

	public int getPage()
	{
		return page;
	}

	public int getPageSize()
	{
		return pageSize;
	}

	/** the user groups a learner's search is restricted to; null for no restriction */
	public UserGroupFilter getUserGroups()
	{
		return userGroups;
	}

	/**
	 * The same request object given to the constructor, changed in place.
	 */
	public LearningObjectSearchRequest build()
	{
		return request;
	}
}
