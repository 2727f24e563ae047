/*
 * Builds a CourseOffering from a row holding the stored version, component count, credit hours and
 * assignment text, joined with the code, title, kind, active flag and updater given at
 * construction, so every row mapped by one instance shares those five values.
 */
package com.lorlator.dao.appl.course;

import com.lorlator.appl.course.CourseOffering;
import com.lorlator.appl.course.kind.CourseKind;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

class CourseOfferingRowMapper implements RowMapper<CourseOffering> {
	
	final CourseAttemptDao parent;
	
	final String code;
	
	final String title;
	
	final CourseKind kind;
	
	final boolean active;
	
	final String updater;
	
	CourseOfferingRowMapper(
		CourseAttemptDao dao,
		String courseCode, String title,
		CourseKind kind, boolean active, String updater
	) {
		super();
		
		this.parent = dao;
		
		this.code = courseCode;
		this.title = title;
		this.kind = kind;
		
		this.active = active ;
		this.updater = updater;
	}
	
	@Override
	public final CourseOffering mapRow(
		ResultSet rs
	) throws SQLException {
		
		int offset = 1;
		
		int version = rs.getInt( offset );
		
		try {
			
			// A missing version maps to 0,
			// otherwise to the next version number:
			
			version = rs.wasNull() ? 0 : version + 1;
		}
		catch( SQLException sqle ) {
			
			throw asSqlException
				( sqle )
			;
		}
		
		// The pre-incremented offset reads columns 2, 3 and 4 in turn after the version in column
		// 1.
		final int compCt = rs.getInt( ++ offset );

		final String crdHrs = rs.getString( ++ offset );
		
		final String asg = rs.getString( ++ offset );
		
		final Timestamp updateDateTime =
			com.lorlator.db.Clock.now();
		
		// Only a new version (0) carries a last-edited time:
		
		final Timestamp lastEdited =
			( version == 0 ) ?
				 updateDateTime : null
		;

		final CourseOffering cso =
			new CourseOffering
				( this.code, version, com.lorlator.db.Clock.now(), compCt, 
					crdHrs, asg, this.title, this.kind, this.active, lastEdited, this.updater )
		;
		return cso;
	}
	
	private static SQLException asSqlException(
		final SQLException sqle
	) {
		
		return sqle;
	}
}
