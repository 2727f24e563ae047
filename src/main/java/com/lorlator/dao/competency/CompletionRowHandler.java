package com.lorlator.dao.competency;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.core.ContextManager;
import com.lorlator.db.RowProcessor;
import com.lorlator.model.competency.CourseCompletion;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Reads completions (learning id, whether a course (Y/N), status code, passed (Y/N), completion
 * date, expiry date, last attempt) into the course rows and the module rows.
 */
public class CompletionRowHandler implements RowProcessor {

	private final List<CourseCompletion> courseRows;
	private final List<CourseCompletion> moduleRows;

	public CompletionRowHandler(List<CourseCompletion> courseRows, List<CourseCompletion> moduleRows, ContextManager context) {
		this.courseRows = courseRows;
		this.moduleRows = moduleRows;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		// Only an exact "Y" sets the course and passed flags. A null status code reaches
		// CourseStatus.fromCode as 0. Each row goes into exactly one of the two lists, chosen by
		// its course flag.
		CourseCompletion completion = new CourseCompletion(rs.getString(1), "Y".equals(rs.getString(2)), CourseStatus.fromCode(rs.getInt(3)),
				"Y".equals(rs.getString(4)), rs.getTimestamp(5), rs.getTimestamp(6), rs.getTimestamp(7));
		(completion.isCourse() ? courseRows : moduleRows).add(completion);
	}
}
