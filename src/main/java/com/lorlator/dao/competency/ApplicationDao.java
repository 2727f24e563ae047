package com.lorlator.dao.competency;

import com.lorlator.core.ContextManager;
import com.lorlator.selection.AttributeValue;
import com.lorlator.selection.GrantEntry;
import com.lorlator.selection.RequirementAssignment;
import com.lorlator.util.PeriodUnit;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Reads and makes the grants of competencies to users (table competency_grants).
 */
public class ApplicationDao {

	/**
	 * "WHERE 1 = 1" lets every filter be appended as " AND ...", whichever come first. Readers go
	 * by column position: 5 is the validity as an int, 7 the name of a PeriodUnit.
	 */
	private static final String GRANT_COLUMNS =
		"SELECT competency_id, user_id, grant_id, grant_date, validity, grant_value, validity_unit, source FROM competency_grants WHERE 1 = 1";

	/** The next object id of the application, and the mode records are approved in (0: all the given ones). */
	private static int sequence;
	private static int mode;

	private ApplicationDao() {
	}

	/**
	 * Access goes through the class lock, so a value set in one thread is seen by the next read in
	 * another.
	 */
	public static synchronized int getSequence() {
		return sequence;
	}

	public static synchronized void setSequence(int next) {
		sequence = next;
	}

	public static synchronized int getMode() {
		return mode;
	}

