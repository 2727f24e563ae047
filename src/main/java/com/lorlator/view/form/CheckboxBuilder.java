/*
 * Collects checkbox settings through chained setters, then build() creates the input and a label
 * tied to the same id. getInput and getLabel return null until build() has run, and each build()
 * call replaces both elements.
 */
package com.lorlator.view.form;

import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;

/**
 * Builds a checkbox and its label: id, name, value, whether it can be changed and whether it is shown.
 */
public class CheckboxBuilder {

	private String id;
	private String name;
	private String value;
	/**
	 * Both flags default to false, so a checkbox built without calling enabled(true) and
	 * visible(true) is disabled and hidden.
	 */
	private boolean enabled;
	private boolean visible;

	private Input input;
	private Label label;

	public static CheckboxBuilder builder() {
		return new CheckboxBuilder();
	}

	public CheckboxBuilder id(final String id) {
		this.id = id;
		return this;
	}

	public CheckboxBuilder name(final String name) {
		this.name = name;
		return this;
	}

	public CheckboxBuilder value(final String value) {
		this.value = value;
		return this;
	}

	public CheckboxBuilder enabled(final boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	public CheckboxBuilder visible(final boolean visible) {
		this.visible = visible;
		return this;
	}

	public CheckboxBuilder build() {
		input = new Input(Input.CHECKBOX, name, value);
		input.setID(id);
		input.setDisabled(!enabled);
		// The label only points at the id and has no text, so callers add the caption themselves.
		label = new Label(id);
		if (!visible) {
			input.setStyle("display:none");
			label.setStyle("display:none");
		}
		return this;
	}

	public Input getInput() {
		return input;
	}

	public Label getLabel() {
		return label;
	}
}
