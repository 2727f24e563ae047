package com.lorlator.view.form;

import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;

/**
 * A field with its label after it, as check boxes and radio buttons are shown.
 */
public class LabelledInput extends CellPair
{
	public LabelledInput(Label label, Input input)
	{
		super(label, input);
	}

	/**
	 * The box first, then its label.
	 */
	@Override
	public Element toElement()
	{
		// The order is the reason for this override: the label text follows the box. Both go into
		// one container.
		ElementContainer container = new ElementContainer();
		container.addElement(getInput());
		container.addElement(getLabel());
		return container;
	}
}
