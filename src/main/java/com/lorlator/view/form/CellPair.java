package com.lorlator.view.form;

import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;

/**
 * A form field and its label, built together so that the label points at the field. Pages put
 * the two in separate cells, or the pair as one element.
 */
public class CellPair
{
	private final Label label;
	private final Input input;

	public CellPair(Label label, Input input)
	{
		this.label = label;
		this.input = input;
	}

	public Label getLabel()
	{
		return label;
	}

	public Label label()
	{
		return label;
	}

	public Input getInput()
	{
		return input;
	}

	public Input input()
	{
		return input;
	}

	public Input getField()
	{
		return input;
	}

	public Input field()
	{
		return input;
	}

	public Input getControl()
	{
		return input;
	}

	/**
	 * The label followed by the field, as one element.
	 */
	public Element toElement()
	{
		ElementContainer container = new ElementContainer();
		container.addElement(label);
		container.addElement(input);
		return container;
	}

	public Element getElement()
	{
		return toElement();
	}

	public Element render()
	{
		return toElement();
	}
}
