package com.lorlator.aicc.data.course.descriptor;

import com.google.common.collect.Multimap;
import com.lorlator.appl.transcript.TranscriptEntry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Adds to transcript entries of AICC courses what the course descriptor says: the entry's summary
 * is the course's description.
 */
public class AiccCourseLoader {

	private static final String FIND_COURSE =
		"SELECT description FROM aicc_courses WHERE course_id = ?";

	/** Fills the entries, keyed by AICC course id (their short name), from the course descriptors. */
	public void loadInto(Multimap<String, TranscriptEntry> entriesByCourseId, Connection connection) {
		// One prepared statement serves every course id; only its parameter changes for each
		// query.
		try (PreparedStatement ps = connection.prepareStatement(FIND_COURSE)) {
			for (String courseId : entriesByCourseId.keySet()) {
				ps.setString(1, courseId);
				try (ResultSet rs = ps.executeQuery()) {
					// A course without a descriptor row leaves its entries' summaries untouched.
					// Where several rows match, only the first counts.
					if (rs.next()) {
						for (TranscriptEntry entry : entriesByCourseId.get(courseId)) {
							entry.summary = rs.getString(1);
						}
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
