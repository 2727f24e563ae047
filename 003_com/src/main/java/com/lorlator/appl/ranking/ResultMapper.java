/*
 * Turns one JDBC row into a GradeRecord from five columns in order: name, active flag,
 * CourseStatus code, remark and timestamp.
 */
package com.lorlator.appl.ranking;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.db.RowMapper;
import com.lorlator.view.ViewContext;

import java.sql.ResultSet;
import java.sql.SQLException;

final class ResultMapper implements RowMapper<GradeRecord> {

	@Override
	public final GradeRecord mapRow(ResultSet rs) throws SQLException {
		GradeRecord cs = new GradeRecord();
		// Shared scope is read once per row; a non-null value enables tracing for inactive rows.
		String scope = GradeRecord.getScope();
		cs.name = rs.getString(1);
		// Column 2 counts as active when nonzero, so 0 takes the inactive branch.
		boolean active = rs.getInt(2) != 0;
		if(!active) {
			cs.description = "";
			if(scope != null) ViewContext.trace(tag);
		}else cs.description = "";
		// Column 3's int code is converted by CourseStatus.fromCode.
		cs.level = CourseStatus.fromCode(rs.getInt(3));		
		cs.remark = rs.getString(4);
		cs.submittedAt = rs.getTimestamp(5);
		
		return cs;
	}
	
	private static final String tag = "".intern();

}
