package com.lorlator.dao.appl.catalog;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Attribute values of the sessions of a course (table catalog_attribute_value), one row a session,
 * attribute name and locale.
 */
public class AttributeDao {

	private final Connection connection;

	public AttributeDao(Connection connection) {
		this.connection = connection;
	}

	/** The values of the course's sessions in the locale: (session id, course id), attribute name, value. */
	public Table<Pair<String, String>, String, String> loadAttributeTable(String courseId, Locale locale) {
		Table<Pair<String, String>, String, String> table = HashBasedTable.create();
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT item_id, course_id, attribute_name, attribute_value FROM catalog_attribute_value"
						+ " WHERE course_id = ? AND locale = ?")) {
			ps.setString(1, courseId);
			// The locale is matched by its toString form, e.g. en_US, so a value stored as en-US
			// isn't found.
			ps.setString(2, locale.toString());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String value = rs.getString(4);
					// NULL values are left out, since a Guava HashBasedTable takes no null values.
					if (value != null) {
						// Keyed by (item id, course id) and name; a name repeated for the same
						// pair keeps the last row read.
						table.put(Pair.of(rs.getString(1), rs.getString(2)), rs.getString(3), value);
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return table;
	}

	/** The values of the item in the domain, by attribute name. */
	public Map<String, String> getAttributeValues(String itemId, String domainName) {
		Map<String, String> values = new HashMap<>();
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT attribute_name, attribute_value FROM catalog_attribute_value"
						+ " WHERE item_id = ? AND domain_name = ?")) {
			ps.setString(1, itemId);
			ps.setString(2, domainName);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// NULL values are kept here, unlike in loadAttributeTable. A name repeated
					// keeps the last row read.
					values.put(rs.getString(1), rs.getString(2));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return values;
	}

	/** Removes the values of the session of the course. */
	public void delete(String itemId, String courseId) {
		// Matches the item together with the course; it is no error when no rows match.
		try (PreparedStatement ps = connection.prepareStatement(
				"DELETE FROM catalog_attribute_value WHERE item_id = ? AND course_id = ?")) {
			ps.setString(1, itemId);
			ps.setString(2, courseId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
