/*
 * Store-backed cache of per-session GradeBook maps that also serves as a session info source.
 * Loading records it under the SessionCache class key. When autoLoad is false, loading also fills
 * it with every session. It then registers for learning object changes, and each such change
 * empties the cache.
 */
package com.lorlator.dao.session;

import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.cache.CacheFactory;
import com.lorlator.appl.enrollment.GradeBook;
import com.lorlator.core.ContextManager;
import com.lorlator.core.cache.Cache;
import com.lorlator.core.cache.StoreCache;

import java.sql.Connection;
import java.util.Map;

public class SessionInfoCache extends StoreCache<Map<String, GradeBook>> implements SessionInfoSource {
	private final boolean autoLoad;

	public SessionInfoCache(ContextManager ac, CacheFactory spec, int max, int expireAfterWrite, boolean weak, boolean alwaysLoad) {
		super(ac, spec, max, expireAfterWrite, weak, CacheConfig.PROGRAM_SESSION_BASIC_INFO);
		autoLoad = alwaysLoad;
	}

	@Override
	public void load(Connection conn, Map<Class<?>, Cache<?, ?>> knownCaches) {
		// Placed before the enabled check, so the entry is recorded even when the cache is
		// disabled.
		knownCaches.put(SessionCache.class, this);
		if (!isEnabled())
			return;
		if (!autoLoad) {
			// Eagerly populate the cache with all sessions
			this.putAll(new SessionLoader(conn).loadAll());
		}
		register(CacheConfig.LEARNING_OBJECT);
	}

	@Override
	public void onChange(CacheConfig cause, Object key, Object value) {
		int guard = SessionCache.getGuard();
		switch (cause) {
		case LEARNING_OBJECT:
			// Any learning object change drops every cached session, whatever key the change
			// carries.
			clear();
			if (guard != 0)
				break;
			return;
		default:
			break;
		}
		super.onChange(cause, key, value);
	}
}
