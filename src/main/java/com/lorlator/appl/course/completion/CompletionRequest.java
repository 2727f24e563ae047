/*
 * Bundles into one request object, as public final fields set once by its constructor, the
 * context, connection, course data and course query that ContentPathBuilder's import methods read;
 * it has no behavior of its own.
 */
package com.lorlator.appl.course.completion;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.config.app.AppSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.CourseContext;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.util.ChoiceItem;

import java.sql.Connection;
import java.util.List;

/**
 * What a course's content is imported or its attempt recorded for: the course (its title and id, type and version),
 * its catalogs and courses, the settings and e-signature it is done under, and which courses it takes in.
 */
public class CompletionRequest {

	/**
	 * Each field is assigned straight from its argument, and the lists are kept as handed in, so
	 * later changes the caller makes to them show through.
	 */
	public final ContextManager context;
	public final Connection connection;
	public final CourseContext courses;
	public final CourseDao courseDao;
	public final String courseId;
	public final ChoiceItem titleAndId;
	public final Module type;
	public final String version;
	public final List<String> catalogIds;
	public final List<String> courseIds;
	public final String sessionId;
	public final String userId;
	public final AppSettings settings;
	public final ESignature signature;
	/**
	 * Chooses which courses the request takes in; with PREVIEW nothing is recorded.
	 */
	public final CourseQuery query;
	public final String bundleId;
	public final String languageId;

	/**
	 * No argument is checked here, so a null simply lands in the field it fills.
	 */
	public CompletionRequest(final ContextManager context, final Connection connection, final CourseContext courses,
			final CourseDao courseDao, final String courseId, final ChoiceItem titleAndId, final Module type, final String version,
			final List<String> catalogIds, final List<String> courseIds, final String sessionId, final String userId,
			final AppSettings settings, final ESignature signature, final CourseQuery query, final String bundleId,
			final String languageId) {
		this.context = context;
		this.connection = connection;
		this.courses = courses;
		this.courseDao = courseDao;
		this.courseId = courseId;
		this.titleAndId = titleAndId;
		this.type = type;
		this.version = version;
		this.catalogIds = catalogIds;
		this.courseIds = courseIds;
		this.sessionId = sessionId;
		this.userId = userId;
		this.settings = settings;
		this.signature = signature;
		this.query = query;
		this.bundleId = bundleId;
		this.languageId = languageId;
	}
}
