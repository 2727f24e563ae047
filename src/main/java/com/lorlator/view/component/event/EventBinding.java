package com.lorlator.view.component.event;

/**
 * A script run on an event of a component.
 */
public final class EventBinding {

	private final EventType type;
	/**
	 * Written as it is into an on-event attribute, so it must be valid script.
	 */
	private final String script;

	public EventBinding(final EventType type, final String script) {
		this.type = type;
		this.script = script;
	}

	public EventType getType() {
		return type;
	}

	public String getScript() {
		return script;
	}
}
