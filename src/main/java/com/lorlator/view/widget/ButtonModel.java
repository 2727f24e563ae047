/*
 * Pairs a button, whose name and id are one name and whose value is the caption, with a label
 * placed before it.
 */
package com.lorlator.view.widget;

import org.apache.ecs.html.Input;

/**
 * A button with a caption label beside it.
 */
public class ButtonModel extends LabeledField
{
	public ButtonModel(String name, String label)
	{
		super(createLabel(name, label), createButton(name, label));
	}

	private static Input createButton(String name, String label)
	{
		Input input = new Input(Input.BUTTON, name, label);
		input.setID(name);
		return input;
	}
}
