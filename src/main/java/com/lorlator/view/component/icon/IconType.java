package com.lorlator.view.component.icon;

import org.apache.ecs.html.Span;

/**
 * The icons of the icon font that pages draw with: each is a span of its icon class.
 */
public enum IconType {

	BOOK("icon-book"),
	PLUS("icon-plus"),
	TRIANGLE_EAST("icon-triangle-east"),
	QUESTION("icon-question"),
	DISK("icon-disk"),
	TRASH("icon-trash"),
	COPY("icon-copy"),
	ARROW_RETURN("icon-arrow-return"),
	ARROW_LEFT("icon-arrow-left"),
	ARROW_RIGHT("icon-arrow-right"),
	RESIZE_SMALL("icon-resize-small"),
	REFRESH("icon-refresh");

	private final String styleClass;

	IconType(String styleClass) {
		this.styleClass = styleClass;
	}

	/**
	 * A new span each call, so one icon can be added to several elements.
	 */
	public Span createIcon() {
		Span icon = new Span();
		icon.setClass("icon " + styleClass);
		return icon;
	}

	/** The style class of the icon. */
	public String getIconClass() {
		// The same class string createIcon puts on its span, e.g. "icon icon-disk".
		return "icon " + styleClass;
	}
}
