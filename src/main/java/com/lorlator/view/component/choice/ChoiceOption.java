package com.lorlator.view.component.choice;

import com.lorlator.view.component.ControlGroup;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;

/** A choice control (a check box or a radio button) with its label, and the group of controls nested under it. */
public abstract class ChoiceOption {

	private final Input input;
	private final String id;
	private final String label;
	private ControlGroup children;

	protected ChoiceOption(final String type, final String id, final String name, final String value, final boolean checked,
			final String label) {
		this.input = new Input().setType(type).setName(name).setValue(value);
		// The id goes on the input and on the label's for, so clicking the label toggles the
		// control; ids must be unique on the page.
		input.setID(id);
		input.setChecked(checked);
		this.id = id;
		this.label = label;
	}

	public void setDisabled(final boolean disabled) {
		input.setDisabled(disabled);
	}

	/** The controls shown (indented) under this one. */
	public void setChildren(final ControlGroup children) {
		this.children = children;
	}

	/** The control, its label and its children. */
	public Element render() {
		final Div div = new Div();
		div.addElement(input);
		div.addElement(new Label().setFor(id).addElement(StringEscapeUtils.escapeHtml4(label)));
		// Children go in a nested div after the label, so each group within a group indents one
		// level more.
		if (children != null) {
			final Div nested = new Div();
			nested.setClass("controlChildren");
			div.addElement(nested.addElement(children.render()));
		}
		return div;
	}
}
