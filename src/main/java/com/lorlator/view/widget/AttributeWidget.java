package com.lorlator.view.widget;

import com.lorlator.util.HtmlUtil;

import java.util.ResourceBundle;

import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Span;

/**
 * A labelled text input for one attribute of a record; it can be marked required, carry a
 * character counter and open a lookup.
 */
public class AttributeWidget extends LabeledField
{
	private boolean required;
	private boolean counter;

	public AttributeWidget(Label label, Input input)
	{
		super(label, input);
	}

	public AttributeWidget(String name, String id, String value, int maxLength, int size, String label)
	{
		this(createLabel(id, label), createInput(name, id, value, maxLength, size));
	}

	private static Input createInput(String name, String id, String value, int maxLength, int size)
	{
		Input input = new Input(Input.TEXT, name, value == null ? "" : value);
		input.setID(id);
		// Zero or negative values leave the attribute off, so the browser default applies.
		if (maxLength > 0)
		{
			input.setMaxlength(maxLength);
		}
		if (size > 0)
		{
			input.setSize(size);
		}
		return input;
	}

	/**
	 * Same as localize, without returning the widget.
	 */
	public void setBundle(ResourceBundle bundle)
	{
		localize(bundle);
	}

	/**
	 * Marks the field as one that must be filled in.
	 */
	public void setRequired(ResourceBundle bundle)
	{
		markRequired(bundle);
	}

	public AttributeWidget markRequired(ResourceBundle bundle)
	{
		// The guard stops a second call from adding a second marker.
		if (!required)
		{
			required = true;
			getLabel().addElement(HtmlUtil.requiredMarker());
			getInput().addAttribute("required", "required");
		}
		return this;
	}

	/**
	 * Shows how many characters are left of the input's maximum length.
	 */
	public void addCounter(ResourceBundle bundle)
	{
		if (!counter)
		{
			counter = true;
			// Reads the id and maxlength the input already has, so call this after they are set.
			// Without maxlength the counter starts blank.
			String id = getInput().getAttribute("id");
			Span count = new Span();
			count.setClass("counter");
			count.setID(id + "_counter");
			String max = getInput().getAttribute("maxlength");
			count.addElement(max == null ? "" : max);
			// On each key-up the span shows maxLength minus the current length, e.g. 50 - 12 = 38.
			getInput().setOnKeyUp("document.getElementById('" + id + "_counter').innerHTML=this.maxLength-this.value.length;");
			addElement(count);
		}
	}

	/**
	 * Marks the input as text in the bundle's language.
	 */
	public AttributeWidget localize(ResourceBundle bundle)
	{
		getInput().addAttribute("lang", bundle.getLocale().toLanguageTag());
		return this;
	}

	public AttributeWidget setLookup(boolean lookup)
	{
		// Replaces any class the input had; false leaves an empty class.
		getInput().setClass(lookup ? "lookup" : "");
		return this;
	}
}
