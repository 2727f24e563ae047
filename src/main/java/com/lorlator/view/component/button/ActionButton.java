package com.lorlator.view.component.button;

import com.lorlator.view.component.event.EventBinding;
import com.lorlator.view.component.icon.IconType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.Button;

/**
 * A button of a page's actions: its id (also its name, posted when it is clicked), its label, an
 * icon before the label where it has one, and whether it may be clicked.
 */
public final class ActionButton {

	private final String id;
	private final String label;
	private final IconType icon;
	private boolean disabled;
	private final List<EventBinding> handlers = new ArrayList<EventBinding>();
	private Alignment alignment;

	private ActionButton(final String id, final String label, final IconType icon) {
		this.id = id;
		this.label = label;
		this.icon = icon;
	}

	public static ActionButton create(final String id, final String label) {
		return new ActionButton(id, label, null);
	}

	public static ActionButton create(final String id, final String label, final IconType icon) {
		return new ActionButton(id, label, icon);
	}

	public void setDisabled(final boolean disabled) {
		this.disabled = disabled;
	}

	/** Binds a script to an event of the button. */
	public void addHandler(final EventBinding handler) {
		handlers.add(handler);
	}

	public void setAlignment(final Alignment alignment) {
		this.alignment = alignment;
	}

	/** The button's markup. */
	public Element generate() {
		final Button button = new Button();
		button.setType("submit");
		button.setID(id);
		// The name equals the id, so the id of the clicked button is posted with the form and
		// tells which action was chosen.
		button.setName(id);
		button.setClass("action-button");
		button.setDisabled(disabled);
		if (alignment != null) {
			// This replaces the class set above rather than adding to it; e.g. RIGHT gives
			// "action-button align-right".
			button.setClass("action-button align-" + alignment.name().toLowerCase());
		}
		for (final EventBinding handler : handlers) {
			// Each binding becomes an inline attribute named after its event, e.g. onclick.
			button.addAttribute("on" + handler.getType().getDomName(), handler.getScript());
		}
		if (icon != null) {
			button.addElement(icon.createIcon());
		}
		// The label is escaped and comes after the icon.
		button.addElement(StringEscapeUtils.escapeHtml4(label));
		return button;
	}
}
