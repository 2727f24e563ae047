package com.lorlator.tx.emailtemplate;

import com.lorlator.core.ContextManager;

/**
 * Whether the email template editor is shown in frames (setting emailTemplate.framed).
 */
final class EmailTemplateFrames {

	private EmailTemplateFrames() {
	}

	static boolean isFramed() {
		// A missing setting means unframed, and so does any value other than "true", in any letter
		// case.
		return Boolean.parseBoolean(ContextManager.current().getConfiguration().getProperty("emailTemplate.framed", "false"));
	}
}
