/*
 * Writes and reads id order sets by name and version. insert creates the set's row, saveItem
 * writes one item with its order at a 1-based position, and load reads the items back in position
 * order into an IdOrderSet. Saving where the table's key already holds a row replaces that row's
 * id, order and signature. Every SQLException is rethrown as a RuntimeException.
 */
package com.lorlator.appl.assessment;

import com.lorlator.appl.esignature.SignatureContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores an {@link IdOrderSet}: a named, versioned list of ids, each with its order, kept by
 * 1-based position.
 */
public class IdOrderSetDao {

	/**
	 * With INSERT IGNORE, a duplicate key is skipped instead of raising an error, so inserting a
	 * set that already exists leaves it as it is.
	 */
	private static final String INSERT_SET_SQL =
		"INSERT IGNORE INTO id_order_set (set_name, set_version) VALUES (?, ?)";

	/**
	 * On a duplicate key the existing row is updated in place with the new item id, order and
	 * signature instead of failing.
	 */
	private static final String SAVE_ITEM_SQL =
		"INSERT INTO id_order_set_item (set_name, set_version, position, item_id, item_order, last_updated_by, last_updated_date)"
		+ " VALUES (?, ?, ?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE item_id = VALUES(item_id), item_order = VALUES(item_order),"
		+ " last_updated_by = VALUES(last_updated_by), last_updated_date = VALUES(last_updated_date)";

	private static final String LOAD_SQL =
		"SELECT item_id, item_order FROM id_order_set_item WHERE set_name = ? AND set_version = ? ORDER BY position";

	public void insert(Connection con, String name, int version) {
		try (PreparedStatement ps = con.prepareStatement(INSERT_SET_SQL)) {
			ps.setString(1, name);
			ps.setInt(2, version);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public void saveItem(Connection con, Integer id, Integer order, int position, String name, int version,
			SignatureContext context) {
		try (PreparedStatement ps = con.prepareStatement(SAVE_ITEM_SQL)) {
			ps.setString(1, name);
			ps.setInt(2, version);
			ps.setInt(3, position);
			ps.setObject(4, id);
			ps.setObject(5, order);
			// Without a signature context, both audit columns are written as null.
			ps.setString(6, context == null ? null : context.getLastUpdatedByUid());
			ps.setTimestamp(7, context == null ? null : context.getLastUpdatedDate());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public IdOrderSet load(Connection con, String name, int version) {
		List<Integer> ids = new ArrayList<Integer>();
		List<Integer> orders = new ArrayList<Integer>();
		try (PreparedStatement ps = con.prepareStatement(LOAD_SQL)) {
			ps.setString(1, name);
			ps.setInt(2, version);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// getInt gives 0 for a NULL column, so a missing id or order loads as 0. Both
					// lists grow together, so the i-th id and the i-th order come from the same
					// row.
					ids.add(rs.getInt(1));
					orders.add(rs.getInt(2));
				}
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		// A set with no rows still comes back, with empty lists rather than null.
		IdOrderSet set = new IdOrderSet(name, version);
		set.setIds(ids);
		set.setOrders(orders);
		return set;
	}
}
