/*
 * Base for registries that map integer type codes to ContentLauncherBase factories. Subclasses
 * supply the map and the rendering, while lookups and presence checks go through LauncherSupport.
 * The class also holds a static int array, which gets one zero element at load unless it is
 * already set.
 */
package com.lorlator.core.launcher;

import com.lorlator.launch.ContentLauncherBase;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.binders.CourseParameters;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

public abstract class LauncherRegistry {
	
	protected LauncherRegistry() {
	}
	
	/**
	 * A single static slot shared by every subclass, which setIds can replace at any time.
	 */
	private static int[] ids;
	
	static {
		if (getIds() == null) {
			setIds(new int[1]);
		}
	}
	
	protected abstract Map<Integer, ContentLauncherBase> getLaunchers();
	
	public abstract void appendTo(StringBuilder sb, Locale locale,
	        ContextManager context, CourseParameters course,
	        PermittedObjectPool pool, Module node, String localeCode);
	
	/**
	 * Returns the map's values view rather than a copy, so it follows whatever the subclass map
	 * holds.
	 */
	public Collection<ContentLauncherBase> getAllLaunchers() {
		return this.getLaunchers()
		        .values();
	}
	
	public final ContentLauncherBase getLauncher(final int type) {
		return LauncherSupport.findLauncher(type, this.getLaunchers());
	}
	
	public final boolean containsLauncher(final int type) {
		return LauncherSupport.hasLauncher(type, this.getLaunchers());
	}
	
	public static void setIds(int[] ids) {
		LauncherRegistry.ids = ids;
	}
	
	public static int[] getIds() {
		return ids;
	}
}
