/*
 * Wraps a context manager through a static factory and hands out a message bundle for a locale.
 */
package com.lorlator.localization.message;

import com.lorlator.core.ContextManager;
import com.lorlator.util.BundleLoader;

import java.util.Locale;
import java.util.ResourceBundle;

/** The messages of a context: its bundle in a locale. */
public class MessageContext {

	private final ContextManager context;

	private MessageContext(ContextManager context) {
		this.context = context;
	}

	public static MessageContext forContext(ContextManager context) {
		return new MessageContext(context);
	}

	/**
	 * Looks the bundle up through BundleLoader by the locale alone.
	 */
	public ResourceBundle getBundle(Locale locale) {
		return BundleLoader.getBundle(locale);
	}
}
