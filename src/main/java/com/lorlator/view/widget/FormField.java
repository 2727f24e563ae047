/*
 * Pairs a label with either a text area or a single-line input; getTextArea is null in the input
 * case.
 */
package com.lorlator.view.widget;

import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.TextArea;

/**
 * A labelled multi-line text field, or a labelled single-line input.
 */
public class FormField extends LabeledField
{
	private final TextArea textArea;

	public FormField(Label label, TextArea textArea)
	{
		// No input is passed, so the label goes before the area.
		super(label, null, textArea);
		this.textArea = textArea;
	}

	public FormField(Label label, Input input)
	{
		super(label, input);
		this.textArea = null;
	}

	public TextArea getTextArea()
	{
		return textArea;
	}
}
