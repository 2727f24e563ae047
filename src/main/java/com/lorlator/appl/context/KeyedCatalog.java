package com.lorlator.appl.context;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.sql.DataSource;

/**
 * A list of the application's named records (categories, subjects, catalogs), by key, in the order read.
 */
public final class KeyedCatalog<K, V> {

	private final Map<K, V> entries;

	public KeyedCatalog(Map<K, V> entries) {
		// The map is copied and then wrapped: later changes to the given map don't show, callers
		// can't change it, and the order is kept.
		this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
	}

	/** The names (values), in order. */
	public Collection<V> items() {
		return entries.values();
	}

	/** The names by key, in order. */
	public Map<K, V> asMap() {
		return entries;
	}

	/**
	 * The keys and names the given query selects (its first and second columns), read over a connection of the
	 * data source.
	 */
	public static KeyedCatalog<String, String> read(DataSource dataSource, String sql) {
		Map<String, String> read = new LinkedHashMap<>();
		// The connection is closed once reading ends, so the catalog does not depend on it.
		try (Connection connection = dataSource.getConnection();
				PreparedStatement ps = connection.prepareStatement(sql);
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				// A key read twice keeps its first place and takes the later name.
				read.put(rs.getString(1), rs.getString(2));
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The catalog can't be read", e);
		}
		return new KeyedCatalog<>(read);
	}
}
