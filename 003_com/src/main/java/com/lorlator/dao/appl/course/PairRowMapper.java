/*
 * Maps each row to a Pair of the string in column 1 and the int in column 2.
 */
package com.lorlator.dao.appl.course;

import com.lorlator.db.RowMapper;
import com.lorlator.util.Pair;

import java.sql.ResultSet;
import java.sql.SQLException;

class PairRowMapper implements RowMapper<Pair<String, Integer>> {
	
	final CourseAttemptDao parent;
	
	PairRowMapper(
		final CourseAttemptDao parent
	) {
		
		super();
		
		this.parent = parent;
	}
	
	@Override
	public final Pair<String, Integer> mapRow(
		final ResultSet rs
	) throws SQLException {
		
		final String code = rs.getString( 1 );
		
		// getInt gives 0 for SQL NULL, so a NULL here becomes 0.
		final int pct = rs.getInt( 2 );
		
		return new Pair<String,Integer>(code, pct);
	}
}
