package com.lorlator.view.widget;

import com.lorlator.view.form.LabelledCheck;

import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;

/**
 * One choice of a group of radio buttons, with its label: pages put the button and the label
 * apart, each where the layout wants it.
 */
public class ChoiceControl extends LabelledCheck
{
	public ChoiceControl(Label label, Input input)
	{
		// Adds nothing to LabelledCheck; the type only names radio choices.
		super(label, input);
	}
}
