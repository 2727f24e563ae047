package com.lorlator.appl.course.module;

import com.lorlator.graph.SqlBuilder;

/**
 * The module of a course offering: where the course queries of its transcript processing read
 * the courses and the transcript entries from, as the FROM clauses those queries take.
 */
public class CourseModule2 {

	/** The FROM clause of the courses. */
	public SqlBuilder getCourseFromClause() {
		// A new builder on each call, so one query's appends never reach another's. The padding
		// spaces let the clause join the surrounding SQL without extra spacing.
		return new SqlBuilder(" FROM courses ");
	}

	/** The FROM clause of the transcript entries. */
	public SqlBuilder getEntryFromClause() {
		return new SqlBuilder(" FROM transcripts ");
	}
}
