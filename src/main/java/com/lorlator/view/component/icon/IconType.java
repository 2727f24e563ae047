package com.lorlator.view.component.icon;

import org.apache.ecs.html.Span;

/**
 * The icons of the icon font that pages draw with: each is a span of its icon class.
 */
public enum IconType {

	BOOK("icon-book"),
	QUESTION("icon-question"),
	DISK("icon-disk"),
	TRASH("icon-trash"),
	COPY("icon-copy"),
	ARROW_RETURN("icon-arrow-return");

	private final String styleClass;

	IconType(String styleClass) {
		this.styleClass = styleClass;
	}

	public Span createIcon() {
		Span icon = new Span();
		icon.setClass("icon " + styleClass);
		return icon;
	}
}
