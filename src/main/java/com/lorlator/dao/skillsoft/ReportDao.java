package com.lorlator.dao.skillsoft;

import com.lorlator.A.jdbc.IntegerParameter;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.StringParameter;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * Reads and removes the course reports of the content provider: a report lists the ids of the
 * courses it brings in, and is removed once they are imported.
 */
public class ReportDao {

	/**
	 * The position keeps the courses in the report's order.
	 */
	private static final String FIND_COURSE_IDS =
		"SELECT course_id FROM skillsoft_report_courses WHERE report_key = ? ORDER BY position";
	private static final String DELETE_COURSES =
		"DELETE FROM skillsoft_report_courses WHERE report_key = ?";
	private static final String DELETE_REPORT =
		"DELETE FROM skillsoft_reports WHERE report_id = ?";

	private final Connection connection;

	public ReportDao(Connection connection) {
		this.connection = connection;
	}

	/** The name of the owner of the report of the given id, from the names read by id. */
	static String ownerName(Map nameMap, int reportId) {
		Object name = nameMap.get(reportId);
		return name == null ? null : name.toString();
	}

	/** The ids of the courses the report lists, in their order. */
	public String[] findCourseIds(String reportKey) {
		List<String> ids = QueryRunner.queryList("ReportDao.findCourseIds", connection, FIND_COURSE_IDS,
			rs -> rs.getString(1), new StringParameter(reportKey));
		return ids.toArray(new String[0]);
	}

	/** Removes the courses the report lists. */
	public void delete(String reportKey) {
		// Only the course rows are removed; delete(int) removes the report row.
		QueryRunner.update("ReportDao.deleteCourses", connection, DELETE_COURSES, new StringParameter(reportKey));
	}

	/** Removes the report of the given id. */
	public void delete(int reportId) {
		QueryRunner.update("ReportDao.deleteReport", connection, DELETE_REPORT, new IntegerParameter(reportId));
	}
}
