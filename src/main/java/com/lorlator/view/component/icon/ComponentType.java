package com.lorlator.view.component.icon;

import org.apache.ecs.Element;
import org.apache.ecs.html.Span;

/**
 * The icons of the icon font that buttons and labels draw with: each is a span of its icon class.
 */
public enum ComponentType {

	ENVELOPE_ALT("icon-envelope-alt"),
	SIGN_BLANK("icon-sign-blank"),
	PLUS("icon-plus"),
	PICTURE("icon-picture"),
	CIRCLE_CLOSE("icon-circle-close");

	/**
	 * The icon font's class of this icon.
	 */
	private final String styleClass;

	ComponentType(final String styleClass) {
		this.styleClass = styleClass;
	}

	public Element toElement() {
		// Each call builds a new span, e.g. PLUS gives class "icon icon-plus".
		return new Span().setClass("icon " + styleClass);
	}
}
