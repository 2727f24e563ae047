/*
 * Pairs a course section with its transcript sections, which are either loaded from the database
 * by the course's key or supplied directly by the caller.
 */
package com.lorlator.appl.transcriptdelivery;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class CourseSectionGroup {
	final CourseSection course;
	private final List<TranscriptSection> sections;

	CourseSectionGroup(CourseSection course, Connection connection, boolean verbose) throws SQLException {
		this.course = course;
		this.sections = Collections.unmodifiableList(TranscriptSection.findAll(connection, CourseSection.getKey(course), verbose));
	}

	public CourseSectionGroup(CourseSection course, List<TranscriptSection> sections) {
		this.course = course;
		// The list is kept as given, so unlike with the loading constructor it is not wrapped as
		// unmodifiable.
		this.sections = sections;
	}
	
	public final List<TranscriptSection> getSections() {
		return sections;
	}
}
