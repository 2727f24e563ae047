package com.lorlator.appl.courselist;

import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;

import java.util.List;
import java.util.ResourceBundle;

import org.apache.ecs.Element;

/**
 * A widget of a home page that lists items: it loads the items of the request's user, then renders
 * them. Its section name and list type tell the page where it stands and what it lists.
 */
public abstract class ListWidget implements WidgetInstance {

	/** The script every list widget uses. */
	private static final String LIST_SCRIPT = "listWidget.js";

	/** Loads the list for the user of the request; the widget itself, ready to be shown. */
	public abstract WidgetInstance load(TransactionContext context);

	@Override
	public abstract Element render(ViewContext context);

	@Override
	public abstract String getTitle(ResourceBundle bundle);

	/** The name of the section of the page the widget stands in. */
	protected abstract String getSectionName();

	/** The type of list the widget shows. */
	protected abstract String getListType();

	/** Adds the scripts the widget needs to the page's list of script files. */
	public void appendJavaScriptFileNames(List<String> names) {
		// The check keeps the script in the list only once, even when several widgets append to
		// the same list.
		if (!names.contains(LIST_SCRIPT)) {
			names.add(LIST_SCRIPT);
		}
	}
}
