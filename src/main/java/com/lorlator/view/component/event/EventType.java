package com.lorlator.view.component.event;

/**
 * The events of the page a component's script may be bound to, by their DOM name.
 */
public enum EventType {
	/**
	 * The DOM name follows "on" in the attribute, e.g. onclick.
	 */
	CLICK("click");

	private final String domName;

	EventType(final String domName) {
		this.domName = domName;
	}

	public String getDomName() {
		return domName;
	}
}
