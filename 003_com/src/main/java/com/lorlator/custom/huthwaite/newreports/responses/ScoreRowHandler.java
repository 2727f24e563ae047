/*
 * Copies each row's first column, an id, and its second column, a score string, into the shared
 * map; a repeated id keeps the score from the last row read.
 */
package com.lorlator.custom.huthwaite.newreports.responses;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

class ScoreRowHandler implements RowProcessor {

	@Override
	public final void processRow(ResultSet rs) throws SQLException {
		String id = rs.getString(1);
		String score = rs.getString(2);
		map.put(id, score);
	}
	
	ScoreRowHandler(ResponsesReport owner, Map map)  {
		this.owner = owner;
		this.map = map;
	}

	// Fields
	
	final Map map;
	final ResponsesReport owner;
	
}
