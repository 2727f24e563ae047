/*
 * Immutable holder that groups seven values for one course import, such as the connection,
 * context, course model, item row, code, title and description. Fields are public and final, and
 * the constructor stores its arguments without checking them, so any of them may be null.
 */
package com.lorlator.appl.course.importer;

import com.lorlator.appl.course.model.CourseModel;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.course.CourseItemDao;

import java.sql.Connection;

public final class CourseImportContext
{
	public final String code;
	public final String description;
	public final String title;
	public final CourseItemDao row;
	public final Connection connection;
	public final ContextManager context;
	public final CourseModel course;
	/**
	 * The parameter order differs from the field order, so callers must match arguments by
	 * position carefully.
	 */
	public CourseImportContext(Connection connection, CourseModel course, String title, ContextManager context, String code, CourseItemDao row, String description)
	{
		this.connection = connection;
		this.course = course;
		this.title = title;
		this.context = context;
		this.code = code;
		this.row = row;
		this.description = description;
	}
}
