/*
 * Turns a key into a user id. A blank key gives null without touching the connection. Otherwise
 * the lower-cased key is searched through UserAccessResolver, and UserLookupDao picks the id from
 * the matching entries.
 */
package com.lorlator.appl.user;

import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.users.UserLookupDao;

import java.sql.Connection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UserNameResolver implements UserNameLookup
{
	public UserNameResolver(){}

	@Override
	public String resolve(Connection connection, String key, ContextManager contextManager)
	{
		// The short form never asks the search to throw.
		return resolve(connection, key, contextManager, false);
	}

	@Override
	public String resolve(Connection connection, String key, ContextManager contextManager,
						boolean throwR)
	{
		if(StringUtils.isBlank(key)) return null;
		// String.toLowerCase() uses the default locale; the third argument to findUsers is always
		// false here.
		List<UserEntry> list = new UserAccessResolver(contextManager, connection).findUsers(key.toLowerCase(), throwR, false);
		return new UserLookupDao(connection).getUserId(list);
	
	}
}
