package com.lorlator.dao.competency;

import com.lorlator.db.RowProcessor;
import com.lorlator.reminder.mail.PollTally;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

/**
 * Collects the learning modules of a user's results, by code, in the order read: code, title
 * and the indexes of the primary and selected answers; the codes are gathered to load the
 * modules' messages.
 */
public class LinkedResultRowCallback implements RowProcessor {

	private final Set<String> codes;
	private final Map<String, PollTally> results;

	public LinkedResultRowCallback(Set<String> codes, Map<String, PollTally> results) {
		this.codes = codes;
		this.results = results;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		String code = rs.getString(1);
		// The code is recorded even where it repeats.
		codes.add(code);
		// put overwrites, so a repeated code keeps its last row. Modules are never anonymous and
		// carry no question.
		results.put(code, new PollTally(code, rs.getString(2), false, null, rs.getInt(3), rs.getInt(4)));
	}
}
