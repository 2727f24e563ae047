package com.lorlator.view.form;

import java.util.ResourceBundle;

import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;

/**
 * A text or password field and its label, placed by the page one at a time.
 */
public class InputFieldBuilder extends CellPair
{
	public InputFieldBuilder(Label label, Input input)
	{
		super(label, input);
	}

	/** The field with its label, as it is built. */
	public CellPair build(ResourceBundle bundle)
	{
		// Returns this same pair unchanged. The bundle is never read, so null is accepted.
		return this;
	}
}
