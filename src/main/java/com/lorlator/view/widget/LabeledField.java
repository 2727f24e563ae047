package com.lorlator.view.widget;

import org.apache.ecs.ConcreteElement;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Span;

/**
 * A form control with its label. The field renders as both together; the label and the control
 * can also be placed apart, e.g. in two table cells.
 */
public class LabeledField extends Span
{
	private final Label label;
	private final Input input;
	private final ConcreteElement element;

	public LabeledField(Label label, Input input)
	{
		// The input is also the element rendered.
		this(label, input, input);
	}

	protected LabeledField(Label label, Input input, ConcreteElement element)
	{
		this.label = label;
		this.input = input;
		this.element = element;
		// A null input (a text area, for example) takes the label-first order.
		String type = input == null ? null : input.getAttribute("type");
		// Check boxes and radio buttons come before their label; every other control comes after
		// it.
		if (Input.CHECKBOX.equals(type) || Input.RADIO.equals(type))
		{
			addElement(element).addElement(label);
		}
		else
		{
			addElement(label).addElement(element);
		}
	}

	/**
	 * Creates a label for the control with the given id.
	 */
	protected static Label createLabel(String id, String text)
	{
		Label label = new Label(id);
		if (text != null)
		{
			label.addElement(text);
		}
		return label;
	}

	public Label getLabel()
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

	/**
	 * The control alone, without its label.
	 */
	public ConcreteElement getElement()
	{
		return element;
	}

	/**
	 * The label and the control together.
	 */
	public ConcreteElement render()
	{
		// The field is itself the label and the control, so render, toElement and element all
		// return it.
		return this;
	}

	public ConcreteElement toElement()
	{
		return this;
	}

	public ConcreteElement element()
	{
		return this;
	}
}
