package com.lorlator.dao.competency;

import com.lorlator.db.RowProcessor;
import com.lorlator.reminder.mail.PollTally;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

/**
 * Collects the assessments of a user's results, by code, after the learning modules: code,
 * title, whether it is anonymous, its question and the indexes of the primary and selected
 * answers; a code read already keeps its first entry.
 */
public class LinkedResultAssessmentCallback implements RowProcessor {

	private final Set<String> codes;
	private final Map<String, PollTally> results;

	public LinkedResultAssessmentCallback(Set<String> codes, Map<String, PollTally> results) {
		this.codes = codes;
		this.results = results;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		String code = rs.getString(1);
		// Set.add is false for a code already in codes, whether added by an earlier row or before
		// this callback ran. Such a code keeps the entry it has in results.
		if (codes.add(code)) {
			results.put(code, new PollTally(code, rs.getString(2), rs.getBoolean(3), rs.getString(4), rs.getInt(5), rs.getInt(6)));
		}
	}
}
