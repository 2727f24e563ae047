package com.lorlator.dao.appl.preset;

import com.lorlator.appl.preset.ColumnPresetType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The column presets users saved for their lists (table column_presets), by name.
 */
public class ColumnPresetDao {

	private final Connection connection;

	public ColumnPresetDao(Connection connection) {
		this.connection = connection;
	}

	/** The names of the user's presets of the list kind, in order. */
	public List<String> getPresets(String userId, ColumnPresetType type) {
		List<String> presets = new ArrayList<String>();
		// preset_type holds the enum constant's name, so renaming a constant hides the rows
		// already saved under the old name.
		try (PreparedStatement ps = connection.prepareStatement("SELECT name FROM column_presets WHERE user_id = ? AND preset_type = ? ORDER BY name")) {
			ps.setString(1, userId);
			ps.setString(2, type.name());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					presets.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The column presets can't be read", e);
		}
		// A user with no presets gets an empty list, never null.
		return presets;
	}
}
