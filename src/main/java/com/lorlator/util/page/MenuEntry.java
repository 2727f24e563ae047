package com.lorlator.util.page;

import com.google.common.html.HtmlEscapers;

import org.apache.ecs.html.A;
import org.apache.ecs.html.LI;

/**
 * A link of a page menu: the transaction it opens, the parameters it passes, its label, and whether
 * it stands for the page shown now (active).
 */
public class MenuEntry {

	private final String txCode;
	private final String parameters;
	private final String label;
	private final boolean active;

	public MenuEntry(final String txCode, final String parameters, final String label) {
		this(txCode, parameters, label, false);
	}

	/**
	 * Protected: the public constructor always makes an inactive entry, so only subclasses can
	 * mark one active.
	 */
	protected MenuEntry(final String txCode, final String parameters, final String label, final boolean active) {
		this.txCode = txCode;
		this.parameters = parameters;
		this.label = label;
		this.active = active;
	}

	public String getTxCode() {
		return txCode;
	}

	public String getParameters() {
		return parameters;
	}

	public String getLabel() {
		return label;
	}

	public boolean isActive() {
		return active;
	}

	/** Whether the entry can be followed: it names a transaction. */
	public boolean isEnabled() {
		// An empty code counts the same as a null one.
		return txCode != null && !txCode.isEmpty();
	}

	/** Writes the entry as an item of the menu list: its label, linked to the given url where it can be followed, marked when active. */
	public void render(final StringBuilder sb, final String url) {
		// A null label renders as an empty item. The text is escaped, so a label can't inject
		// markup.
		final String text = HtmlEscapers.htmlEscaper().escape(label == null ? "" : label);
		// An entry that can't be followed is written as plain text, and the url is not used.
		final LI item = isEnabled() ? new LI().addElement(new A(url, text)) : new LI().addElement(text);
		if (active) {
			item.setClass("active");
		}
		sb.append(item);
	}
}
