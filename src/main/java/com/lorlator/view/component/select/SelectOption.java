package com.lorlator.view.component.select;

import org.apache.ecs.Element;
import org.apache.ecs.html.Option;

/**
 * One choice of a select list: the label it shows, the value it submits and whether it is chosen.
 */
public class SelectOption implements SelectItem {

	private final String label;
	private final String value;
	/**
	 * Not chosen until setSelected(true) is called.
	 */
	private boolean selected;

	public SelectOption(final String label, final String value) {
		this.label = label;
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setSelected(final boolean selected) {
		this.selected = selected;
	}

	@Override
	public Element toElement() {
		// The value becomes the option's value and the label its text. The label is added as
		// given.
		final Option option = new Option(value);
		option.addElement(label);
		option.setSelected(selected);
		return option;
	}
}
