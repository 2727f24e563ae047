package com.lorlator.db.params;

import com.google.common.cache.Weigher;

final class StringPairWeigher implements Weigher<String, String> {

	@Override
	public int weigh(String key, String value) {
		return 2 * key.length() + 8; // two bytes per char of the key plus a fixed overhead
	}

}
