package com.lorlator.core.launcher;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.binders.CourseParameters;
import com.lorlator.launch.ContentLauncherBase;
import com.lorlator.objects.ObjectType;

import java.util.Locale;
import java.util.Map;

/**
 * Finds the launcher of a type among a registry's launchers, and writes a course's launch link.
 */
final class LauncherSupport {

	private LauncherSupport() {
	}

	static ContentLauncherBase findLauncher(int type, Map<Integer, ContentLauncherBase> launchers) {
		// Null for an unknown type.
		return launchers.get(type);
	}

	static boolean hasLauncher(int type, Map<Integer, ContentLauncherBase> launchers) {
		return launchers.containsKey(type);
	}

	/** Appends the launch link of the course's virtual classroom, where the user is permitted the course and its launcher is known. */
	static void appendVirtualClassroom(StringBuilder sb, Locale locale, PermittedObjectPool pool, ContextManager context, CourseParameters course,
			Map<Integer, ContentLauncherBase> launchers, Module node, String localeCode) {
		// Only the course's launcher type picks the launcher; a type missing from the map writes
		// nothing.
		ContentLauncherBase launcher = launchers.get(course.getLauncherType());
		// A null pool skips the permission check, so the link is written for any course whose
		// launcher is known.
		if (launcher != null && (pool == null || pool.isPermitted(ObjectType.LO_SESSION, course.getCourseId()))) {
			launcher.appendLaunchLink(sb, course, localeCode);
		}
	}
}
