package com.lorlator.view.selection.list;

import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.util.TitleAndId;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.A;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.UL;

/**
 * The items selected on a page: their ids, the controls that add items, and their list.
 *
 * @param <T> the items
 */
public class ItemSelector<T extends TitleAndId> {

	private final List<T> items;

	public ItemSelector(List<T> items) {
		// A null list becomes an empty one, so the methods below never iterate null. A given list
		// is kept, not copied.
		this.items = items == null ? new ArrayList<T>() : items;
	}

	/** The ids of the items, in their order. */
	public List<String> getItemIds() {
		List<String> ids = new ArrayList<String>();
		for (T item : items) {
			ids.add(item.id);
		}
		return ids;
	}

	/** The controls that add items: the button that opens the selection, and the field of the ids. */
	public Element renderControls() {
		Div controls = new Div();
		controls.setClass("itemControls");
		// All ids go in one comma-joined value: items "a" and "b" give "a,b", and no items give an
		// empty value.
		controls.addElement(new Input().setType("hidden").setName("itemIds").setValue(String.join(",", getItemIds())));
		controls.addElement(new Input().setType("button").setName("addItems"));
		return controls;
	}

	/** The list of the items, each by its title and id, with a delete link where the mode allows. */
	public Element renderList(ResourceBundle bundle, ListMode mode, TitleAndIdFormat format) {
		UL list = new UL();
		list.setClass("itemList");
		for (T item : items) {
			// The formatted title and id are escaped before they become the entry's text.
			LI entry = new LI().addElement(StringEscapeUtils.escapeHtml4(format.format(item)));
			// Only WITH_DELETE adds the link; READ_ONLY or a null mode shows the item without one.
			if (mode == ListMode.WITH_DELETE) {
				A delete = new A("#", "x");
				delete.setClass("delete");
				// data-id ties the delete link to its item, since the href "#" names no target.
				delete.addAttribute("data-id", item.id);
				entry.addElement(delete);
			}
			list.addElement(entry);
		}
		return list;
	}
}
