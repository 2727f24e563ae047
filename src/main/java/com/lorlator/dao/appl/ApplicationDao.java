package com.lorlator.dao.appl;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.lorlator.util.AttributeValue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reads the ids MEKP clients know the host's records by.
 */
public class ApplicationDao {

	/** The host id of each of the given MEKP ids that has one, by MEKP id. */
	public static BiMap<String, String> getRevisionMap(Connection connection, Collection<String> mekpIds) throws SQLException {
		// A BiMap: put throws IllegalArgumentException when a second MEKP id maps to a host id
		// already in the map.
		BiMap<String, String> map = HashBiMap.create();
		// One statement is reused, with one query per id. Ids without a row are absent from the
		// map, and a repeated id is looked up again.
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

	/**
	 * The id, title and learning type of each of the given learning items (courses), in the order
	 * the database returns them; ids that name no course are left out.
	 */
	public static List<AttributeValue> findLearningAttributes(Connection connection, List<String> ids) {
		List<AttributeValue> values = new ArrayList<AttributeValue>();
		// "IN ()" is not valid SQL, so an empty list returns before any query is built.
		if (ids.isEmpty()) {
			return values;
		}
		StringBuilder sql = new StringBuilder("SELECT course_id, title, code, learning_type FROM courses WHERE course_id IN (");
		// One placeholder per id: three ids give "IN (?, ?, ?)". JDBC parameter indexes start at
		// 1.
		for (int i = 0; i < ids.size(); i++) {
			sql.append(i == 0 ? "?" : ", ?");
		}
		try (PreparedStatement ps = connection.prepareStatement(sql.append(")").toString())) {
			for (int i = 0; i < ids.size(); i++) {
				ps.setString(i + 1, ids.get(i));
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// The constructor takes title, code and id, in that order, which are columns
					// 2, 3 and 1.
					AttributeValue value = new AttributeValue(rs.getString(2), rs.getString(3), rs.getString(1));
					value.type = rs.getString(4);
					values.add(value);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	private Connection connection;

	public ApplicationDao(Connection connection) {
		this.connection = connection;
	}

	/**
	 * The status of each of the given courses that has a status policy, by course id: whether it completes
	 * with the status Passed, and its regrade settings.
	 */
	public java.util.Map<String, com.lorlator.util.Pair<Boolean, com.lorlator.appl.policy.RegradeParams>> loadStatuses(List<String> courseIds) {
		// Keys are case-insensitive: "ABC" and "abc" are one entry. The later value wins, and the
		// map keeps the key as first spelled.
		java.util.Map<String, com.lorlator.util.Pair<Boolean, com.lorlator.appl.policy.RegradeParams>> statuses = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		try (PreparedStatement ps = connection.prepareStatement("SELECT passed, regrade_allowed, max_regrades FROM course_status_policies WHERE course_id = ?")) {
			for (String courseId : courseIds) {
				ps.setString(1, courseId);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						// getBoolean and getInt read SQL NULL as false and 0.
						statuses.put(courseId, com.lorlator.util.Pair.of(rs.getBoolean(1), new com.lorlator.appl.policy.RegradeParams(rs.getBoolean(2), rs.getInt(3))));
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return statuses;
	}

	/** The id of the course that owns the content of the id (the course itself where it is one); null where there is none. */
	public static String getOwner(Connection connection, String contentId) {
		// Looks only in courses, so a content id that is not itself a course id gives null.
		try (java.sql.PreparedStatement ps = connection.prepareStatement("SELECT course_id FROM courses WHERE course_id = ?")) {
			ps.setString(1, contentId);
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The id of the course an outside service's reference names (table external_course_references); null where the
	 * reference names none.
	 */
	public static String resolve(Connection connection, com.lorlator.config.session.UserContext context, String externalId) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT course_id FROM external_course_references WHERE external_id = ?")) {
			ps.setString(1, externalId);
			try (ResultSet rs = ps.executeQuery()) {
				// Where several rows share the external id, the first one returned is used.
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
