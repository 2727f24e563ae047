package com.lorlator.view;

/**
 * A page that writes its content into the page buffer ({@link #writeContent}); its title is its
 * page title, and it shows the navigation where it allows it. Pages that are also components of
 * another page (PageComponent) are initialised and titled through it.
 */
public abstract class PageTarget extends BasePage {

	/** Writes the content of the page. */
	protected abstract void writeContent(ViewContext context);

	@Override
	protected void formatBody(final ViewContext context) {
		writeContent(context);
	}

	/** The title of the page in that context, null for none. */
	protected String getPageTitle(final ViewContext context) {
		// Subclasses title the page here; getTitle(context) returns the same value.
		return null;
	}

	@Override
	protected String getTitle(final ViewContext context) {
		return getPageTitle(context);
	}

	/** The title of the page as a component, without a context; null for none. */
	public String getTitle14() {
		return null;
	}

	/**
	 * Apart from getTitle(context): this returns getTitle14(), null by default. Overriding one
	 * doesn't change the other.
	 */
	public String getTitle() {
		return getTitle14();
	}

	/** Whether the user of the context may take the given action on the page. */
	protected abstract boolean checkAccess(ViewContext context, String action);

	/** Whether the page shows the navigation in that context. */
	protected boolean allowNavigation(final ViewContext context) {
		return true;
	}

	@Override
	protected boolean isNavigationVisible(final ViewContext context) {
		// Only one of BasePage's conditions: popups and pages that aren't full still show no
		// navigation.
		return allowNavigation(context);
	}

	/**
	 * Made public with an empty body; BasePage calls it in render after the body's opening tag.
	 */
	@Override
	public void initialize(final ViewContext context) {
	}
}
