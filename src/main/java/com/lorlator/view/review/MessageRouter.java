package com.lorlator.view.review;

import com.lorlator.util.JQuery;
import com.lorlator.view.BasePage2;
import com.lorlator.view.ViewContext;

/**
 * The base of the review pages: their body, the script plugins they set up, the mode they open
 * in, and the rich-text editor of their text areas.
 */
public abstract class MessageRouter extends BasePage2 {

	/** The rich-text editor of the page's text areas; null where they are plain. */
	protected Object richTextEditor;

	@Override
	protected void formatBody(final ViewContext context) {
		// The body is written wholly by formatHTMLBody, which each subclass must implement.
		formatHTMLBody(context);
	}

	/** Writes the body of the page. */
	protected abstract void formatHTMLBody(ViewContext context);

	@Override
	protected void setupPlugins(final JQuery query, final ViewContext context) {
		// Plugin setup goes to initJQuery, which does nothing unless a subclass overrides it.
		initJQuery(query, context);
	}

	/** Sets up the script plugins of the page; none by default. */
	protected void initJQuery(final JQuery query, final ViewContext context) {
	}

	/** The mode the page opens in. */
	protected abstract int getDefaultMode();
}
