/*
 * Renders a bar of action items as one div: create fixes the id and the items, setStandAlone may
 * be called at any point before generate, and generate builds new markup from the current state on
 * each call. Each item is written either as its own markup or as a link that runs its script,
 * optionally followed by a rule.
 */
package com.lorlator.view.component.button;

import com.lorlator.view.component.ComponentActionItem;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.StringElement;
import org.apache.ecs.html.A;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.HR;

/**
 * A bar of action links above an entry of a form, one link an action item. A bar that stands
 * alone is shown apart from the entry it acts on.
 */
public final class ActionBar {

	private final String id;
	/**
	 * A fixed-size view of the array passed to create, kept in the order given.
	 */
	private final List<ComponentActionItem> items;
	private boolean standAlone;

	private ActionBar(final String id, final List<ComponentActionItem> items) {
		this.id = id;
		this.items = items;
	}

	public static ActionBar create(final String id, final ComponentActionItem... items) {
		return new ActionBar(id, Arrays.asList(items));
	}

	public void setStandAlone(final boolean standAlone) {
		this.standAlone = standAlone;
	}

	/** The bar's markup. */
	public Element generate() {
		final Div bar = new Div();
		// A null or empty id leaves the div with no id attribute.
		if (id != null && !id.isEmpty()) {
			bar.setID(id);
		}
		bar.setClass(standAlone ? "action-bar standalone" : "action-bar");
		for (final ComponentActionItem item : items) {
			// Markup an item supplies is written as it is, without escaping, and replaces the link
			// completely.
			if (item.getMarkup() != null) {
				bar.addElement(new StringElement(item.getMarkup()));
			} else {
				final A link = new A();
				// The href "#" makes the link clickable, and the onclick script does the work.
				link.setHref("#");
				if (item.getId() != null) {
					link.setID(item.getId());
				}
				if (item.getAction() != null) {
					link.setOnClick(item.getAction());
				}
				for (final Map.Entry<String, String> attribute : item.getAttributes().entrySet()) {
					link.addAttribute(attribute.getKey(), attribute.getValue());
				}
				// The label is escaped, so "a<b" shows as text.
				link.addElement(StringEscapeUtils.escapeHtml4(item.getLabel()));
				bar.addElement(link);
			}
			// The rule follows both kinds of item, markup or link.
			if (item.isDisplayHrUnderAction()) {
				bar.addElement(new HR());
			}
		}
		return bar;
	}
}
