package com.lorlator.view.component.choice;

/** A check box with its label. */
public class CheckboxOption extends ChoiceOption {

	public CheckboxOption(final String id, final String name, final String value, final boolean checked, final String label) {
		// Its id names the input and ties the label to it.
		super("checkbox", id, name, value, checked, label);
	}
}
