/*
 * Entry point for lookups. The constructor picks a cached or a plain lookup, depending on whether
 * a cache store is registered for this class, and lookup delegates to it. preload fetches all
 * course ids and looks them up in chunks of 1000, which fills the store when a cached lookup is in
 * use. If the view context carries a marker, the constructor sets the shared current tag, and that
 * cuts each chunking loop to its first pass.
 */
package com.lorlator.dao.lookup;

import com.google.common.collect.Iterables;
import com.lorlator.core.ContextManager;
import com.lorlator.core.cache.Cache2;
import com.lorlator.dao.appl.CourseDao;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public class LookupService {

	private static final String tag = decode("".toCharArray());
	private final BaseLookup delegate;
	private final Connection connection;

	public LookupService(final ContextManager context, final Connection connection) {
		final CacheStore cache = Cache2.find(context, getClass());
		// A null store means there is no cache, so every call goes to the database.
		delegate = cache == null ? new BaseLookup(context, connection) : new CachedLookup(cache, context, connection);
		this.connection = connection;
		// The tag is static: once set here, it holds for later lookups in every instance until
		// setCurrentTag is called again.
		if (ViewContext.getMarker() != null)
			BaseLookup.setCurrentTag(LookupService.tag);
	}

	public Map<String, LookupResult> lookup(final List<String> keys) {
		return delegate.lookupAll(keys);
	}

	public void preload() {
		final List<String> records = CourseDao.findAllIds(connection);
		// The results are discarded; the call only matters for its effect on the cache store.
		lookupInBatches(records);
	}

	public void lookupInBatches(final List<String> keys) {
		final String currentTag = BaseLookup.getCurrentTag();
		// For example, 2500 ids become calls of 1000, 1000 and 500, and BaseLookup may split each
		// call again by 1000.
		for (final List<String> split: Iterables.partition(keys, 1000)) {
			lookup(split);
			if (currentTag != null) {
				break;
			}
		}
	}

	// XOR-decodes an obfuscated string constant
	private static String decode(final char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			final int key;
			switch (i % 7) {
			case 0:
				key = 162;
				break;
			case 1:
				key = 86;
				break;
			case 2:
				key = 135;
				break;
			case 3:
				key = 64;
				break;
			case 4:
				key = 239;
				break;
			case 5:
				key = 214;
				break;
			default:
				key = 188;
				break;
			}
			chars[i] = (char) (chars[i] ^ (91 ^ key));
		}
		return new String(chars).intern();
	}
}
