/*
 * Registers six virtual classroom launcher factories under type codes 0 to 5 and passes that map
 * to LauncherSupport when rendering a module. One static map, built when the class loads, serves
 * the single INSTANCE. The isType helpers test a code against a constant without touching the map.
 */
package com.lorlator.core.launcher;

import com.lorlator.launch.ContentLauncherBase;
import com.lorlator.adapters.virtualclassroom.session.VcSessionLauncherFactory;
import com.lorlator.adapters.virtualclassroom.assessment.VcTeamLauncherFactory;
import com.lorlator.adapters.virtualclassroom.generic.VcGenericLauncherFactory;
import com.lorlator.adapters.virtualclassroom.recording.VcRecordingLauncherFactory;
import com.lorlator.adapters.virtualclassroom.chat.VcChatLauncherFactory;
import com.lorlator.adapters.virtualclassroom.poll.VcPollLauncherFactory;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.binders.CourseParameters;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class VirtualClassroomLauncherRegistry extends LauncherRegistry {
	
	public static final VirtualClassroomLauncherRegistry INSTANCE = new VirtualClassroomLauncherRegistry();
	
	/**
	 * TYPE_BASIC and TYPE_SESSION are private, so outside code can only refer to codes 0 and 2 by
	 * number.
	 */
	private static final int TYPE_BASIC = 0;
	public static final int TYPE_TEAM = 1;
	private static final int TYPE_SESSION = 2;
	public static final int TYPE_RECORDING = 3;
	public static final int TYPE_CHAT = 4;
	public static final int TYPE_POLL = 5;
	
	/**
	 * This is initialised after INSTANCE, so it is null while INSTANCE is built. That is harmless
	 * only because the constructor never reads it.
	 */
	private static final Map<Integer, ContentLauncherBase> launchers = createLaunchers();
	
	private VirtualClassroomLauncherRegistry() {
	}
	
	@Override
	public void appendTo(StringBuilder sb, Locale locale,
	        ContextManager context, CourseParameters course,
	        PermittedObjectPool pool, Module node, String localeCode) {
		
		// As in the courseware registry, pool is passed before context, the reverse of this
		// method's parameter order.
		LauncherSupport.appendVirtualClassroom(sb, locale, pool, context, course, getLaunchers(),
		        node, localeCode);
	}
	
	@Override
	protected Map<Integer, ContentLauncherBase> getLaunchers() {
		return launchers;
	}
	
	private static Map<Integer, ContentLauncherBase> createLaunchers() {
		
		// The int keys autobox to Integer, and the map is returned as built, with no unmodifiable
		// wrapper.
		Map<Integer, ContentLauncherBase> launchers = new HashMap<>();
		
		launchers.put(TYPE_BASIC, new VcGenericLauncherFactory());
		launchers.put(TYPE_TEAM, new VcTeamLauncherFactory());
		launchers.put(TYPE_SESSION, new VcSessionLauncherFactory());
		launchers.put(TYPE_RECORDING, new VcRecordingLauncherFactory());
		launchers.put(TYPE_CHAT, new VcChatLauncherFactory());
		launchers.put(TYPE_POLL, new VcPollLauncherFactory());
		
		return launchers;
		
	}
	
	/**
	 * Each helper compares by value against one constant; for example isTypeOne(1) is true and
	 * isTypeOne(2) is false.
	 */
	public static boolean isTypeOne(final int type) {
		return TYPE_TEAM == type;
	}
	
	public static boolean isTypeThree(final int type) {
		return TYPE_RECORDING == type;
	}
	
	public static boolean isTypeFour(final int type) {
		return TYPE_CHAT == type;
	}
	
	public static boolean isTypeFive(final int type) {
		return TYPE_POLL == type;
	}
	
}
