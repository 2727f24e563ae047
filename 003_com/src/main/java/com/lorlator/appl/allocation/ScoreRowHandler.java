package com.lorlator.appl.allocation;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/*
 * RowProcessor that adds score data to the Map.
 *
 */
final class ScoreRowHandler implements RowProcessor {

	/**
	 * Raw map keyed by course id; the value type here is CountAndRatio.
	 */
	final Map results;

	/*
	 * RowProcessor collecting scores by Course id.
	 */
	ScoreRowHandler(Map results) {
		this.results = results;
	}

	@Override
	public final void processRow(ResultSet rs) throws SQLException {

		// Course..
		String id = rs.getString(1);

		// The score values.
		int score = rs.getInt(2);
		// Column 1 is the id, 2 the score and 3 the possible value; a duplicate id keeps the last
		// row read.
		float possible = rs.getFloat(3);

		// Add Course id---> score, possible
		results.put(id, new CountAndRatio(score, possible));

	}

}
