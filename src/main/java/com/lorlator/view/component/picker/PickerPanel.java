/*
 * Renders a criterion picker as a string: a titled div that lists the chosen entries, followed by
 * a hidden input carrying their ids. Setters configure title, description, icon and layout flags,
 * and generate reads them in one pass. Subclasses add their content through addRows, which
 * generate calls last.
 */
package com.lorlator.view.component.picker;

import com.lorlator.appl.search.SearchEntry;
import com.lorlator.core.ContextScope;
import com.lorlator.core.UserSession;
import com.lorlator.criteria.Criterion;
import com.lorlator.util.MessageBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.UL;

/**
 * The panel a search criterion is picked in: its title and description, the entries chosen
 * (listed, and their ids in the criterion's hidden input), collapsible or compact where set so.
 * The pickers of particular things add their rows to it.
 */
public class PickerPanel {

	protected final ContextScope site;
	protected final UserSession session;
	protected final MessageBundle bundle;
	protected final Criterion criterion;
	/**
	 * Never assigned here; left null, it adds no size class.
	 */
	protected PickerSize size;
	private String title;
	private String titleKey;
	private String descriptionKey;
	private String iconClass;
	private boolean collapsible;
	private boolean compact;

	public PickerPanel(final ContextScope site, final UserSession session, final MessageBundle bundle, final Criterion criterion) {
		this.site = site;
		this.session = session;
		this.bundle = bundle;
		this.criterion = criterion;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public void setTitleKey(final String titleKey) {
		this.titleKey = titleKey;
	}

	public void setDescriptionKey(final String descriptionKey) {
		this.descriptionKey = descriptionKey;
	}

	public void setIconClass(final String iconClass) {
		this.iconClass = iconClass;
	}

	public void setCollapsible(final boolean collapsible) {
		this.collapsible = collapsible;
	}

	public void setCompact(final boolean compact) {
		this.compact = compact;
	}

	/** The panel's markup. */
	public String generate() {
		final Div panel = new Div();
		// An input id of "asset" gives the panel the id "assetPicker"; without an input id, the
		// criterion key is used.
		panel.setID(criterion.getInputId() == null ? criterion.getKey() : criterion.getInputId() + "Picker");
		// With no size, compact and collapsible give "picker compact collapsible".
		panel.setClass("picker" + (size == null ? "" : " " + size.getCssClass()) + (compact ? " compact" : "")
				+ (collapsible ? " collapsible" : ""));
		// A literal title takes precedence over titleKey; with neither, no header div is written.
		final String heading = title != null ? title : titleKey != null ? bundle.getString(titleKey) : null;
		if (heading != null) {
			final Div header = new Div();
			header.setClass(iconClass == null ? "picker-title" : "picker-title " + iconClass);
			header.addElement(StringEscapeUtils.escapeHtml4(heading));
			panel.addElement(header);
		}
		if (descriptionKey != null) {
			final Div description = new Div();
			description.setClass("picker-description");
			panel.addElement(description.addElement(StringEscapeUtils.escapeHtml4(bundle.getString(descriptionKey))));
		}
		final UL chosen = new UL();
		chosen.setClass("picker-selection");
		// The list and the hidden value below both iterate the same selected map, so names and ids
		// stay in matching order.
		for (final SearchEntry entry : criterion.getSelected().values()) {
			chosen.addElement(new LI().addElement(StringEscapeUtils.escapeHtml4(entry.getName())));
		}
		panel.addElement(chosen);
		// Selected keys "12" and "40" give the value "12,40"; an empty selection gives an empty
		// value.
		panel.addElement(new Input(Input.HIDDEN, criterion.getInputName() == null ? criterion.getKey() : criterion.getInputName(),
				String.join(",", criterion.getSelected().keySet())));
		// Running last places subclass rows after the hidden input.
		addRows(panel);
		// Unlike the button components, this returns the markup as a string rather than an
		// element.
		return panel.toString();
	}

	/** Adds the rows of the picked things to the panel; the plain panel has none. */
	protected void addRows(final Div panel) {
	}
}
