package com.lorlator.view.form;

import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.TextArea;

/**
 * A text area and its label.
 */
public class LabelledTextArea
{
	private final Label label;
	private final TextArea area;

	public LabelledTextArea(Label label, TextArea area)
	{
		this.label = label;
		this.area = area;
	}

	public Label getLabel()
	{
		return label;
	}

	public Label label()
	{
		return label;
	}

	public TextArea getTextArea()
	{
		return area;
	}

	public TextArea getInput()
	{
		return area;
	}

	public TextArea area()
	{
		return area;
	}

	public Element toElement()
	{
		ElementContainer container = new ElementContainer();
		container.addElement(label);
		container.addElement(area);
		return container;
	}

	public Element render()
	{
		return toElement();
	}
}
