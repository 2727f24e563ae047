/*
 * Supplies one shared registry whose launcher map sends launch types 3 and 5 to the same
 * structured-content factory. appendTo passes that map to LauncherSupport, which writes a course's
 * launch link only when the course's launcher type is in the map and the pool, where one is given,
 * permits the course.
 */
package com.lorlator.core.launcher;

import com.lorlator.adapters.courseware.struct.StructuredContentLauncherFactory;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.binders.CourseParameters;
import com.lorlator.launch.ContentLauncherBase;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The launchers of courses' own content, by launch interface: packaged content launched through its
 * organization's tree (3) or as a single lesson (5).
 */
public final class ContentLauncherRegistry extends LauncherRegistry {

	public static final ContentLauncherRegistry INSTANCE = new ContentLauncherRegistry();

	/**
	 * Built once when the class loads, so every call shares this one map.
	 */
	private static final Map<Integer, ContentLauncherBase> launchers = createLaunchers();

	private ContentLauncherRegistry() {
	}

	@Override
	public void appendTo(StringBuilder sb, Locale locale, ContextManager context, CourseParameters course, PermittedObjectPool pool, Module node, String localeCode) {
		LauncherSupport.appendVirtualClassroom(sb, locale, pool, context, course, getLaunchers(), node, localeCode);
	}

	@Override
	protected Map<Integer, ContentLauncherBase> getLaunchers() {
		return launchers;
	}

	private static Map<Integer, ContentLauncherBase> createLaunchers() {
		Map<Integer, ContentLauncherBase> launchers = new HashMap<>();
		// One factory instance serves both types, so types 3 and 5 launch the same way.
		StructuredContentLauncherFactory structured = new StructuredContentLauncherFactory();
		launchers.put(3, structured);
		launchers.put(5, structured);
		return launchers;
	}
}
