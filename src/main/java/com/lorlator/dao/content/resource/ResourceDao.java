package com.lorlator.dao.content.resource;

import com.lorlator.appl.af.resource.Resource2;
import com.lorlator.appl.resourcedata.ResourceItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Writes resources (and the resource items of the resource data) to the resources table, keyed by code.
 */
public class ResourceDao {

	/**
	 * Parameter 1 is the code, 2 to 13 come from setValues, and 14 is the insertion time.
	 */
	private static final String INSERT = "INSERT INTO resources (code, name, label, description, type, parent_id, parent_name, "
			+ "position, path, url, width, height, content, inserted_at) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	/**
	 * Parameters 1 to 12 come from setValues, 13 is the update time and 14 the code; a null time
	 * keeps the stored updated_at.
	 */
	private static final String UPDATE = "UPDATE resources SET name = ?, label = ?, description = ?, type = ?, parent_id = ?, "
			+ "parent_name = ?, position = ?, path = ?, url = ?, width = ?, height = ?, content = ?, "
			+ "updated_at = COALESCE(?, updated_at) WHERE code = ?";
	/**
	 * Parameter 1 is the code and 2 to 13 come from the item's setValues.
	 */
	private static final String INSERT_ITEM = "INSERT INTO resources (code, name, label, description, type, location, owner, "
			+ "item_count, category, remark, priority, weight, tag) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	/**
	 * Parameters 1 to 12 come from the item's setValues and 13 is the code.
	 */
	private static final String UPDATE_ITEM = "UPDATE resources SET name = ?, label = ?, description = ?, type = ?, location = ?, "
			+ "owner = ?, item_count = ?, category = ?, remark = ?, priority = ?, weight = ?, tag = ? WHERE code = ?";
	private static final String EXISTS = "SELECT 1 FROM resources WHERE code = ?";

	private final Connection con;

	public ResourceDao(Connection con) {
		this.con = con;
	}

	/** Inserts the resource, with the time of insertion where asked; true when a row was written. */
	public boolean insert(Resource2 resource, boolean includeInsertedAt) {
		try (PreparedStatement ps = con.prepareStatement(INSERT)) {
			ps.setString(1, resource.getCode());
			setValues(ps, 2, resource);
			// Without includeInsertedAt the column is written as null.
			ps.setTimestamp(14, includeInsertedAt ? new java.sql.Timestamp(System.currentTimeMillis()) : null);
			return ps.executeUpdate() == 1;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Updates the resource of its code, with the time of the update where asked; true when a row was written. */
	public boolean update(Resource2 resource, boolean includeUpdatedAt) {
		try (PreparedStatement ps = con.prepareStatement(UPDATE)) {
			setValues(ps, 1, resource);
			// A null here makes COALESCE keep the stored updated_at, so leaving the flag off never
			// clears it.
			ps.setTimestamp(13, includeUpdatedAt ? new java.sql.Timestamp(System.currentTimeMillis()) : null);
			ps.setString(14, resource.getCode());
			return ps.executeUpdate() == 1;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Inserts the item; where checkExisting is set, an item whose code is stored already is not inserted again. */
	public boolean insert(ResourceItem item, boolean checkExisting) {
		try {
			// Without checkExisting, the insert is tried even when a row of the code exists.
			if (checkExisting && exists(item.getCode())) {
				return false;
			}
			try (PreparedStatement ps = con.prepareStatement(INSERT_ITEM)) {
				ps.setString(1, item.getCode());
				setValues(ps, 2, item);
				return ps.executeUpdate() == 1;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Updates the item of its code; true when a row was written (an item not stored is not, checked or not). */
	public boolean update(ResourceItem item, boolean checkExisting) {
		try (PreparedStatement ps = con.prepareStatement(UPDATE_ITEM)) {
			setValues(ps, 1, item);
			ps.setString(13, item.getCode());
			return ps.executeUpdate() == 1;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private boolean exists(String code) throws SQLException {
		try (PreparedStatement ps = con.prepareStatement(EXISTS)) {
			ps.setString(1, code);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		}
	}

	/**
	 * Sets twelve parameters, from first to first + 11, so the caller's next index is first + 12;
	 * the order must match the SQL columns.
	 */
	private static void setValues(PreparedStatement ps, int first, Resource2 resource) throws SQLException {
		int i = first;
		ps.setString(i++, resource.getName());
		ps.setString(i++, resource.getLabel());
		ps.setString(i++, resource.getDescription());
		// The type is stored by its enum name, so renaming a constant changes the stored value; a
		// null type is written as null.
		ps.setString(i++, resource.getType() == null ? null : resource.getType().name());
		ps.setString(i++, resource.getParentId());
		ps.setString(i++, resource.getParentName());
		ps.setInt(i++, resource.getPosition());
		ps.setString(i++, resource.getPath());
		ps.setString(i++, resource.getUrl());
		ps.setInt(i++, resource.getWidth());
		ps.setInt(i++, resource.getHeight());
		// The last index is not incremented; callers count on exactly twelve values.
		ps.setString(i, resource.getContent());
	}

	/**
	 * Sets twelve parameters, from first to first + 11, in the column order of INSERT_ITEM and
	 * UPDATE_ITEM.
	 */
	private static void setValues(PreparedStatement ps, int first, ResourceItem item) throws SQLException {
		int i = first;
		ps.setString(i++, item.getName());
		ps.setString(i++, item.getLabel());
		ps.setString(i++, item.getDescription());
		ps.setString(i++, item.getType() == null ? null : item.getType().name());
		ps.setString(i++, item.getLocation());
		ps.setString(i++, item.getOwner());
		ps.setInt(i++, item.getCount());
		ps.setString(i++, item.getCategory());
		ps.setString(i++, item.getRemark());
		ps.setInt(i++, item.getPriority());
		ps.setInt(i++, item.getWeight());
		ps.setString(i, item.getTag());
	}
}
