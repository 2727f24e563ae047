package com.lorlator.appl.cache2;

import java.sql.Connection;
import java.util.Map;

public interface MapLoader<K, V> {
	/**
	 * Loads a Map of data.
	 */
    public Map<K, V> loadAll(Connection db);
}
