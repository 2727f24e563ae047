package com.lorlator.core.jdbc;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Task loading the name records; owner of the entry maps, keyed by the first column, that its row callbacks fill.
 */
class NameRecordTask {
	final Map<String, EntryMap> entryMaps = Maps.newHashMap();

	static Map<String, EntryMap> entryMaps(NameRecordTask task) {
		return task.entryMaps;
	}
}
