/*
 * Session loader that consults a session info source before its own connection. getSessions
 * answers from the source where it can and loads only the keys the source lacks through the parent
 * loader. It writes those loaded entries back into the source so later calls find them there.
 */
package com.lorlator.dao.session;

import com.google.common.collect.Maps;
import com.lorlator.appl.enrollment.GradeBook;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SourcedSessionCache extends SessionLoader {
	public SourcedSessionCache(SessionInfoSource delegate, Connection conn) {
		super(conn);
		source = delegate;
	}
	/** Alternate source */
	private SessionInfoSource source;
	@Override
	public Map<String, Map<String, GradeBook>> getSessions(List<String> keys) {
		Map<String, Map<String, GradeBook>> response = Maps.newHashMap();
		if (Validate.isEmpty(keys)){
			return response;
		}
		// Get all available data from cache
		response.putAll(source.getAll(keys));
		// Determine keys that need to be loaded using direct access
		keys = keys.stream().filter(k -> isMissing(response, k)).collect(Collectors.toList());
		// Fetch them directly
		Map<String, Map<String, GradeBook>> loaded = super.getSessions(keys);
		if (!loaded.isEmpty()) {
			// Cache them
			response.putAll(loaded);
			source.putAll(loaded);
		}
		return response;
	}

	private static boolean isMissing(Map<String, Map<String, GradeBook>> map, String k) {
		return !map.containsKey(k);
	}
}
