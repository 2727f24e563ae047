package com.lorlator.core.maintenance;

import com.lorlator.core.ContextManager;
import com.lorlator.core.ContextScope;
import com.lorlator.dao.competency.CourseLookup;
import com.lorlator.util.logging.BaseLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Works out which competencies a user's course completions grant: a competency is granted by the
 * completion of any of its courses (table competency_sources) that counts at the time looked at;
 * a completion counts from its date until it expires (table transcripts).
 */
public class EnrollmentService {

	/**
	 * Ordering by competency and course, with the LinkedHashMaps, keeps each competency's courses
	 * in a stable order.
	 */
	private static final String RECORDS_SQL = "SELECT competency_id, course_id, grant_value FROM competency_sources WHERE competency_id IN (%s) "
			+ "ORDER BY competency_id, course_id";

	/**
	 * Ordered by date within each course, so each course's list ends with its latest completion.
	 * buildEntryMap relies on that.
	 */
	private static final String ENTRIES_SQL = "SELECT course_id, completion_date, expiry_date FROM transcripts WHERE user_id = ? "
			+ "AND completion_date IS NOT NULL AND course_id IN (%s) ORDER BY course_id, completion_date";

	private final Connection connection;

	public EnrollmentService(ContextManager context, Connection connection, ContextScope site, BaseLogger logger) {
		this.connection = connection;
	}

