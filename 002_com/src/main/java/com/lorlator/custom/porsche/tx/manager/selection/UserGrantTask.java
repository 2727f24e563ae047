/*
 * Grants one key/value entry to a user name once, using the shared names list to record names
 * already handled. On a repeat it only refreshes the session. Otherwise it saves the grant,
 * refreshes the session, reindexes the user's lookup record and then adds the name to the list.
 */
package com.lorlator.custom.porsche.tx.manager.selection;

import com.google.common.collect.Maps;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexCategory;
import com.lorlator.dao.appl.user.GrantDao;
import com.lorlator.dao.appl.user.UserLookupDao;
import com.lorlator.util.task.Task;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class UserGrantTask implements Task<Void> {
	final List names;
	final String name;
	final ContextManager context;
	final Connection connection;
	final String sessionId;
	final Integer key;
	final String value;
	final GrantHandler handler;
	UserGrantTask(GrantHandler handler,List names, String name, ContextManager context, Connection connection, String sessionId, Integer key, String value) {
		this.handler = handler;
		this.names = names;
		this.name = name;
		this.context = context;
		this.connection = connection;
		this.sessionId = sessionId;
		this.key = key;
		this.value = value;
	}

	@Override
	public Void call() {


		// already processed: only refresh
		if (names.contains(name)) {
			context.getSessionManager().refresh(connection, sessionId);
			return null;
		}

		// The single key/value pair is wrapped in a map because save takes a map of entries for
		// the name.
		final Map<Integer, String> map = Maps.newHashMap();
		map.put(key, value);
		new GrantDao(connection).save(name, map);
		context.getSessionManager().refresh(connection, sessionId);
		// The name is recorded only after save, refresh and indexing have run, so if any of them
		// throws, a later call retries the whole grant.
		context.getIndexManager().index(IndexCategory.USER, connection, new UserLookupDao(connection).load(Collections.singleton(name)), true);
		names.add(name);

		return null;
	}
	
}
