/*
 * A launcher kind for virtual classroom recordings: a ContentLauncherBase built with the name
 * "recording" only.
 */
package com.lorlator.adapters.virtualclassroom.recording;

import com.lorlator.launch.ContentLauncherBase;

/**
 * Starts a virtual classroom recording.
 */
public class VcRecordingLauncherFactory extends ContentLauncherBase {

	public VcRecordingLauncherFactory() {
		super("recording");
	}
}
