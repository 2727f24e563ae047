/*
 * Builds a check box input together with its label.
 */
package com.lorlator.view.widget;

import org.apache.ecs.html.Input;

/**
 * A check box with its label.
 */
public class CheckboxField extends LabeledField
{
	public CheckboxField(String name, String id, String value, boolean checked, String label)
	{
		this(name, id, value, checked, label, null);
	}

	/**
	 * The name doubles as the id, so the label's for attribute points at the box.
	 */
	public CheckboxField(String name, String value, boolean checked, String label)
	{
		this(name, name, value, checked, label, null);
	}

	public CheckboxField(String name, String id, String value, boolean checked, String label, String help)
	{
		super(createLabel(id, label), createInput(Input.CHECKBOX, name, id, value, checked));
		// Help text is shown only when it is non-empty, and it goes on the label as its hover
		// title.
		if (help != null && help.length() > 0)
		{
			getLabel().setTitle(help);
		}
	}

	/**
	 * Also used for radio buttons, which pass Input.RADIO; a null value becomes empty text.
	 */
	static Input createInput(String type, String name, String id, String value, boolean checked)
	{
		Input input = new Input(type, name, value == null ? "" : value);
		// A null or empty id leaves the input without one, so a label made for that id matches
		// nothing.
		if (id != null && id.length() > 0)
		{
			input.setID(id);
		}
		input.setChecked(checked);
		return input;
	}

	public Input getCheckbox()
	{
		return getInput();
	}

	public Input build()
	{
		return getInput();
	}
}
