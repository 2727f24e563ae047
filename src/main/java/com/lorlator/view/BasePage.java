package com.lorlator.view;

import com.lorlator.util.JQuery;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * A page of the application: it writes a whole HTML document into the page
 * buffer of the view context. Subclasses fill in the title, the header, the
 * heading and the body.
 */
public abstract class BasePage implements View {

	/**
	 * Null for pages built without a URL; getUrl() then returns null.
	 */
	private final String url;
	private final boolean popup;
	/** Whether the page shows as a whole page of the application, with its navigation. */
	private boolean fullPage = true;

	/**
	 * No URL, and not a popup.
	 */
	protected BasePage() {
		this(null, false);
	}

	/** @param popup whether the page opens in a window of its own, without navigation */
	protected BasePage(final boolean popup) {
		this(null, popup);
	}

	/** @param url the URL of the page, where its forms post back to */
	protected BasePage(final String url) {
		this(url, false);
	}

	private BasePage(final String url, final boolean popup) {
		this.url = url;
		this.popup = popup;
	}

	public String getUrl() {
		return url;
	}

	/** Writes the whole page into the context's page buffer. */
	@Override
	public void render(final ViewContext context) {
		// On false nothing at all is appended, not even the doctype, so the buffer stays as it
		// was.
		if (!shouldRender(context)) {
			return;
		}
		final StringBuilder page = context.getPageBuffer();
		// The language code of the locale, e.g. "de" for a German locale.
		page.append("<!DOCTYPE html>\n<html lang=\"").append(context.getLocale().getLanguage()).append("\">\n<head>\n");
		formatHTMLHeader(context);
		// The page type's name in lower case is the body class: SELF_REG in a popup gives
		// class="self_reg popup".
		page.append("</head>\n<body class=\"").append(getPageType().name().toLowerCase()).append(isPopup() ? " popup" : "").append('"');
		// getPageName() is called again for the id, so it must return the same value on both
		// calls.
		if (getPageName() != null) {
			// Escaped because the name sits in a quoted attribute.
			page.append(" id=\"").append(StringEscapeUtils.escapeHtml4(getPageName())).append('"');
		}
		page.append(">\n");
		// The placeholder needs all four: not a popup, a full page, isNavigationVisible and
		// shouldShowNavigation.
		if (!isPopup() && fullPage && isNavigationVisible(context) && shouldShowNavigation(context)) {
			page.append("<div id=\"navigation\"></div>\n");
		}
		// Runs after the head and the body's opening tag are written, so what it prepares can
		// reach only the content and the footer, not the title, scripts or body attributes.
		initialize(context);
		formatMainContent(context);
		formatFooter(context);
		page.append("</body>\n</html>\n");
	}

	/** Whether the page writes anything at all. */
	protected boolean shouldRender(final ViewContext context) {
		return true;
	}

	/** Writes the head of the document: title, style sheet and scripts. */
	protected void formatHTMLHeader(final ViewContext context) {
		final StringBuilder page = context.getPageBuffer();
		// Comes first in the head, before anything that holds text.
		page.append("<meta charset=\"UTF-8\">\n");
		final String title = getTitle(context);
		if (title != null) {
			page.append("<title>").append(StringEscapeUtils.escapeHtml4(title)).append("</title>\n");
		}
		final String styleSheet = getStyleSheet();
		if (styleSheet != null) {
			// The href is document root, '/', then the name: a root of "/static" with
			// "css/lms.css" gives "/static/css/lms.css".
			page.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(context.getDocumentRoot()).append('/').append(styleSheet).append("\">\n");
		}
		// Extra sheets follow the page's own sheet, so their rules win where specificity is equal.
		final List<String> cssFileNames = new ArrayList<String>();
		appendCssFileNames(cssFileNames);
		for (final String fileName : cssFileNames) {
			page.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(context.getDocumentRoot()).append('/').append(fileName).append("\">\n");
		}
		// One JQuery collects from every hook below in this order. Its scripts are written once,
		// after the last hook has run.
		final JQuery jQuery = JQuery.newInstanceWithCore();
		initScripts(jQuery, context);
		configureQuery(jQuery, context);
		initWidgets(jQuery, context);
		// Enabled by default; an override that doesn't call super drops the date picker.
		initDatePicker(jQuery, context);
		decorate(jQuery, context);
		addTooltip(jQuery, context);
		addScripts(jQuery, context);
		prepareHtml(jQuery, context);
		// The jQuery scripts come before the script files listed below.
		page.append(jQuery.getScripts(context));
		// The three hooks fill one list in this order. Duplicates are not removed, so a file added
		// twice is loaded twice.
		final List<String> fileNames = new ArrayList<String>();
		appendJavaScriptFileNames(fileNames);
		appendScripts(fileNames);
		addFileNames(fileNames);
		for (final String fileName : fileNames) {
			page.append("<script type=\"text/javascript\" src=\"").append(context.getDocumentRoot()).append('/').append(fileName).append("\"></script>\n");
		}
	}