	/** The given competencies with the courses that grant them. */
	public List<EnrollmentRecord> loadRecords(Set<String> competencyIds) {
		Map<String, EnrollmentRecord> records = new LinkedHashMap<>();
		// Returns before preparing, because an empty IN () is not valid SQL.
		if (competencyIds.isEmpty()) {
			return new ArrayList<>();
		}
		try (PreparedStatement ps = connection.prepareStatement(String.format(RECORDS_SQL, marks(competencyIds.size())))) {
			int i = 1;
			for (String id : competencyIds) {
				ps.setString(i++, id);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Rows of one competency build one record. A repeated course overwrites its
					// grant value.
					records.computeIfAbsent(rs.getString(1), id -> new EnrollmentRecord(id, new LinkedHashMap<>()))
							.entries.put(rs.getString(2), rs.getString(3));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return new ArrayList<>(records.values());
	}

	/** The user's completions of the given courses, a list a course, each in the order completed. */
	public List<List<EntryValue>> loadEntries(String userId, Set<String> courseIds) {
		Map<String, List<EntryValue>> entries = new LinkedHashMap<>();
		if (courseIds.isEmpty()) {
			// Same reason as in loadRecords: no IN list is built for zero ids.
			return new ArrayList<>();
		}
		try (PreparedStatement ps = connection.prepareStatement(String.format(ENTRIES_SQL, marks(courseIds.size())))) {
			ps.setString(1, userId);
			int i = 2;
			for (String id : courseIds) {
				ps.setString(i++, id);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					entries.computeIfAbsent(rs.getString(1), id -> new ArrayList<>())
							.add(new EntryValue(rs.getString(1), rs.getTimestamp(2), rs.getTimestamp(3)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// Courses without a completion have no list, so no list is empty.
		return new ArrayList<>(entries.values());
	}

	/**
	 * The user's latest completion of each course that grants the competency, by course id; none
	 * where the user does not hold the competency (nothing to keep or revoke then).
	 */
	public Map<String, EntryValue> buildEntryMap(EnrollmentRecord record, String userId, List<List<EntryValue>> entries,
			CourseLookup held) {
		Map<String, EntryValue> map = new HashMap<>();
		// A user who does not hold the competency gets an empty map, so nothing is kept or
		// revoked.
		if (held == null || held.get(record.recordId) == null) {
			return map;
		}
		for (List<EntryValue> completions : entries) {
			// The last element is the latest by the query's date order. Lists are never empty,
			// since one is made only on a row.
			EntryValue latest = completions.get(completions.size() - 1);
			map.put(latest.courseId, latest);
		}
		return map;
	}

	/** Drops from the map the completions of courses that do not grant the competency, unless others are kept. */
	public void applyEntries(EnrollmentRecord record, Map<String, EntryValue> entryMap, boolean keepOthers,
			Map<String, CourseLookup> lookups) {
		if (!keepOthers) {
			// retainAll on the key set removes those entries from the map itself.
			entryMap.keySet().retainAll(record.entries.keySet());
		}
	}

	/**
	 * The completions that grant the competency at the given time: made by then (where asked) and
	 * not expired then (unless expired ones are included).
	 */
	public Map<String, EntryValue> evaluate(EnrollmentRecord record, long time, Map<String, EntryValue> entryMap,
			Map<String, CourseLookup> lookups, boolean madeByThen, boolean includeExpired) {
		Map<String, EntryValue> holding = new HashMap<>();
		for (Map.Entry<String, EntryValue> entry : entryMap.entrySet()) {
			EntryValue value = entry.getValue();
			// The completion must be at or before time and the expiry strictly after it. Example:
			// with time 1000, an expiry of 1000 drops out, while a completion at 1000 stays.
			if (record.entries.containsKey(entry.getKey())
					&& (!madeByThen || value.completionDate.getTime() <= time)
					&& (includeExpired || value.expiryDate == null || value.expiryDate.getTime() > time)) {
				holding.put(entry.getKey(), value);
			}
		}
		return holding;
	}

	/** The given competencies with the courses that grant them, as their grants are checked again. */
	public List<AccountRecord> findRecords(Set<String> competencyIds) {
		List<AccountRecord> records = new ArrayList<>();
		for (EnrollmentRecord record : loadRecords(competencyIds)) {
			// Shares the entries map with the EnrollmentRecord instead of copying it.
			records.add(new AccountRecord(record.recordId, record.entries));
		}
		return records;
	}

	/**
	 * The completions of the competency's courses of each of the users, by user id, each in the
	 * order completed; users of closed accounts only where asked, completions not yet made (without
	 * a completion date) only where not left out.
	 */
	public Map<String, List<EntryValue>> resolveAccess(AccountRecord record, Set<String> userIds, boolean includeClosed,
			boolean completedOnly) {
		Map<String, List<EntryValue>> access = new HashMap<>();
		// Returns before preparing, since either empty IN list would be invalid SQL.
		if (userIds.isEmpty() || record.entries.isEmpty()) {
			return access;
		}
		// In each (? OR ...) test, binding true switches that filter off, so one statement serves
		// every setting.
		String sql = "SELECT t.user_id, t.course_id, t.completion_date, t.expiry_date FROM transcripts t JOIN users u ON u.user_id = t.user_id "
				+ "WHERE (? OR u.closed = FALSE) AND (? OR t.completion_date IS NOT NULL) AND t.user_id IN (" + marks(userIds.size())
				+ ") AND t.course_id IN (" + marks(record.entries.size()) + ") ORDER BY t.user_id, t.completion_date";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			int i = 1;
			// Binding order must follow the placeholders: the two flags, then the users, then the
			// courses.
			ps.setBoolean(i++, includeClosed);
			// Negated: completedOnly true binds false, so only rows with a completion date pass.
			ps.setBoolean(i++, !completedOnly);
			for (String id : userIds) {
				ps.setString(i++, id);
			}
			for (String id : record.entries.keySet()) {
				ps.setString(i++, id);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					access.computeIfAbsent(rs.getString(1), id -> new ArrayList<>())
							.add(new EntryValue(rs.getString(2), rs.getTimestamp(3), rs.getTimestamp(4)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return access;
	}

	/**
	 * The completion by which each user holds the competency at the given time (the latest that
	 * counts then: made, and not expired unless expired ones are included), by user id; only for
	 * users holding a grant of it now, where asked.
	 */
	public Map<String, EntryValue> fetchGrants(AccountRecord record, long time, Map<String, List<EntryValue>> access,
			Map<String, CourseLookup> currentGrants, boolean includeExpired, boolean heldOnly) {
		Map<String, EntryValue> grants = new HashMap<>();
		for (Map.Entry<String, List<EntryValue>> user : access.entrySet()) {
			CourseLookup held = currentGrants.get(user.getKey());
			// With heldOnly, users without a current grant of this competency are skipped
			// entirely.
			if (heldOnly && (held == null || held.get(record.key) == null)) {
				continue;
			}
			// A later completion that counts overwrites an earlier one. With resolveAccess's date
			// order, the latest one that counts wins.
			for (EntryValue value : user.getValue()) {
				// A completion without a date never counts, even when resolveAccess included it.
				if (value.completionDate != null && value.completionDate.getTime() <= time
						&& (includeExpired || value.expiryDate == null || value.expiryDate.getTime() > time)) {
					grants.put(user.getKey(), value);
				}
			}
		}
		return grants;
	}

	/** The proficiency each user holds the competency at, by the completion that grants it, by user id. */
	public Map<String, String> mapValuesByName(AccountRecord record, Map<String, EntryValue> grants) {
		Map<String, String> values = new HashMap<>();
		for (Map.Entry<String, EntryValue> grant : grants.entrySet()) {
			// Null where the granting completion's course has no entry for the competency.
			values.put(grant.getKey(), record.entries.get(grant.getValue().courseId));
		}
		return values;
	}

	private static String marks(int count) {
		// Example: 3 gives "?, ?, ?".
		return String.join(", ", Collections.nCopies(count, "?"));
	}

	/** Whether the course's entry of a competency grants it (a grant value is set). */
	public boolean isActive(String grantValue) {
		// Only null means the course does not grant the competency; any other value grants it.
		return grantValue != null;
	}
}
