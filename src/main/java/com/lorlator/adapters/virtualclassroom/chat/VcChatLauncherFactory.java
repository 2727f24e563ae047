package com.lorlator.adapters.virtualclassroom.chat;

import com.lorlator.launch.ContentLauncherBase;

/**
 * Starts a virtual classroom chat.
 */
public class VcChatLauncherFactory extends ContentLauncherBase {

	public VcChatLauncherFactory() {
		// This class differs from its base only by the label it passes.
		super("chat");
	}
}
