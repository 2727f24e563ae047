package com.lorlator.dao.competency;

import com.lorlator.core.ContextManager;
import com.lorlator.selection.GrantEntry;
import com.lorlator.util.PeriodUnit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Reads and makes the grants of competencies to users (table competency_grants).
 */
public class ApplicationDao {

	private static final String GRANT_COLUMNS =
		"SELECT competency_id, user_id, grant_id, grant_date, validity, grant_value, validity_unit, source FROM competency_grants WHERE 1 = 1";

	/** The next object id of the application, and the mode records are approved in (0: all the given ones). */
	private static int sequence;
	private static int mode;

	private ApplicationDao() {
	}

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
			ps.setString(1, UUID.randomUUID().toString());
			ps.setString(2, competencyId);
			ps.setString(3, userId);
			ps.setString(4, value);
			ps.setTimestamp(5, grantDate != null ? grantDate : context.getCurrentTime());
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
		if (courseIds.isEmpty()) {
			return ids;
		}
		try (PreparedStatement ps = connection.prepareStatement("SELECT DISTINCT competency_id FROM competency_grants "
				+ "WHERE user_id = ? AND revoked = FALSE AND source_key IN (" + String.join(", ", Collections.nCopies(courseIds.size(), "?"))
				+ ") ORDER BY competency_id")) {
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
		try (PreparedStatement ps = connection.prepareStatement(sql.toString())) {
			for (int i = 0; i < parameters.size(); i++) {
				ps.setObject(i + 1, parameters.get(i));
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String unit = rs.getString(7);
					entries.add(new GrantEntry(rs.getString(1), rs.getString(2), rs.getString(3), rs.getTimestamp(4), rs.getInt(5),
							rs.getString(6), unit == null ? null : PeriodUnit.valueOf(unit)).withSource(rs.getString(8)));
				}
			}
		}
		return entries;
	}
}
