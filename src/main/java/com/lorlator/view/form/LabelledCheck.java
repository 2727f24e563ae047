package com.lorlator.view.form;

import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;

/**
 * A check box or radio button with its label.
 */
public class LabelledCheck extends LabelledInput
{
	/**
	 * Drawn as LabelledInput draws it: the box first, then its label.
	 */
	public LabelledCheck(Label label, Input input)
	{
		super(label, input);
	}
}
