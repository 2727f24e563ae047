package com.lorlator.view.form;

import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Span;

import com.lorlator.view.widget.CellWidget;

/**
 * A form field and its label, built together so that the label points at the field. Pages put
 * the two in separate cells, or the pair as one element.
 */
public class CellPair implements CellWidget
{
	private static final String REQUIRED_KEY = "required";

	private final Label label;
	private final Input input;
	private ResourceBundle bundle;

	public CellPair(Label label, Input input)
	{
		this.label = label;
		this.input = input;
	}

	/**
	 * These accessors return the same label and input objects, so a change made through one shows
	 * through all.
	 */
	public Label getLabel()
	{
		return label;
	}

	public Label label()
	{
		return label;
	}

	/**
	 * The label, whose text is the pattern a page fills the field (and what goes with it) into.
	 */
	public Label getTemplate()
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

	public Input getCell()
	{
		return input;
	}

	/**
	 * Marks the field as one that must be filled in: a mark after its label, titled in the
	 * user's language where the bundle has the text.
	 */
	public void markRequired(ResourceBundle bundle)
	{
		// Each call adds another mark; calling it twice shows two.
		Span mark = new Span("*");
		mark.setClass("required");
		// Without the key the mark gets no title rather than failing.
		if (bundle != null && bundle.containsKey(REQUIRED_KEY))
			mark.setTitle(bundle.getString(REQUIRED_KEY));
		label.addElement(mark);
	}

	/**
	 * The pair, marked required where it is (in the bundle's language) by {@link #markRequired()}.
	 */
	public CellPair withBundle(ResourceBundle bundle)
	{
		// Only stores the bundle for markRequired(); no mark is added here.
		this.bundle = bundle;
		return this;
	}

	/** Marks the field required, in the language of the pair's bundle. */
	public void markRequired()
	{
		// With no bundle set, the mark gets no title.
		markRequired(bundle);
	}

	public Element getContent()
	{
		return toElement();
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
		// The label always precedes the field; getContent, getElement and render each build a new
		// container this way.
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
