package com.lorlator.dao.competency;

import com.lorlator.appl.assignment.ScoreRecord;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.selection.AttributeValue;
import com.lorlator.selection.GrantEntry;
import com.lorlator.tx.comp.autoassign.AutoAssignment;
import com.lorlator.util.PeriodUnit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The job profiles assigned to users (table user_job_profiles) and the competencies users hold
 * (table competency_grants).
 */
public class GroupDao {

	private final Connection connection;

	public GroupDao(Connection connection) {
		this.connection = connection;
	}

	/** The ids of the job profiles assigned to the user. */
	public static List<String> listGroupIds(Connection connection, String userId) {
		// Empty list where the user has no job profile; an SQLException is rethrown unchecked as
		// IllegalStateException.
		List<String> ids = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT profile_id FROM user_job_profiles WHERE user_id = ?")) {
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return ids;
	}

	/** The competencies the user holds (the latest grant of each), by competency id. */
	public static Map<String, AttributeValue> mapGroups(Connection connection, String userId) {
		Map<String, AttributeValue> values = new HashMap<>();
		// Revoked grants are skipped. Rows come oldest first, so a later grant of the same
		// competency overwrites an earlier one in the map, and the latest grant is kept.
		try (PreparedStatement ps = connection.prepareStatement("SELECT competency_id, user_id, grant_id, grant_date, validity, grant_value, validity_unit, source "
				+ "FROM competency_grants WHERE revoked = FALSE AND user_id = ? ORDER BY grant_date")) {
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// A null unit stays null. PeriodUnit.valueOf throws IllegalArgumentException
					// for a stored name it does not know.
					String unit = rs.getString(7);
					// getInt gives 0 where validity is SQL NULL.
					GrantEntry grant = new GrantEntry(rs.getString(1), rs.getString(2), rs.getString(3), rs.getTimestamp(4), rs.getInt(5),
							rs.getString(6), unit == null ? null : PeriodUnit.valueOf(unit)).withSource(rs.getString(8));
					values.put(rs.getString(1), new AttributeValue(rs.getString(1), grant));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	/** How each of the given job profiles came to the user, by job profile id; profiles not assigned are left out. */
	public Map<String, ScoreRecord> mapByIds(String userId, Collection<String> profileIds) {
		Map<String, ScoreRecord> records = new HashMap<>();
		// Returns at once on an empty collection, since "IN ()" with no placeholders is not valid
		// SQL.
		if (profileIds.isEmpty()) {
			return records;
		}
		// One placeholder per id. For 3 ids this is "IN (?, ?, ?)", with the user id bound at 1
		// and the ids at 2 to 4.
		String sql = "SELECT profile_id, assignment_code, assignment_title FROM user_job_profiles WHERE user_id = ? AND profile_id IN ("
				+ String.join(", ", Collections.nCopies(profileIds.size(), "?")) + ")";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			int index = 1;
			ps.setString(index++, userId);
			for (String id : profileIds) {
				ps.setString(index++, id);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Rows without an assignment code are left out, so an assigned profile can
					// still be missing from the result.
					if (rs.getString(2) != null) {
						records.put(rs.getString(1), new ScoreRecord(rs.getString(2), rs.getString(3)));
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return records;
	}

	/** Who assigned the job profile to the user, from what source and when; an empty assignment where it is not assigned. */
	public static AutoAssignment findAssignment(Connection connection, String userId, String profileId) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT assigned_by, source, assigned_date FROM user_job_profiles WHERE user_id = ? AND profile_id = ?")) {
			ps.setString(1, userId);
			ps.setString(2, profileId);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first matching row is read.
				if (rs.next()) {
					String assignedBy = rs.getString(1);
					// A null assigned_by skips the lookup and uses UserName.NONE.
					UserName name = assignedBy == null ? UserName.NONE : UserName.lookup(connection, assignedBy);
					return new AutoAssignment(assignedBy, name, rs.getString(2), rs.getTimestamp(3));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// Not assigned: every field is null and the name is NONE.
		return new AutoAssignment(null, UserName.NONE, null, null);
	}

	/** Whether the job profile is assigned to the user. */
	public boolean isMember(String userId, String profileId) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM user_job_profiles WHERE user_id = ? AND profile_id = ?")) {
			ps.setString(1, userId);
			ps.setString(2, profileId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
