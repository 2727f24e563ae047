/*
 * Turns one row into a CourseReminderSchedule: column 1 passes through AssignmentType.fromCode and
 * column 4 through Module.fromLabel, the code, assignee and module form an AssignmentKey, and the
 * other columns give title, dates, mute flag, repeat settings and short description. The mapper
 * holds no state, so one instance can serve any number of rows.
 */
package com.lorlator.dao.appl.course;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.filter.AssignmentType;
import com.lorlator.appl.filter.CourseReminderSchedule;
import com.lorlator.dao.key.AssignmentKey;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

final class CourseSessionRowMapper implements RowMapper<CourseReminderSchedule> {
	
	@Override
	public final CourseReminderSchedule mapRow(
		final ResultSet rs
	) throws SQLException {
		
		final AssignmentType assignmentType =
			AssignmentType.fromCode( rs.getString( 1 ) );
		
		final Timestamp activationDate = rs.getTimestamp( 2 );
		
		final String code = rs.getString( 3 );
		
		final Module module =
			Module.fromLabel
				( rs.getString( 4 ) )
		;
		
		final String assignedTo = rs.getString( 5 );
		
		final String title = rs.getString( 6 );
		
		final Timestamp dueDate = rs.getTimestamp( 7 );

		final boolean muted = ResultSetReader.readBoolean( rs, 8 );
		
		// getInt yields 0 for SQL NULL, so a missing repeat value reads as zero.
		final int repeatMs = rs.getInt( 9 );
		
		final int repeatCt = rs.getInt( 10 );
		
		final AssignmentKey contextK =
				new AssignmentKey
					( code, assignedTo, module )
		;
		
		final String shortDescription =
			rs.getString( 11 )
		;
		
		return new CourseReminderSchedule(
			  		assignmentType, title, contextK, activationDate, dueDate, 
					 muted, repeatMs, repeatCt, shortDescription 
			  )
		;
	}
}
