package com.lorlator.view.util;

import com.lorlator.view.ViewContext;

/**
 * How a page reached from a course list goes back to it: enabled when the request came from a
 * page of the application (the list it returns to), disabled for AJAX requests, which return
 * to no page.
 */
public class CourseListOptions {

	private final boolean enabled;
	private final boolean disabled;

	public CourseListOptions(ViewContext context) {
		// Enabled is set only from the Referer header and disabled only from X-Requested-With, so
		// one request can be both.
		this.enabled = context.getRequest().getHeader("Referer") != null;
		this.disabled = "XMLHttpRequest".equals(context.getRequest().getHeader("X-Requested-With"));
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isDisabled() {
		return disabled;
	}
}
