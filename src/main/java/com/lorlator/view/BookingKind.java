package com.lorlator.view;

/**
 * A page drawn in the application's frame whose subclasses name its title and write its content, may
 * write content of their own before it, and add resources (scripts, style sheets) to its head.
 */
public abstract class BookingKind extends BasePage {

	/** The rich text editor the page uses; null for none. */
	protected String richTextEditor;

	/**
	 * This is the only constructor and it passes no URL, so getUrl() is always null here.
	 */
	protected BookingKind(final boolean popup) {
		super(popup);
	}

	/** The title of the page. */
	protected abstract String getPageTitle(ViewContext context);

	/** Writes the content of the page. */
	protected abstract void renderContent(ViewContext context);

	/** Lets the page write content of its own before its body; true where that content stands in place of the body. */
	protected boolean hasAdditionalContent(final ViewContext context, final String relativeURL) {
		return false;
	}

	/** Whether the tab of the given code may be opened from the page; none without a tab bar. */
	protected boolean isTabAccessible(final ViewContext context, final String code) {
		return false;
	}

	@Override
	protected String getTitle(final ViewContext context) {
		return getPageTitle(context);
	}

	@Override
	protected void formatMainContent(final ViewContext context) {
		// Always written, ignoring isHeadingEnabled().
		formatHeading(context);
		// getUrl() is null here. A true result skips the body, leaving only what
		// hasAdditionalContent wrote.
		if (!hasAdditionalContent(context, getUrl())) {
			formatBody(context);
		}
	}

	@Override
	protected void formatBody(final ViewContext context) {
		renderContent(context);
	}

	/** Adds a resource to the head of the page: a style sheet (.css) or a script, relative to the document root. */
	protected void addHeaderResource(final ViewContext context, final String resource) {
		final String url = context.getDocumentRoot() + '/' + resource;
		// The test is case-sensitive, so ".CSS" is written as a script tag.
		if (resource.endsWith(".css")) {
			context.getPageBuffer().append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(url).append("\">\n");
		} else {
			context.getPageBuffer().append("<script type=\"text/javascript\" src=\"").append(url).append("\"></script>\n");
		}
	}
}
