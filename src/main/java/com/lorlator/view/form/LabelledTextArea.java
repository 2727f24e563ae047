package com.lorlator.view.form;

import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import java.util.ResourceBundle;

import org.apache.ecs.html.Label;
import org.apache.ecs.html.Span;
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

	/**
	 * Returns the same area as getTextArea and area.
	 */
	public TextArea getInput()
	{
		return area;
	}

	public TextArea area()
	{
		return area;
	}

	/**
	 * Marks the text area as one that must be filled in: a mark after its label, titled in the
	 * user's language where the bundle has the text.
	 */
	public void markRequired(ResourceBundle bundle)
	{
		Span mark = new Span("*");
		mark.setClass("required");
		// Without a bundle or its "required" key the mark has no title. Each call adds one more
		// mark to the label.
		if (bundle != null && bundle.containsKey("required"))
			mark.setTitle(bundle.getString("required"));
		label.addElement(mark);
	}

	public Element toElement()
	{
		ElementContainer container = new ElementContainer();
		// The label comes first, then the area, in one container.
		container.addElement(label);
		container.addElement(area);
		return container;
	}

	public Element render()
	{
		return toElement();
	}
}
