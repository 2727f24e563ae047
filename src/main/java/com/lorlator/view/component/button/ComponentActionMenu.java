package com.lorlator.view.component.button;

import com.lorlator.view.component.ComponentActionItem;

import org.apache.ecs.Element;
import org.apache.ecs.html.Div;

/**
 * A drop-down menu of actions: the action bar of its entries under a toggle, aligned to the right
 * of its place where set so.
 */
public final class ComponentActionMenu {

	private final String id;
	private final ActionBar bar;
	private boolean alignRight;

	private ComponentActionMenu(final String id, final ActionBar bar) {
		this.id = id;
		this.bar = bar;
	}

	public static ComponentActionMenu create(final String id, final ComponentActionItem... items) {
		// The inner bar gets no id, which ActionBar skips, so only the menu's id is on the page.
		return new ComponentActionMenu(id, ActionBar.create(null, items));
	}

	public void setAlignRight(final boolean alignRight) {
		this.alignRight = alignRight;
	}

	/** The menu's markup. */
	public Element generate() {
		final Div menu = new Div();
		menu.setID(id);
		// The right alignment is only a style class; the entries are the same either way.
		menu.setClass(alignRight ? "action-menu align-right" : "action-menu");
		menu.addElement(bar.generate());
		return menu;
	}
}
