package com.lorlator.view.component;

import com.lorlator.view.component.choice.ChoiceOption;

import java.util.ArrayList;
import java.util.List;

import org.apache.ecs.Element;
import org.apache.ecs.html.Div;

/** A group of choice controls (check boxes, radio buttons) rendered one under the other. */
public class ControlGroup {

	private final List<ChoiceOption> options = new ArrayList<ChoiceOption>();

	public void add(final ChoiceOption option) {
		options.add(option);
	}

	/** The controls of the group, each in its own row, each followed by its child group. */
	public Element render() {
		final Div div = new Div();
		div.setClass("controlGroup");
		// Options render in the order added, and each option draws its own child group nested
		// under it.
		for (final ChoiceOption option : options) {
			div.addElement(option.render());
		}
		return div;
	}
}
