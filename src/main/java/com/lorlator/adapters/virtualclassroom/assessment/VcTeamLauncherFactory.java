package com.lorlator.adapters.virtualclassroom.assessment;

import com.lorlator.launch.ContentLauncherBase;

/**
 * Starts a virtual classroom team session.
 */
public class VcTeamLauncherFactory extends ContentLauncherBase {

	public VcTeamLauncherFactory() {
		// This class differs from its base only by the label it passes.
		super("team session");
	}
}
