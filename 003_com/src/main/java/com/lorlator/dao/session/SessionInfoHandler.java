/*
 * Adapts an existing string-keyed cache of session GradeBook maps into a session info source by
 * delegation. Loading fetches nothing and only records itself under the SessionCache class key.
 */
package com.lorlator.dao.session;

import com.lorlator.appl.enrollment.GradeBook;
import com.lorlator.core.cache.Cache;
import com.lorlator.core.cache.DelegatingCache;
import com.lorlator.core.cache.StringCache;

import java.sql.Connection;
import java.util.Map;

public class SessionInfoHandler extends DelegatingCache<Map<String, GradeBook>> implements SessionInfoSource {
	public SessionInfoHandler(StringCache<Map<String, GradeBook>> delegate) { super(delegate); }

	@Override
	public void load(Connection conn, Map<Class<?>, Cache<?, ?>> knownCaches) {
		knownCaches.put(SessionCache.class, this);
	}
}
