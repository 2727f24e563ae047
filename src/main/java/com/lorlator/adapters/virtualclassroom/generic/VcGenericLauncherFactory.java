package com.lorlator.adapters.virtualclassroom.generic;

import com.lorlator.launch.ContentLauncherBase;

/**
 * Starts a virtual classroom virtual classroom.
 */
public class VcGenericLauncherFactory extends ContentLauncherBase {

	public VcGenericLauncherFactory() {
		// This class differs from its base only by the label it passes.
		super("virtual classroom");
	}
}
