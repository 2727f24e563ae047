package com.lorlator.view.component.list;

import com.lorlator.element.Element2;
import com.lorlator.element.JsonNode;

/**
 * An entry of a list sent to the page: its id, label, whether it can be opened, and its data.
 */
public class ListItem {

	private final String id;
	private final String label;
	private final boolean expandable;
	/**
	 * Starts as Element2.NULL rather than null, so an item without data still has a data entry.
	 */
	private Element2 data = Element2.NULL;

	public ListItem(String id, String label, boolean expandable) {
		this.id = id;
		this.label = label;
		this.expandable = expandable;
	}

	public void setData(Element2 data) {
		this.data = data;
	}

	public Element2 toElement() {
		// The keys id, label, expandable and data, in that order.
		return Element2.objectOf(new JsonNode("id", Element2.ofString(id)), new JsonNode("label", Element2.ofString(label)),
				new JsonNode("expandable", Element2.of(expandable)), new JsonNode("data", data));
	}
}
