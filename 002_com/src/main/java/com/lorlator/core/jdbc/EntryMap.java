/*
 * Wraps a single string-to-string map that each instance starts empty.
 */
package com.lorlator.core.jdbc;

import com.google.common.collect.Maps;

import java.util.Map;

class EntryMap {
	Map<String, String> entries;

	EntryMap() {
		entries = Maps.newHashMap();
	}
}
