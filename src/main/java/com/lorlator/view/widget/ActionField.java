package com.lorlator.view.widget;

import org.apache.ecs.html.Input;

/**
 * A radio button with its label: one choice of a group that shares the input name.
 */
public class ActionField extends LabeledField
{
	public ActionField(String id, String name, String value, boolean checked, String label)
	{
		// Built by CheckboxField's input builder. The label is bound to id, not to name.
		super(createLabel(id, label), CheckboxField.createInput(Input.RADIO, name, id, value, checked));
	}
}
