/*
 * Reads and writes one row per language bundle in course_bundle_records, mapping its 27 columns to
 * a LanguageRecord and its ExportRecord settings. COLUMNS fixes the column order that insert, read
 * and execute all depend on: bundle_id first, then the record's own fields, then the ten settings
 * columns. Lookups go through findByBundleIds, which runs one IN query per batch, and insert and
 * update share execute. SQL failures surface as IllegalStateException.
 */
package com.lorlator.dao.content;

import com.lorlator.export.ExportRecord;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The course records of language bundles (table course_bundle_records, one a bundle id): the bundle's
 * content, its launch settings (an ExportRecord), launch type, format, tracking and window.
 */
public class CourseQuery {

	/**
	 * Order matters: read addresses these by position (1 bundle_id, 2 course_id, 3 content_id, 4
	 * version, 18 to 27 the settings), so adding or moving a column means changing read and
	 * execute alike.
	 */
	private static final String COLUMNS = "bundle_id, course_id, content_id, version, level, alt_level, attempt_limit, availability_limit,"
			+ " review_enabled, published, launch_type, content_format, track_completion, track_score, window_width, window_height,"
			+ " window_options, settings_title, settings_author, settings_published, settings_hidden, settings_format, settings_locked,"
			+ " settings_path, settings_owner, settings_page_count, settings_version";

	private final Connection connection;

	public CourseQuery(Connection connection) {
		this.connection = connection;
	}

	/** The record of the bundle; null where it has none. */
	public LanguageRecord findByBundleId(String bundleId) {
		// A bundle with no row leaves no key in the map, so get yields null.
		return findByBundleIds(java.util.Collections.singletonList(bundleId)).get(bundleId);
	}

	/** The records of the bundles that have one, by bundle id. */
	public Map<String, LanguageRecord> findByBundleIds(Collection<String> bundleIds) {
		Map<String, LanguageRecord> records = new LinkedHashMap<String, LanguageRecord>();
		// An empty IN list would be invalid SQL, so no query runs.
		if (bundleIds.isEmpty()) {
			return records;
		}
		StringBuilder sql = new StringBuilder("SELECT " + COLUMNS + " FROM course_bundle_records WHERE bundle_id IN (");
		// One placeholder per id: three ids give IN (?, ?, ?).
		for (int i = 0; i < bundleIds.size(); i++) {
			sql.append(i == 0 ? "?" : ", ?");
		}
		sql.append(")");
		try (PreparedStatement ps = connection.prepareStatement(sql.toString())) {
			int idx = 1;
			// Ids bind in iteration order; a repeated id binds twice but yields one map entry,
			// since the key is the row's own bundle_id.
			for (String bundleId : bundleIds) {
				ps.setString(idx++, bundleId);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					records.put(rs.getString(1), read(rs));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return records;
	}

	public void insert(LanguageRecord record) {
		// The 27 placeholders follow COLUMNS, and execute binds bundle_id first.
		execute("INSERT INTO course_bundle_records (" + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
				+ " ?, ?, ?, ?)", record, false);
	}

	/** Stores the record over the one of its bundle id. */
	public void update(LanguageRecord record) {
		// The 26 SET columns follow COLUMNS without bundle_id, which binds to the final
		// placeholder in the WHERE clause.
		execute("UPDATE course_bundle_records SET course_id = ?, content_id = ?, version = ?, level = ?, alt_level = ?, attempt_limit = ?,"
				+ " availability_limit = ?, review_enabled = ?, published = ?, launch_type = ?, content_format = ?, track_completion = ?,"
				+ " track_score = ?, window_width = ?, window_height = ?, window_options = ?, settings_title = ?, settings_author = ?,"
				+ " settings_published = ?, settings_hidden = ?, settings_format = ?, settings_locked = ?, settings_path = ?,"
				+ " settings_owner = ?, settings_page_count = ?, settings_version = ? WHERE bundle_id = ?", record, true);
	}

	public void delete(String courseId, String bundleId) {
		// A row is removed only when both course and bundle match.
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM course_bundle_records WHERE course_id = ? AND bundle_id = ?")) {
			ps.setString(1, courseId);
			ps.setString(2, bundleId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * values holds the 26 non-key columns in COLUMNS order, with every settings column null when
	 * the record has no settings; bundleIdLast puts the bundle id at placeholder 27 for update
	 * instead of 1 for insert.
	 */
	private void execute(String sql, LanguageRecord record, boolean bundleIdLast) {
		ExportRecord settings = record.getSettings();
		Object[] values = { record.getCourseId(), record.getContentId(), record.getVersion(), record.getLevel(), record.getAltLevel(),
				record.getAttemptLimit(), record.getAvailabilityLimit(), record.isReviewEnabled(), record.isPublished(), record.getLaunchType(),
				record.getContentFormat(), record.getTrackCompletion(), record.getTrackScore(), record.getWindowWidth(), record.getWindowHeight(),
				record.getWindowOptions(), settings == null ? null : settings.title, settings == null ? null : settings.author,
				settings == null ? null : settings.published, settings == null ? null : settings.hidden, settings == null ? null : settings.format,
				settings == null ? null : settings.locked, settings == null ? null : settings.path, settings == null ? null : settings.owner,
				settings == null ? null : settings.pageCount, settings == null ? null : settings.version };
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			int idx = 1;
			if (!bundleIdLast) {
				ps.setString(idx++, record.getBundleId());
			}
			for (Object value : values) {
				ps.setObject(idx++, value);
			}
			if (bundleIdLast) {
				ps.setString(idx, record.getBundleId());
			}
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Nullable columns go through getObject so NULL stays null, while getInt turns a NULL level,
	 * attempt limit or availability limit into 0; an ExportRecord is built even when all ten
	 * settings columns are NULL, and no signature is set.
	 */
	private static LanguageRecord read(ResultSet rs) throws SQLException {
		ExportRecord settings = new ExportRecord(rs.getString(18), rs.getString(19), rs.getObject(20, Boolean.class), rs.getObject(21, Boolean.class),
				rs.getString(22), rs.getObject(23, Boolean.class), rs.getString(24), rs.getString(25), rs.getObject(26, Integer.class),
				rs.getObject(27, Integer.class));
		LanguageRecord record = new LanguageRecord(rs.getString(3), rs.getString(1), rs.getInt(5), rs.getObject(6, Integer.class), rs.getInt(7),
				rs.getInt(8), rs.getObject(9, Boolean.class), rs.getObject(10, Boolean.class), rs.getString(4), settings, null);
		record.setCourseId(rs.getString(2));
		record.setLaunchType(rs.getString(11));
		record.setContentFormat(rs.getString(12));
		record.setTrackCompletion(rs.getObject(13, Boolean.class));
		record.setTrackScore(rs.getObject(14, Boolean.class));
		record.setWindowWidth(rs.getObject(15, Integer.class));
		record.setWindowHeight(rs.getObject(16, Integer.class));
		record.setWindowOptions(rs.getString(17));
		return record;
	}
}
