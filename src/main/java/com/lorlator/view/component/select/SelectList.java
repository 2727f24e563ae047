package com.lorlator.view.component.select;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.ecs.Element;
import org.apache.ecs.html.Select;

/**
 * A drop-down list of a form: its name and id, and its entries in order.
 */
public class SelectList {

	private final List<SelectItem> items = new ArrayList<SelectItem>();
	private String name;
	private String id;

	public SelectList(final SelectItem... items) {
		// The items are copied into the list, so later changes to the array do not reach it.
		this.items.addAll(Arrays.asList(items));
	}

	public void setItems(final List<SelectItem> items) {
		// Replaces the entries in place. The given list is copied, not held.
		this.items.clear();
		this.items.addAll(items);
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setId(final String id) {
		this.id = id;
	}

	/** The select element with an option for each entry. */
	public Element generate() {
		final Select select = new Select();
		// Name and id are set only when given, so a list without them renders neither attribute.
		if (name != null) {
			select.setName(name);
		}
		if (id != null) {
			select.setID(id);
		}
		for (final SelectItem item : items) {
			select.addElement(item.toElement());
		}
		return select;
	}
}
