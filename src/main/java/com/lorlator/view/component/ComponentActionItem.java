package com.lorlator.view.component;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One entry of an action menu: a label and the action it triggers (a URL, or the name of the form
 * parameter it sets), or a piece of markup shown as it is. Extra attributes go onto the entry's link.
 */
public class ComponentActionItem {

	private final String id;
	private final String label;
	private final String action;
	private final String markup;
	/**
	 * Keeps insertion order, so attributes go onto the link in the order they were first added.
	 */
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private boolean displayHrUnderAction;

	/** An entry shown as the given markup. */
	public ComponentActionItem(final String markup) {
		// A markup entry has no id, label or action; ActionBar writes its markup as it is and
		// draws no link for it.
		this(null, null, null, markup);
	}

	/** An entry with a label and the action it triggers. */
	public ComponentActionItem(final String label, final String action) {
		this(null, label, action, null);
	}

	/** An entry with an id, a label and the action it triggers. */
	public ComponentActionItem(final String id, final String label, final String action) {
		this(id, label, action, null);
	}

	private ComponentActionItem(final String id, final String label, final String action, final String markup) {
		this.id = id;
		this.label = label;
		this.action = action;
		this.markup = markup;
	}

	/** Adds an attribute to the entry's link; a second value for a name replaces the first. */
	public void addAttribute(final String name, final String value) {
		// Replacing a value keeps the name's first place in the order.
		attributes.put(name, value);
	}

	/** Whether a rule is drawn under this entry. */
	public void setDisplayHrUnderAction(final boolean displayHrUnderAction) {
		this.displayHrUnderAction = displayHrUnderAction;
	}

	public boolean isDisplayHrUnderAction() {
		return displayHrUnderAction;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getAction() {
		return action;
	}

	/** The markup of an entry given as markup, null otherwise. */
	public String getMarkup() {
		return markup;
	}

	/**
	 * The live map is handed out, so changes made through it reach the link's attributes.
	 */
	public Map<String, String> getAttributes() {
		return attributes;
	}
}
