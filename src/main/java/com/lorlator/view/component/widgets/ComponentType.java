package com.lorlator.view.component.widgets;

import org.apache.ecs.Element;
import org.apache.ecs.html.I;

/**
 * The icons of the page's components, each an i element of its icon class.
 */
public enum ComponentType {
	INFO("icon-info"),
	TRIANGLE_SOUTH("icon-triangle-s"),
	ICON_LIST("icon-list"),
	CHECK("icon-check"),
	WARNING("icon-warning");

	private final String cssClass;

	ComponentType(final String cssClass) {
		this.cssClass = cssClass;
	}

	/** The icon. */
	public Element element() {
		// A new element is made on each call, so the same icon can be placed several times.
		return new I().setClass(cssClass);
	}

	/** The icon with a further class. */
	public Element elementWithClass(final String extraClass) {
		// E.g. CHECK with "green" gives the class "icon-check green". A null extra class gives
		// "icon-check null".
		return new I().setClass(cssClass + " " + extraClass);
	}
}
