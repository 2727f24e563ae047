/*
 * Collects an icon class, a label, extra attributes and event scripts, and generate turns them
 * into a button of type "button". Attributes are written first and event bindings after them, each
 * in the order added.
 */
package com.lorlator.view.component.button;

import com.lorlator.view.component.event.EventBinding;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.ecs.Element;
import org.apache.ecs.html.Button;

/**
 * A button with an icon (by its class) and a label, its attributes, where it stands, and the scripts bound to its events.
 */
public final class IconButton {

	/**
	 * A class name that is placed directly into the class attribute.
	 */
	private final String icon;
	private final String label;
	/**
	 * Insertion-ordered, so setting an existing name replaces its value but keeps its first
	 * position.
	 */
	private final Map<String, String> attributes = new LinkedHashMap<>();
	private final List<EventBinding> bindings = new ArrayList<>();
	/**
	 * Must not be null, since generate calls name() on it.
	 */
	private Alignment alignment = Alignment.LEFT;

	private IconButton(final String icon, final String label) {
		this.icon = icon;
		this.label = label;
	}

	public static IconButton create(final String icon, final String label) {
		return new IconButton(icon, label);
	}

	public void setAttribute(final String name, final String value) {
		attributes.put(name, value);
	}

	public void setAlignment(final Alignment alignment) {
		this.alignment = alignment;
	}

	public void addEventBinding(final EventBinding binding) {
		bindings.add(binding);
	}

	/** The button's markup. */
	public Element generate() {
		final Button button = new Button();
		button.setType("button");
		// For example, "icon-plus" with RIGHT gives "icon-button icon-plus align-right".
		button.setClass("icon-button " + icon + " align-" + alignment.name().toLowerCase());
		for (final Map.Entry<String, String> attribute : attributes.entrySet()) {
			button.addAttribute(attribute.getKey(), attribute.getValue());
		}
		for (final EventBinding binding : bindings) {
			// A CLICK binding becomes an "onclick" attribute that holds the script.
			button.addAttribute("on" + binding.getType().getDomName(), binding.getScript());
		}
		button.addElement(org.apache.commons.lang3.StringEscapeUtils.escapeHtml4(label));
		return button;
	}
}