	/** Writes the main content of the page: its heading (where enabled) and its body. */
	protected void formatMainContent(final ViewContext context) {
		// BookingKind overrides this method and writes its heading whatever this returns.
		if (isHeadingEnabled()) {
			formatHeading(context);
		}
		formatBody(context);
	}

	/** Whether the page writes its heading. */
	protected boolean isHeadingEnabled() {
		return true;
	}

	/** Sets whether the page shows as a whole page of the application, with its navigation. */
	protected void setFullPage(final boolean fullPage) {
		this.fullPage = fullPage;
	}

	/** Writes further content of the head of the document, none by default. */
	protected void appendHeaderContent(final ViewContext context) {
	}

	/** Writes the heading of the page: its title. */
	protected void formatHeading(final ViewContext context) {
		// The same title as the head's <title>; with null no heading is written.
		final String title = getTitle(context);
		if (title != null) {
			context.getPageBuffer().append("<h1>").append(StringEscapeUtils.escapeHtml4(title)).append("</h1>\n");
		}
	}

	/** Writes the content of the page. */
	protected abstract void formatBody(ViewContext context);

	/** Whether the page shows a title of its own above its content. */
	protected boolean isTitled() {
		return true;
	}

	/** The label of the section of the application the page belongs to; null for none. */
	protected String getSectionLabel(final ViewContext context) {
		return null;
	}

	/** Enables the tooltips of the page's widgets, none by default. */
	protected void addTooltip(final JQuery jQuery, final ViewContext context) {
	}

	/** Whether the page shows inside another page rather than as a page of its own. */
	protected boolean isInline() {
		return false;
	}

	/** The title of the page, null for none. */
	protected String getTitle(final ViewContext context) {
		return null;
	}

	/** The style sheet of the page, relative to the document root. */
	protected String getStyleSheet() {
		return "css/lms.css";
	}

	/** Adds the script files the page needs, relative to the document root. */
	public void appendJavaScriptFileNames(final List<String> fileNames) {
	}

	/** Prepares the page for rendering, once its context is known. */
	protected void initialize(final ViewContext context) {
	}

	/** Writes what follows the content of the page. */
	protected void formatFooter(final ViewContext context) {
	}

	/** Adds the style sheets the page needs besides its own, relative to the document root. */
	protected void appendCssFileNames(final List<String> fileNames) {
	}

	/** Adds further script files; see {@link #appendJavaScriptFileNames(List)}. */
	protected void appendScripts(final List<String> fileNames) {
	}

	/** Adds further script files; see {@link #appendJavaScriptFileNames(List)}. */
	protected void addFileNames(final List<String> fileNames) {
	}

	/** Enables the jQuery modules of the page's widgets. */
	protected void configureQuery(final JQuery jQuery, final ViewContext context) {
	}

	protected void initWidgets(final JQuery jQuery, final ViewContext context) {
	}

	/**
	 * Every page gets the date picker unless a subclass overrides this without calling super.
	 */
	protected void initDatePicker(final JQuery jQuery, final ViewContext context) {
		jQuery.datePicker();
	}

	protected void decorate(final JQuery jQuery, final ViewContext context) {
	}

	protected void addScripts(final JQuery jQuery, final ViewContext context) {
	}

	/** Writes a help text: a paragraph of the given text, escaped. */
	public static void appendHelpText(final StringBuilder buffer, final String helpText) {
		// StringEscapeUtils passes null through, so a null text is written as the word "null".
		buffer.append("<p class=\"help\">").append(StringEscapeUtils.escapeHtml4(helpText)).append("</p>\n");
	}

	/** Enables the jQuery modules the page uses. */
	protected void initScripts(final JQuery jQuery, final ViewContext context) {
	}

	/** Enables further jQuery modules, once the page knows its context. */
	public void prepareHtml(final JQuery jQuery, final ViewContext context) {
	}

	/** The name of the page, the id of its body; null for none. */
	protected String getPageName() {
		return null;
	}

	protected PageType getPageType() {
		return PageType.STANDARD;
	}

	/**
	 * Fixed when the page is built.
	 */
	protected boolean isPopup() {
		return popup;
	}

	/** Whether the page shows as a popup in that context; by default as {@link #isPopup()}. */
	protected boolean isPopupView(final ViewContext context) {
		return isPopup();
	}

	protected boolean isEditable() {
		return false;
	}

	protected boolean isAdminView() {
		return false;
	}

	protected boolean isNavigationVisible(final ViewContext context) {
		return true;
	}

	/**
	 * The default repeats render()'s own popup check, so an override returning true still shows no
	 * navigation in a popup.
	 */
	protected boolean shouldShowNavigation(final ViewContext context) {
		return !isPopup();
	}
}
