package com.lorlator.view.component.choice;

/** A radio button with its label. */
public class RadioOption extends ChoiceOption {

	public RadioOption(final String id, final String name, final String value, final boolean checked, final String label) {
		// Radio buttons sharing a name form one group, of which only one can be checked.
		super("radio", id, name, value, checked, label);
	}
}
