package com.lorlator.view.catalogtree.list;

import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.util.TitleAndId;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.A;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.UL;

/**
 * The items chosen on a page (reviewers, courses...), listed by their titles in the site's title
 * format, each removable where the list is editable, with the toolbar that adds more.
 */
public class SelectedItemList<T extends TitleAndId> {

	private final List<T> items;

	public SelectedItemList(List<T> items) {
		// A null list becomes an empty one, so no method below needs a null check. A given list is
		// kept as is, so later changes to it show here.
		this.items = items == null ? new ArrayList<T>() : items;
	}

	/** The ids of the items, in their order. */
	public List<String> getSelectedIds() {
		final List<String> ids = new ArrayList<String>();
		for (T item : items) {
			ids.add(item.id);
		}
		return ids;
	}

	/**
	 * The list of the items; in mode WITH_DELETE each with the link that removes it (its text the
	 * message "delete").
	 */
	public Element render(ResourceBundle bundle, DisplayMode mode, TitleAndIdFormat format) {
		final UL list = new UL();
		list.setClass("selected-items");
		for (T item : items) {
			final LI entry = new LI();
			// Each entry's element id is item_ followed by the item id, so items with the same id
			// give entries with the same element id.
			entry.setID("item_" + item.id);
			// The formatted title is escaped as HTML, so markup in a title shows as text.
			entry.addElement(StringEscapeUtils.escapeHtml4(format.format(item)));
			if (mode == DisplayMode.WITH_DELETE) {
				final A remove = new A("#");
				remove.setClass("remove-item");
				// The id is escaped for a JavaScript string in single quotes, so a quote in an id
				// cannot end the argument.
				remove.setOnClick("removeSelectedItem('" + StringEscapeUtils.escapeEcmaScript(item.id) + "'); return false;");
				remove.addElement(StringEscapeUtils.escapeHtml4(bundle.getString("delete")));
				entry.addElement(" ").addElement(remove);
			}
			list.addElement(entry);
		}
		return list;
	}

	/** The toolbar above the list: the link that opens the window to add items. */
	public Element renderToolbar() {
		final Div toolbar = new Div();
		toolbar.setClass("selected-items-toolbar");
		final A add = new A("#");
		add.setClass("add-item icon-plus");
		add.setOnClick("addSelectedItems(); return false;");
		toolbar.addElement(add);
		return toolbar;
	}
}
