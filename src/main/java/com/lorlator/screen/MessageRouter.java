package com.lorlator.screen;

import com.lorlator.appl.PageLocation;
import com.lorlator.core.ContextManager;
import com.lorlator.util.MessageBundle;

import java.util.Locale;

/**
 * Renders the labelled cells of a page drawn in a layout.
 */
public final class MessageRouter {

	private MessageRouter() {
	}

	/**
	 * A labelled cell: the label, then the message between the opening and closing markup, then
	 * the tail. A text given null is taken from its key (the argument after it) in the messages
	 * of the locale, and left out when the key is null too. The cell is marked with the place the
	 * page is shown in.
	 */
	public static String render(ContextManager context, String label, String labelKey, String message,
			String messageKey, String open, String openKey, String close, String closeKey, String tail, Layout layout,
			Locale locale, PageLocation location) {
		final MessageBundle bundle = new MessageBundle(locale, context);
		// The place name is lowercased with Locale.ROOT, so the class attribute stays the same
		// under any default locale (under a Turkish default, "I" would otherwise become a dotless
		// i). The parts are joined in this order: label, opening markup, message, closing markup,
		// tail.
		return "<div class=\"" + location.name().toLowerCase(Locale.ROOT) + "\">" + text(bundle, label, labelKey)
				+ text(bundle, open, openKey) + text(bundle, message, messageKey) + text(bundle, close, closeKey)
				+ (tail == null ? "" : tail) + "</div>";
	}

	private static String text(MessageBundle bundle, String text, String key) {
		if (text != null) {
			return text;
		}
		// A text that is not null is used even when it is empty. A null key gives "" and no lookup
		// in the bundle.
		return key == null ? "" : bundle.getString(key);
	}
}
