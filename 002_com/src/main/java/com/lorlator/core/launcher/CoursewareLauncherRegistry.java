/*
 * Maps fixed integer courseware type codes to launcher factories and hands that map to
 * LauncherSupport when rendering courseware for a navigation node. The map is built once when the
 * class loads and wrapped as unmodifiable. The single INSTANCE shares it, so the inherited
 * getLauncher, containsLauncher and getAllLaunchers all see the same fifteen entries, codes 0 to
 * 14.
 */
package com.lorlator.core.launcher;

import com.lorlator.launch.ContentLauncherBase;
import com.lorlator.adapters.courseware.email.EmailLauncherFactory;
import com.lorlator.adapters.courseware.generic.GenericLauncherFactory;
import com.lorlator.adapters.courseware.globalenglish.GlobalEnglishLauncherFactory;
import com.lorlator.adapters.courseware.hacp.HacpLauncherFactory;
import com.lorlator.adapters.courseware.netassessor.NetAssessorLauncherFactory;
import com.lorlator.adapters.courseware.resource.ResourceLauncherFactory;
import com.lorlator.adapters.courseware.resource.RusticiEngineLauncherFactory;
import com.lorlator.adapters.courseware.safari.SafariLauncherFactory;
import com.lorlator.adapters.courseware.scm.ScmLauncherFactory;
import com.lorlator.adapters.courseware.struct.StructuredContentLauncherFactory;
import com.lorlator.adapters.courseware.timed.TimeTrackingLauncherFactory;
import com.lorlator.adapters.virtualclassroom.session.VirtualClassroomLauncherFactory;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.binders.CourseParameters;
import com.lorlator.external.launch.course.CourseLauncherFactory;
import com.lorlator.external.launch.remote.ExternalLauncherFactory;
import com.lorlator.web.WebLauncherFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class CoursewareLauncherRegistry extends LauncherRegistry {
	
	public final static CoursewareLauncherRegistry INSTANCE = new CoursewareLauncherRegistry();
	
	/**
	 * These codes are the map keys and must stay unique, because a repeated value would make a
	 * later put silently replace an earlier factory.
	 */
	public final static int GENERIC = 0;
	public final static int HACP = 1;
	public final static int COURSE = 2;
	public final static int STRUCTURED = 3;
	public final static int SCORM = 4;
	public final static int RESOURCE = 5;
	public final static int GLOBAL_ENGLISH = 6;
	public final static int TIME_TRACKING = 7;
	
	public final static int EXTERNAL = 8;
	public final static int WEB = 9;
	public final static int SAFARI = 10;
	public final static int EMAIL = 11;
	public final static int VIRTUAL_CLASSROOM = 12;
	public final static int NET_ASSESSOR = 13;
	
	public final static int RUSTICI = 14;
	
	private CoursewareLauncherRegistry() {
	}
	
	/**
	 * Static fields initialise in textual order, so this is still null while INSTANCE is being
	 * constructed. That works only because the private constructor never reads it.
	 */
	private final static Map<Integer, ContentLauncherBase> launchers = CoursewareLauncherRegistry.createLaunchers();
	
	/**
	 * A code counts as known only if createLaunchers registered it. Boxed keys compare by equals
	 * in a HashMap, so any Integer with the same value matches; for example isKnown(14) is true
	 * and isKnown(15) is false.
	 */
	public final static boolean isKnown(final int m) {
		return (CoursewareLauncherRegistry.launchers.containsKey(new Integer(m)));
	}
	
	private final static Map<Integer, ContentLauncherBase> createLaunchers() {
		
		// The map is filled while still mutable and wrapped only on return, so no caller ever sees
		// a partly built map.
		Map<Integer, ContentLauncherBase> launchers = new HashMap<Integer, ContentLauncherBase>();
		
		launchers.put(new Integer(
		        CoursewareLauncherRegistry.GENERIC),
		        new GenericLauncherFactory());
		
		launchers.put(new Integer(
		        CoursewareLauncherRegistry.HACP),
		        new HacpLauncherFactory());
		
		launchers.put(new Integer(
		        CoursewareLauncherRegistry.COURSE),
		        new CourseLauncherFactory());
		launchers.put(new Integer(
		        CoursewareLauncherRegistry.STRUCTURED),
		        new StructuredContentLauncherFactory());
		launchers.put(
		        new Integer(CoursewareLauncherRegistry.SCORM),
		        new ScmLauncherFactory());
		launchers.put(
		        new Integer(CoursewareLauncherRegistry.RESOURCE),
		        new ResourceLauncherFactory());
		launchers.put(
		        new Integer(CoursewareLauncherRegistry.GLOBAL_ENGLISH),
		        new GlobalEnglishLauncherFactory());
		launchers.put(new Integer(
		        CoursewareLauncherRegistry.TIME_TRACKING),
		        new TimeTrackingLauncherFactory());
		
		// The EXTERNAL, WEB and SAFARI entries take the factories' existing INSTANCE objects,
		// while every other entry gets a factory constructed here at class load.
		launchers.put(new Integer(
		        CoursewareLauncherRegistry.EXTERNAL),
		        ExternalLauncherFactory.INSTANCE);
		
		launchers.put(new Integer(
		        CoursewareLauncherRegistry.WEB),
		        WebLauncherFactory.INSTANCE);
		launchers.put(
		        new Integer(CoursewareLauncherRegistry.SAFARI),
		        SafariLauncherFactory.INSTANCE);
		launchers.put(
		        new Integer(CoursewareLauncherRegistry.EMAIL),
		        new EmailLauncherFactory());
		
		launchers.put(
		        new Integer(CoursewareLauncherRegistry.VIRTUAL_CLASSROOM),
		        new VirtualClassroomLauncherFactory());
		
		launchers.put(
		        new Integer(CoursewareLauncherRegistry.NET_ASSESSOR),
		        new NetAssessorLauncherFactory());
		
		launchers.put(new Integer(
		        CoursewareLauncherRegistry.RUSTICI),
		        new RusticiEngineLauncherFactory());
		
		// After wrapping, any put or remove through getLaunchers throws
		// UnsupportedOperationException, so the shared map stays fixed after load.
		return java.util.Collections.unmodifiableMap(launchers);
	}
	
	/**
	 * Returns the same shared map on every call, not a copy.
	 */
	@Override
	protected final Map<Integer, ContentLauncherBase> getLaunchers() {
		
		return CoursewareLauncherRegistry.launchers;
	}
	
	/**
	 * The call passes pool before context, the reverse of this method's parameter order. Keep that
	 * in mind when changing either signature.
	 */
	@Override
	public final void appendTo(final StringBuilder sb, final Locale locale,
	        final ContextManager context, final CourseParameters course,
	        final PermittedObjectPool pool, final NavItem node,
	        final String localeCode) {
		
		LauncherSupport.appendCourseware(sb, locale, pool, context, course,
		        this.getLaunchers(), node, localeCode);
	}
}