	/**
	 * Grants the competency to the user at the given proficiency, as made by the given source (from
	 * the record of the given table and key, where one is given); the grant holds from the given time
	 * (the current one, where none is given) until the given expiry (without end, where none).
	 */
	public static void insert(Connection connection, ContextManager context, String competencyId, String value, String userId,
			Timestamp grantDate, Timestamp expiryDate, String sourceTable, String sourceKey, String source) {
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO competency_grants (grant_id, competency_id, user_id, "
				+ "grant_value, grant_date, expiry_date, source_table, source_key, source) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
			// A fresh random id per call: calling twice makes two grants, not one.
			ps.setString(1, UUID.randomUUID().toString());
			ps.setString(2, competencyId);
			ps.setString(3, userId);
			ps.setString(4, value);
			// A missing grant date takes the context's current time, not the database clock.
			ps.setTimestamp(5, grantDate != null ? grantDate : context.getCurrentTime());
			// A null expiry is stored as null, the grant without end.
			ps.setTimestamp(6, expiryDate);
			ps.setString(7, sourceTable);
			ps.setString(8, sourceKey);
			ps.setString(9, source);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The competencies the user holds by grants made from the given courses: those a change of the
	 * courses' transcripts may revoke.
	 */
	public static List<String> findRevocableCourseIds(Connection connection, List<String> courseIds, String userId) {
		List<String> ids = new ArrayList<>();
		// An empty course list returns at once, since IN () is not valid SQL. The list returned is
		// new and may be changed.
		if (courseIds.isEmpty()) {
			return ids;
		}
		// Only unrevoked grants count. DISTINCT lists a competency granted by two of the courses
		// once.
		try (PreparedStatement ps = connection.prepareStatement("SELECT DISTINCT competency_id FROM competency_grants "
				+ "WHERE user_id = ? AND revoked = FALSE AND source_key IN (" + String.join(", ", Collections.nCopies(courseIds.size(), "?"))
				+ ") ORDER BY competency_id")) {
			// The user takes parameter 1, so course ids start at 2: three courses fill 2, 3 and 4.
			ps.setString(1, userId);
			for (int i = 0; i < courseIds.size(); i++) {
				ps.setString(i + 2, courseIds.get(i));
			}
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

	/**
	 * The grants made by the given revisions (any, when null) of the records of the given table and
	 * key (any, when null); revoked ones only when asked, and only those made before the given time
	 * when one is given.
	 */
	public static List<GrantEntry> loadGrantEntries(ContextManager context, Connection connection, Set<String> revisions,
			String tableName, String keyColumn, boolean includeRevoked, Timestamp grantedBefore) throws SQLException {
		StringBuilder sql = new StringBuilder(GRANT_COLUMNS);
		List<Object> parameters = new ArrayList<>();
		// Null means no filter on revision. An empty set matches nothing, so an empty list returns
		// without a query.
		if (revisions != null) {
			if (revisions.isEmpty()) {
				return new ArrayList<>();
			}
			sql.append(" AND revision IN (").append(String.join(", ", Collections.nCopies(revisions.size(), "?"))).append(')');
			parameters.addAll(revisions);
		}
		if (tableName != null) {
			sql.append(" AND source_table = ?");
			parameters.add(tableName);
		}
		if (keyColumn != null) {
			sql.append(" AND source_key = ?");
			parameters.add(keyColumn);
		}
		if (!includeRevoked) {
			sql.append(" AND revoked = FALSE");
		}
		if (grantedBefore != null) {
			sql.append(" AND grant_date < ?");
			parameters.add(grantedBefore);
		}
		sql.append(" ORDER BY grant_id");
		List<GrantEntry> entries = new ArrayList<>();
		// Unlike the other readers here, SQL failures reach the caller as SQLException.
		try (PreparedStatement ps = connection.prepareStatement(sql.toString())) {
			// Parameters are bound in the order their conditions were appended. setObject lets
			// strings and the timestamp share one loop.
			for (int i = 0; i < parameters.size(); i++) {
				ps.setObject(i + 1, parameters.get(i));
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// A null unit stays null. Any other value must name a PeriodUnit constant, or
					// valueOf throws IllegalArgumentException.
					String unit = rs.getString(7);
					// getInt gives 0 for a NULL validity.
					entries.add(new GrantEntry(rs.getString(1), rs.getString(2), rs.getString(3), rs.getTimestamp(4), rs.getInt(5),
							rs.getString(6), unit == null ? null : PeriodUnit.valueOf(unit)).withSource(rs.getString(8)));
				}
			}
		}
		return entries;
	}

	// ------------------------------------------------------------------ grants made by a job

	private ContextManager context;
	private Connection connection;

	public ApplicationDao(ContextManager context, Connection connection) {
		this.context = context;
		this.connection = connection;
	}

	/** Grants the competencies to the user, made by the actor (the language is the one the grants are made in). */
	public void apply(String userId, Set<String> competencyIds, String actorId, String language) {
		for (String competencyId : competencyIds) {
			// Each competency gets its own grant: no value, the current time, no end, no source
			// record, and the actor stored as source. An empty set makes none.
			insert(connection, context, competencyId, null, userId, null, null, null, null, actorId);
		}
	}

	/**
	 * Adds to the given set the other courses that grant a competency the course grants (that
	 * competency only, where one is given); returns the set.
	 */
	public static Set<String> findRelatedCourseIds(ContextManager context, Connection connection, String courseId, String competencyId,
			Set<String> courseIds) {
		// The self-join finds courses sharing a competency. b.course_id <> a.course_id keeps the
		// course itself out of what is added.
		try (PreparedStatement ps = connection.prepareStatement("SELECT DISTINCT b.course_id FROM competency_sources a"
				+ " JOIN competency_sources b ON b.competency_id = a.competency_id AND b.course_id <> a.course_id"
				+ " WHERE a.course_id = ?" + (competencyId == null ? "" : " AND a.competency_id = ?"))) {
			ps.setString(1, courseId);
			if (competencyId != null) {
				ps.setString(2, competencyId);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					courseIds.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// The given set is changed in place and returned; ids already in it stay, and duplicates
		// collapse.
		return courseIds;
	}

	// ------------------------------------------------------------------ values and requirements of users

	/**
	 * The value each user holds of each competency (by user id, then competency id), with the
	 * latest grant that records it.
	 */
	public static Map<String, Map<String, AttributeValue>> loadValidationValues(Connection connection) {
		Map<String, Map<String, AttributeValue>> values = new HashMap<>();
		// Grants are read oldest first, so for the same user and competency a later grant replaces
		// the earlier one in the map. Equal grant dates come in no fixed order.
		try (PreparedStatement ps = connection.prepareStatement(GRANT_COLUMNS + " AND revoked = FALSE ORDER BY grant_date");
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				String unit = rs.getString(7);
				GrantEntry grant = new GrantEntry(rs.getString(1), rs.getString(2), rs.getString(3), rs.getTimestamp(4), rs.getInt(5),
						rs.getString(6), unit == null ? null : PeriodUnit.valueOf(unit)).withSource(rs.getString(8));
				values.computeIfAbsent(grant.getName(), user -> new HashMap<>()).put(grant.getKey(), new AttributeValue(grant.getValue(), grant));
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	/**
	 * The requirements of the user's job profile: each module of the profile that counts for a
	 * competency, met where the user holds the competency (grants, by user id) or achieved it
	 * through a course (achievements, under the user id followed by the competency id), with the
	 * status of the user's latest enrollment in the module.
	 */
	public static List<RequirementAssignment> loadRequirementAssignments(Connection connection, String userId, String jobProfileId,
			Map<String, Timestamp> achievements, Map<String, CourseLookup> grants) {
		Map<String, RequirementAssignment> requirements = new LinkedHashMap<>();
		// No entry for the user means no grants, and only achievements can meet a requirement.
		CourseLookup granted = grants.get(userId);
		try (PreparedStatement ps = connection.prepareStatement("SELECT l.competency_id, l.learning_id, t.status, t.end_date"
				+ " FROM job_profile_learnings l LEFT JOIN transcripts t ON t.course_id = l.learning_id AND t.user_id = ?"
				+ " WHERE l.profile_id = ? AND l.competency_id IS NOT NULL ORDER BY l.competency_id, l.learning_id, t.start_date")) {
			ps.setString(1, userId);
			ps.setString(2, jobProfileId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String competencyId = rs.getString(1);
					GrantEntry grant = granted == null ? null : granted.get(competencyId);
					// A grant wins over an achievement. The achievement key joins user id and
					// competency id without separator: "u1" and "c7" give "u1c7".
					Timestamp metOn = grant != null ? grant.getGrantDate() : achievements.get(userId + competencyId);
					boolean met = grant != null || achievements.containsKey(userId + competencyId);
					// -1 marks a module with no transcript of the user, or a NULL status; getInt
					// alone would give 0.
					int status = rs.getObject(3) == null ? -1 : rs.getInt(3);
					// A met requirement is dated by its grant or achievement, otherwise by the
					// transcript's end date. Either may be null.
					Timestamp statusOn = met ? metOn : rs.getTimestamp(4);
					// A module's rows arrive in start_date order under one key, so the latest
					// enrollment replaces earlier ones. LinkedHashMap keeps the order keys were
					// first seen.
					requirements.put(competencyId + rs.getString(2), new RequirementAssignment(competencyId, rs.getString(2), met, status,
							statusOn == null ? null : new Date(statusOn.getTime())));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return new ArrayList<>(requirements.values());
	}
}
