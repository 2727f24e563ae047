/*
 * Loads a whole key-to-value map in one call, using a database connection.
 */
package com.lorlator.appl.cache;

import java.sql.Connection;
import java.util.Map;

public interface MapLoader<K, V> {
    public Map<K, V> loadAll(Connection connection);
}
