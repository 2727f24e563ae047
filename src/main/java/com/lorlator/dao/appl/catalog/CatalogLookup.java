/*
 * Builds, for a set of sessions, the facilities each is assigned to, with each facility's capacity
 * and every booking of that facility by any session. findByIds queries the sessions in batches,
 * and for each facility first met it loads the bookings with a second query; that one CatalogEntry
 * is then shared by every session and batch that uses the facility. Two smaller lookups list a
 * course's catalog session ids and test whether an active catalog row names a bundle.
 */
package com.lorlator.dao.appl.catalog;

import com.google.common.collect.Iterables;
import com.lorlator.util.DateRange;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Reads the facilities sessions are held in (course_assignments, facilities) with every booking
 * of each facility: the seats of the booking session (course_sessions.registered_users) over the
 * period of its assignment.
 */
public class CatalogLookup {

	/**
	 * Caps the size of each IN list; 1,200 distinct session ids run as three queries of 500, 500
	 * and 200.
	 */
	private static final int BATCH = 500;

	private final Connection connection;

	public CatalogLookup(Connection connection) {
		this.connection = connection;
	}

	/**
	 * For each of the sessions, its facilities by facility id; a session held in no facility has
	 * no entry.
	 */
	public Map<String, Map<String, CatalogEntry>> findByIds(Collection<String> sessionIds) {
		final Map<String, Map<String, CatalogEntry>> result = new HashMap<String, Map<String, CatalogEntry>>();
		// Kept across batches, so a facility's bookings are read once per call even when many
		// sessions use it.
		final Map<String, CatalogEntry> facilities = new HashMap<String, CatalogEntry>();
		// The HashSet drops duplicate ids, so batches follow the set's order, not the input's; an
		// empty input runs no query and returns an empty map.
		for (List<String> batch : Iterables.partition(new HashSet<String>(sessionIds), BATCH)) {
			try (PreparedStatement ps = connection.prepareStatement("SELECT DISTINCT a.session_id, f.facility_id, f.capacity"
					+ " FROM course_assignments a JOIN facilities f ON f.facility_id = a.facility_id WHERE a.session_id IN ("
					+ placeholders(batch.size()) + ")")) {
				for (int i = 0; i < batch.size(); i++) {
					ps.setString(i + 1, batch.get(i));
				}
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						final String facilityId = rs.getString(2);
						CatalogEntry facility = facilities.get(facilityId);
						if (facility == null) {
							// Capacity comes from this row, while the bookings come from
							// loadBookings, called only when the facility is first met.
							facility = new CatalogEntry(rs.getInt(3), loadBookings(facilityId));
							facilities.put(facilityId, facility);
						}
						Map<String, CatalogEntry> bySession = result.get(rs.getString(1));
						if (bySession == null) {
							bySession = new HashMap<String, CatalogEntry>();
							// A session gets a key only once a facility row is found for it, which
							// is why sessions held in no facility are absent.
							result.put(rs.getString(1), bySession);
						}
						bySession.put(facilityId, facility);
					}
				}
			} catch (SQLException e) {
				throw new IllegalStateException("Reading the facilities of sessions failed", e);
			}
		}
		return result;
	}

	private List<CatalogRecord> loadBookings(String facilityId) throws SQLException {
		final List<CatalogRecord> bookings = new ArrayList<CatalogRecord>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT s.registered_users, a.start_date, a.end_date"
				+ " FROM course_assignments a JOIN course_sessions s ON s.session_id = a.session_id WHERE a.facility_id = ?")) {
			ps.setString(1, facilityId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Each booking pairs the booking session's registered users with its
					// assignment's start and end; a NULL count is read as 0 by getInt.
					bookings.add(new CatalogRecord(rs.getInt(1), new DateRange<Timestamp>(rs.getTimestamp(2), rs.getTimestamp(3))));
				}
			}
		}
		return bookings;
	}

	/**
	 * Joins count question marks with commas, so 3 gives "?, ?, ?"; batches from partition are
	 * never empty, so the list is never blank.
	 */
	private static String placeholders(int count) {
		final StringBuilder marks = new StringBuilder();
		for (int i = 0; i < count; i++) {
			marks.append(i == 0 ? "?" : ", ?");
		}
		return marks.toString();
	}

	/** The ids of the course's catalog sessions: the keys its bundles' session translations are kept under. */
	public List<String> findLanguageKeys(String courseId) {
		List<String> keys = new ArrayList<String>();
		// Ordering by session id gives callers the same order on each call.
		try (PreparedStatement ps = connection.prepareStatement("SELECT session_id FROM catalog_sessions WHERE course_id = ? ORDER BY session_id")) {
			ps.setString(1, courseId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					keys.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return keys;
	}

	/** Whether a catalog lists the language bundle (an active row of course_bundle_catalogs). */
	public boolean isReferenced(String bundleId) {
		// Only rows with active = 1 count, and any one such row makes the result true.
		try (PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM course_bundle_catalogs WHERE bundle_id = ? AND active = 1")) {
			ps.setString(1, bundleId);
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		} catch (java.sql.SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
