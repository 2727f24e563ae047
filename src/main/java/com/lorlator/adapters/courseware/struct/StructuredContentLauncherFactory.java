package com.lorlator.adapters.courseware.struct;

import com.lorlator.feature.FeatureInfo;
import com.lorlator.launch.ContentLauncherBase;

import java.sql.Connection;

/**
 * The launcher kind of structured (packaged) content: it starts a course's content through the
 * content organization's player.
 */
public class StructuredContentLauncherFactory extends ContentLauncherBase {

	public StructuredContentLauncherFactory() {
		super("Structured content");
	}

	@Override
	public Object createLauncher(Connection connection, String contentId, FeatureInfo feature) {
		// Every launcher is tracked and is neither preview nor review, so each of its launches
		// adds a transcript record.
		return new StructuredContentLauncher(contentId, "", true, false, false);
	}
}
