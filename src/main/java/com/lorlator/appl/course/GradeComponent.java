package com.lorlator.appl.course;

import java.io.Serializable;

/**
 * A part of a course that counts toward its grade; a grade book collects the components of a
 * section.
 */
public class GradeComponent implements Serializable {

	/**
	 * Serializable so that a GradeBook holding components can itself be serialized.
	 */
	private static final long serialVersionUID = 1L;
}
