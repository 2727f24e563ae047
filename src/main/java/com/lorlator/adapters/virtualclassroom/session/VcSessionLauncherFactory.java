/*
 * A launcher kind for virtual classroom sessions: a ContentLauncherBase built with the name
 * "session" only.
 */
package com.lorlator.adapters.virtualclassroom.session;

import com.lorlator.launch.ContentLauncherBase;

/**
 * Starts a virtual classroom session.
 */
public class VcSessionLauncherFactory extends ContentLauncherBase {

	public VcSessionLauncherFactory() {
		super("session");
	}
}
