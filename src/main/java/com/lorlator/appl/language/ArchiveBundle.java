/*
 * Reads the template records of one question of the program given at construction from
 * question_template_records. findByKey runs one query per call and turns each row into an
 * ArchiveRecord whose content, width, height and offsets are each set under that row's language
 * id.
 */
package com.lorlator.appl.language;

import com.lorlator.dao.content.ArchiveRecord;
import com.lorlator.dao.content.ScoreRecord;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The template records of the questions of a program, one a language (question_template_records): content, size and
 * offset. A program is what a licence grants.
 */
public class ArchiveBundle {

	/**
	 * The rows are ordered by language id, so the returned list follows that order.
	 */
	private static final String RECORD_SQL = "SELECT language_id, content, width, height, offset_x, offset_y"
		+ " FROM question_template_records WHERE program_id = ? AND question_key = ? ORDER BY language_id";

	private final Connection connection;
	private final String programId;

	public ArchiveBundle(final Connection connection, final String name, final String key, final String programId) {
		this.connection = connection;
		this.programId = programId;
	}

	/** The records of the question's key, one a language. */
	public List<ArchiveRecord> findByKey(final String key) {
		final List<ArchiveRecord> records = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement(RECORD_SQL)) {
			ps.setString(1, programId);
			ps.setString(2, key);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					final String language = rs.getString(1);
					final ArchiveRecord record = new ArchiveRecord(key, key, language, null);
					record.set(ScoreRecord.CONTENT, rs.getString(2), language);
					// getFloat returns 0 for an SQL NULL, so a missing size or offset is stored as
					// the text "0.0".
					record.set(ScoreRecord.WIDTH, Float.toString(rs.getFloat(3)), language);
					record.set(ScoreRecord.HEIGHT, Float.toString(rs.getFloat(4)), language);
					record.set(ScoreRecord.OFFSET_X, Float.toString(rs.getFloat(5)), language);
					record.set(ScoreRecord.OFFSET_Y, Float.toString(rs.getFloat(6)), language);
					records.add(record);
				}
			}
		} catch (SQLException e) {
			// A failed query yields no partial list; the checked exception is rethrown unchecked.
			throw new IllegalStateException(e);
		}
		return records;
	}
}
