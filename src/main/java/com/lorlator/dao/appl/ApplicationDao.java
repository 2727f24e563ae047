package com.lorlator.dao.appl;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

/**
 * Reads the ids MEKP clients know the host's records by.
 */
public class ApplicationDao {

	/** The host id of each of the given MEKP ids that has one, by MEKP id. */
	public static BiMap<String, String> getRevisionMap(Connection connection, Collection<String> mekpIds) throws SQLException {
		BiMap<String, String> map = HashBiMap.create();
		try (PreparedStatement ps = connection.prepareStatement("SELECT host_id FROM mekp_sync_id_mappings WHERE mekp_id = ?")) {
			for (String mekpId : mekpIds) {
				ps.setString(1, mekpId);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						map.put(mekpId, rs.getString(1));
					}
				}
			}
		}
		return map;
	}
}
