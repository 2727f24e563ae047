package com.lorlator.view.widget;

import org.apache.ecs.Element;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;

/**
 * A form field with its label, as pages put them in a row: the two in separate cells, or the
 * pair as one element.
 */
public interface CellWidget
{
	/**
	 * The label alone, for placing in its own cell apart from the control.
	 */
	Label getLabel();

	Input getInput();

	Input getCell();

	Input getControl();

	Element getContent();

	Element getElement();

	Element toElement();
}
