/*
 * Copies the first column of the first result row into the target course as its fetched value;
 * extraction always returns null.
 */
package com.lorlator.appl.course;

import com.lorlator.db.params.ResultSetExtractor;

import java.sql.ResultSet;
import java.sql.SQLException;

class CourseDataExtractor implements ResultSetExtractor<Object> {

	final Course2 dest;
	
	CourseDataExtractor(Course2 dest) {
		this.dest = dest;
	}
	
	@Override
	public Object extractData(ResultSet rs) throws SQLException {
		try {
		    // Only the first row is read and later rows are ignored. An empty result leaves the
		    // course unchanged.
		    if (rs.next()) {
		    	Course2.setFetchedValue(dest, rs.getString(1));
		    }
		    return null;
		} catch (SQLException e) {
		    throw unwrapSqlException(e);
		}
    }
	
	private static SQLException unwrapSqlException(final SQLException e) {
		return e;
	}
}
