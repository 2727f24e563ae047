/*
 * Lists the assessment items of one group from assessment_group_items, through a static lookup on
 * a connection the caller owns; the private constructor keeps the class from being instantiated.
 */
package com.lorlator.dao.catalog.group;

import com.lorlator.appl.catalog.group.CatalogGroupItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the assessments of a group (table assessment_group_items).
 */
public final class CatalogGroupItemDao {

	private CatalogGroupItemDao() {
	}

	/** The assessments of the group, in their order. */
	public static List<CatalogGroupItem> findByGroup(Connection connection, String groupKey) {
		final List<CatalogGroupItem> items = new ArrayList<CatalogGroupItem>();
		// Items come by sequence, with item_id breaking ties. An unknown group key yields an empty
		// list, and an SQLException is rethrown wrapped in an IllegalStateException.
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT item_id FROM assessment_group_items WHERE group_key = ? ORDER BY sequence, item_id")) {
			ps.setString(1, groupKey);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					items.add(new CatalogGroupItem(rs.getString(1)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return items;
	}
}
