package com.lorlator.dao.appl.enrollment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The registered DI numbers and the folders they are enrolled under (table di_enrollment): a DI
 * number is registered first, then enrolled into a folder; one still being made is pending.
 */
public final class EnrollmentDao {

	private EnrollmentDao() {
	}

	/** Whether the DI number is registered. */
	public static boolean exists(final Connection conn, final String diNumber) {
		// A row exists only when the selected di_number is non-null, which a match by equality
		// guarantees.
		return query(conn, "SELECT di_number FROM di_enrollment WHERE di_number = ?", diNumber) != null;
	}

	/** Whether the DI number is enrolled under a folder. */
	public static boolean isEnrolled(final Connection conn, final String diNumber) {
		// A row whose folder_id is NULL reads as not enrolled, the same as having no row.
		return query(conn, "SELECT folder_id FROM di_enrollment WHERE di_number = ?", diNumber) != null;
	}

	/** Whether the DI number is still being made. */
	public static boolean isPending(final Connection conn, final String diNumber) {
		// pending is used as a boolean column. A NULL pending does not match.
		return query(conn, "SELECT di_number FROM di_enrollment WHERE di_number = ? AND pending", diNumber) != null;
	}

	/** The DI number enrolled under the folder, or null. */
	public static String findByFolder(final Connection conn, final String folderId) {
		return query(conn, "SELECT di_number FROM di_enrollment WHERE folder_id = ?", folderId);
	}

	/** Registers the DI number (kept where it is registered already). */
	public static void record(final Connection conn, final String diNumber) {
		// INSERT IGNORE leaves an existing row, and its folder, unchanged.
		update(conn, "INSERT IGNORE INTO di_enrollment (di_number) VALUES (?)", diNumber);
	}

	/** Enrolls the DI number under the folder. */
	public static void create(final Connection conn, final String diNumber, final String folderId) {
		// Upsert: an existing DI number moves to the new folder, and a new one is created already
		// enrolled.
		update(conn, "INSERT INTO di_enrollment (di_number, folder_id) VALUES (?, ?) ON DUPLICATE KEY UPDATE folder_id = VALUES(folder_id)",
				diNumber, folderId);
	}

	/** Breaks the enrollment of the DI number under the folder. */
	public static void unlink(final Connection conn, final String diNumber, final String folderId) {
		// Clears the folder only while it is this folder. The row stays, so exists still answers
		// true.
		update(conn, "UPDATE di_enrollment SET folder_id = NULL WHERE di_number = ? AND folder_id = ?", diNumber, folderId);
	}

	private static String query(final Connection conn, final String sql, final String value) {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, value);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first row counts. A SQL NULL value reads the same as no row.
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void update(final Connection conn, final String sql, final String... values) {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				// Parameters are bound in the order given, from index 1.
				ps.setString(i + 1, values[i]);
			}
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
