package com.lorlator.adapters.virtualclassroom.poll;

import com.lorlator.launch.ContentLauncherBase;

/**
 * Starts a virtual classroom poll.
 */
public class VcPollLauncherFactory extends ContentLauncherBase {

	public VcPollLauncherFactory() {
		// This class differs from its base only by the label it passes.
		super("poll");
	}
}
