package com.lorlator.view;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * A page that shows a message: its title, an optional text below it and, unless hidden, a
 * button back to the page before.
 */
public class MessageView extends BasePage {

	/**
	 * Used both as the <title> and as the heading.
	 */
	private final String title;
	private String message;
	/**
	 * The back button shows unless hidden.
	 */
	private boolean buttonsVisible = true;

	public MessageView(final String title) {
		this(title, false);
	}

	/** @param popup whether the page opens in a window of its own, without navigation */
	public MessageView(final String title, final boolean popup) {
		super(popup);
		this.title = title;
	}

	public static MessageView create(final String title) {
		return new MessageView(title);
	}

	public static MessageView create(final String title, final boolean popup) {
		return new MessageView(title, popup);
	}

	/**
	 * The same as create(String, boolean).
	 */
	public static MessageView of(final String title, final boolean popup) {
		return new MessageView(title, popup);
	}

	/** Sets the text shown below the title. */
	public MessageView setMessage(final String message) {
		this.message = message;
		return this;
	}

	/** The same as {@link #setMessage(String)}. */
	public MessageView message(final String message) {
		return setMessage(message);
	}

	/** Shows or hides the button back to the page before. */
	public MessageView setButtonsVisible(final boolean buttonsVisible) {
		this.buttonsVisible = buttonsVisible;
		return this;
	}

	/** The same as {@link #setButtonsVisible(boolean)}. */
	public MessageView showBack(final boolean showBack) {
		return setButtonsVisible(showBack);
	}

	/**
	 * The page itself, already a View.
	 */
	public View toView() {
		return this;
	}

	@Override
	protected String getTitle(final ViewContext context) {
		return title;
	}

	@Override
	protected void formatBody(final ViewContext context) {
		final StringBuilder page = context.getPageBuffer();
		// Null writes no paragraph. The text is escaped, so markup in it shows as text.
		if (message != null) {
			page.append("<p class=\"message\">").append(StringEscapeUtils.escapeHtml4(message)).append("</p>\n");
		}
		if (buttonsVisible) {
			// The button goes back in the browser's history. Its label is the bundle's "back"
			// text, escaped because it sits in a quoted attribute.
			page.append("<p><input type=\"button\" onclick=\"history.back()\" value=\"")
					.append(StringEscapeUtils.escapeHtml4(context.getBundle().getString("back"))).append("\"></p>\n");
		}
	}
}
