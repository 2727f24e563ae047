package com.lorlator.appl.transcriptdelivery;

import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.StringParameter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * A course section of a transcript delivery: the key its transcript sections are filed under,
 * and its name.
 */
public class CourseSection {

	private static final String FIND_BY_ID =
		"SELECT section_id, name FROM delivery_course_sections WHERE section_id = ?";

	private String key;
	private String name;

	public CourseSection() {
	}

	/** Fills the section from the current row of a query of delivery_course_sections. */
	public static void populate(CourseSection section, ResultSet rs) throws SQLException {
		// Columns are read by name, so a query feeding this must select section_id and name under
		// those names.
		section.key = rs.getString("section_id");
		section.name = rs.getString("name");
	}

	/**
	 * Static accessor for the private key; there is no instance getter for it.
	 */
	public static String getKey(CourseSection section) {
		return section.key;
	}

	/** The section of the given id, or null when there is none. */
	public static CourseSection findById(Connection connection, String id) {
		// Each row gives a fresh section filled by populate; only the first is returned, null when
		// none.
		List<CourseSection> found = QueryRunner.queryList("CourseSection.findById", connection, FIND_BY_ID, rs -> {
			CourseSection section = new CourseSection();
			populate(section, rs);
			return section;
		}, new StringParameter(id));
		return found.isEmpty() ? null : found.get(0);
	}

	public String getName() {
		return name;
	}
}
