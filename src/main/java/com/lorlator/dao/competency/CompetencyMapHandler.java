package com.lorlator.dao.competency;

import com.lorlator.db.RowProcessor;
import com.lorlator.util.Pair;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Collects the competencies of a category by id: id, code and title (a competency met twice
 * keeps its first row).
 */
public class CompetencyMapHandler implements RowProcessor {

	private final Map<String, Pair<String, String>> competencies;

	public CompetencyMapHandler(Map<String, Pair<String, String>> competencies) {
		this.competencies = competencies;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		// putIfAbsent keeps the first row of an id and ignores later rows, even with another code
		// or title. The query's row order decides which row wins.
		competencies.putIfAbsent(rs.getString(1), new Pair<String, String>(rs.getString(2), rs.getString(3)));
	}
}
