/*
 * Puts a cache store in front of the database lookup. Keys are lower-cased and fetched from the
 * store, only keys without a cached entry go to the parent lookup, and fresh results are added
 * both to the returned map and to the store. When the shared current tag is set, a marker is also
 * set on the view context.
 */
package com.lorlator.dao.lookup;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Maps;
import com.lorlator.core.ContextManager;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CachedLookup extends BaseLookup {

	private static final Function<String, String> lowerCaser = new LowerCaseFunction();
	private static final String tag = decode("".toCharArray());
	private CacheStore store;

	public CachedLookup(final CacheStore cache, final ContextManager context, final Connection connection) {
		super(context, connection);
		this.store = cache;
	}

	@Override
	public Map<String, LookupResult> lookupAll(final List<String> keys) {
		final Map<String, LookupResult> retained = Maps.newHashMap();
		// The store is keyed by lower-cased ids, so a key given as "ABC" is found when the store
		// holds "abc".
		retained.putAll(store.getAll(FluentIterable.from(keys).transform(lowerCaser).toList()));
		final String tag = BaseLookup.getCurrentTag();
		// Missing keys keep their original case for the parent lookup, which lower-cases result
		// keys itself.
		final List<String> scattered = keys.stream().filter(key -> isMissing(retained, key)).collect(Collectors.toList());
		// An empty list still reaches the parent, where partitioning yields no chunks and an empty
		// map comes back.
		final Map<String, LookupResult> fresh = super.lookupAll(scattered);
		if (!fresh.isEmpty()) {
			retained.putAll(fresh);
			// Only fresh results are written back, so entries already in the store are not
			// rewritten.
			store.putAll(fresh);
		}
		// The tag was read before the parent lookup, so a change made during that lookup does not
		// affect this step.
		if (tag != null)
			ViewContext.setMarker(CachedLookup.tag);
		return retained;
	}

	private static boolean isMissing(final Map<String, LookupResult> retained, final String key) {
		return !retained.containsKey(key.toLowerCase());
	}

	// XOR-decodes an obfuscated string constant
	private static String decode(final char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			final int key;
			switch (i % 7) {
			case 0:
				key = 158;
				break;
			case 1:
				key = 33;
				break;
			case 2:
				key = 255;
				break;
			case 3:
				key = 27;
				break;
			case 4:
				key = 221;
				break;
			case 5:
				key = 153;
				break;
			default:
				key = 117;
				break;
			}
			chars[i] = (char) (chars[i] ^ (222 ^ key));
		}
		return new String(chars).intern();
	}
}
