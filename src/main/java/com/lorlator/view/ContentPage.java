package com.lorlator.view;

import com.lorlator.util.DateFilter;
import com.lorlator.util.JQuery;

import org.apache.ecs.html.Input;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;

/**
 * A page that edits one record in a form: its body is the form's content, the bar of its actions,
 * the closing of the form, its scripts and, below, the entries the record already holds.
 */
public abstract class ContentPage extends BasePage2 {

	/** The dialog the editor's smart links open; null where the page offers none. */
	protected Object contextDialog;

	/**
	 * Null until setDateFilter is called.
	 */
	private DateFilter dateFilter;

	/**
	 * @param title the title of the page; empty for none
	 * @param styleSheet the style sheet of the page; null for the usual one
	 * @param url the URL of the page, where its form posts back to
	 */
	protected ContentPage(final String title, final String styleSheet, final String url) {
		super(title, styleSheet, url);
	}

	@Override
	protected void formatBody(final ViewContext context) {
		// The order is fixed. Entries come after formatClosing, so they fall outside the form and
		// its submit, and the form's scripts run before the entries are written.
		formatContent(context);
		formatActionBar(context);
		formatClosing(context);
		formatScripts(context);
		formatEntries(context);
	}

	/** Writes the fields of the form. */
	protected abstract void formatContent(ViewContext context);

	/** Writes the bar of the form's actions. */
	protected abstract void formatActionBar(ViewContext context);

	/** Writes the scripts of the form. */
	protected abstract void formatScripts(ViewContext context);

	/** Closes the form. */
	protected abstract void formatClosing(ViewContext context);

	/** Writes the entries the record already holds. */
	protected abstract void formatEntries(ViewContext context);

	/** Whether the record holds no entries yet. */
	protected abstract boolean hasNoEntries();

	/** The filter of the dates of the entries listed; null for none. */
	public void setDateFilter(final DateFilter dateFilter) {
		this.dateFilter = dateFilter;
	}

	protected DateFilter getDateFilter() {
		return dateFilter;
	}

	/** The script components of the page. */
	protected JQuery getComponents() {
		// Each call builds a new instance, apart from the one BasePage writes the head from.
		// Modules enabled on it never reach the head on their own.
		return JQuery.newInstanceWithCore();
	}

	/** Adds a script (or a .css style sheet) to the head of the page, relative to the document root. */
	protected void addHeaderInclude(final ViewContext context, final String resource) {
		addHeaderResource(context, resource);
	}

	/**
	 * Adds a button to the row of actions.
	 * @param row the row of actions
	 * @param type the type of the input (button, submit)
	 * @param name its name
	 * @param label its label
	 * @param onClick the script it runs when clicked
	 * @param enabled whether it may be clicked
	 */
	protected void addAccessRow(final TR row, final String type, final String name, final String label, final String onClick,
			final boolean enabled) {
		final Input button = new Input().setType(type).setName(name).setValue(label);
		button.setOnClick(onClick);
		// Inverted: a button that may not be clicked is set disabled.
		button.setDisabled(!enabled);
		row.addElement(new TD().addElement(button));
	}
}
