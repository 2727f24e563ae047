/*
 * Runs text searches for one user through a search backend. The backend, connection, context,
 * permission checker, user and result limit are fixed at construction. search has the engine plan
 * an SQL object, then fetches QueryKey results through a mapper built from the context, connection
 * and the user's group. lookup skips planning and has the engine find item records directly.
 */
package com.lorlator.appl.reminder;

import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.search.ResultMapper;
import com.lorlator.dao.competency.SearchRequest;
import com.lorlator.db.SQLObject;
import com.lorlator.reminder.mail.ItemRecord;

import java.sql.Connection;
import java.util.List;

public class SearchService
{

	private final SearchBackend service;
	/**
	 * Neither method closes this connection, so its lifetime stays with whoever passed it in.
	 */
	private final Connection connection;
	private final PermissionChecker permissions;
	private final User user;
	private final int limit;
	private final ContextManager context;

	public SearchService (final SearchBackend service, final Connection connection, final ContextManager context, final PermissionChecker permissions,
			final User user, final int limit)
	{
		super ();
		this.service = service;
		this.connection = connection;
		this.permissions = permissions;
		this.user = user;
		this.limit = limit;
		this.context = context;
	}

	public List<QueryKey> search (final String text)
	{
		// The same text fills both text arguments of the request. The user must be non-null, since
		// its id is read on each call.
		final SearchRequest req = new SearchRequest (true, text, text);
		final SQLObject sql = service.getEngine ().plan (connection, req, permissions, limit, user.getId ());
		return service.fetch (new ResultMapper (context, connection, user.getGroup ()), sql);
	}
	
	public List<ItemRecord> lookup (final String text)
	{
		final SearchRequest req = new SearchRequest (true, text, text);
		return service.getEngine ().find (connection, req, permissions, limit, user.getId ());
	}

}
