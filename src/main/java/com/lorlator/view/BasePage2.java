package com.lorlator.view;

import com.lorlator.util.JQuery;

import java.util.ResourceBundle;

/**
 * A page of the application as its older pages extend it: the same document frame as
 * {@link BasePage}, whose title, header, heading and body the subclasses fill in. Its main content
 * opens with a banner, and its scripts set up the plugins the page uses.
 */
public abstract class BasePage2 extends BasePage {

	/**
	 * Null gives no <title> and no heading, unless a subclass overrides getTitle.
	 */
	private final String title;
	private final String styleSheet;

	protected BasePage2() {
		this(null, null, null);
	}

	/** @param url the URL of the page, where its forms post back to */
	protected BasePage2(final String url) {
		this(null, null, url);
	}

	/**
	 * @param title the title of the page; null where the page gives it (getTitle)
	 * @param styleSheet the style sheet of the page; null for the usual one
	 * @param url the URL of the page, where its forms post back to
	 */
	protected BasePage2(final String title, final String styleSheet, final String url) {
		super(url);
		this.title = title;
		this.styleSheet = styleSheet;
	}

	@Override
	protected String getTitle(final ViewContext context) {
		return title;
	}

	@Override
	protected String getStyleSheet() {
		// Null falls back to BasePage's "css/lms.css".
		return styleSheet != null ? styleSheet : super.getStyleSheet();
	}

	@Override
	protected void configureQuery(final JQuery jQuery, final ViewContext context) {
		// This is the second hook of BasePage's script order. Subclasses put their plugins in
		// setupPlugins rather than overriding this method.
		setupPlugins(jQuery, context);
	}

	/** Sets up the script plugins the page uses. */
	protected void setupPlugins(final JQuery query, final ViewContext context) {
	}

	@Override
	protected void formatMainContent(final ViewContext context) {
		// The banner comes before the heading, and is written even when the heading is disabled.
		formatTopBanner(context);
		super.formatMainContent(context);
	}

	/** Writes the banner above the heading; none by default. */
	protected void formatTopBanner(final ViewContext context) {
	}

	/** Adds a resource to the head of the page: a style sheet (.css) or a script, relative to the document root. */
	protected void addHeaderResource(final ViewContext context, final String resource) {
		// The tag goes at the buffer's current end. It lands in the head only if this is called
		// while the head is being written.
		final String url = context.getDocumentRoot() + '/' + resource;
		// The test is case-sensitive: "site.CSS" is written as a script tag.
		if (resource.endsWith(".css")) {
			context.getPageBuffer().append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(url).append("\">\n");
		} else {
			context.getPageBuffer().append("<script type=\"text/javascript\" src=\"").append(url).append("\"></script>\n");
		}
	}

	/** The messages the page is written in: those of the context. */
	protected ResourceBundle getResourceBundle(final ViewContext context) {
		return context.getBundle();
	}
}
