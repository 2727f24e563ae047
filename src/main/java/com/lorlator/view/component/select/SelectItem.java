package com.lorlator.view.component.select;

import org.apache.ecs.Element;

/**
 * An entry of a select list: it draws itself as the list's option element.
 */
public interface SelectItem {

	/**
	 * SelectList calls this on every generate and adds the result to a new select.
	 */
	Element toElement();
}
