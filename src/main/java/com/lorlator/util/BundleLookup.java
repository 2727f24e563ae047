package com.lorlator.util;

import com.lorlator.transaction.TransactionContext;

import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;

/**
 * The message bundle of a request, and selects of locales named in a locale's language.
 */
public final class BundleLookup {

	private BundleLookup() {
	}

	public static ResourceBundle getBundle(final TransactionContext context) {
		return context.getBundle();
	}

	/** A select of the locales, each named in the given locale, the first one selected. */
	public static Select buildSelect(final List<Locale> entries, final Locale locale) {
		final Select select = new Select();
		for (Locale entry : entries) {
			select.addElement(new Option().setValue(entry.toString()).setSelected(entry.equals(entries.get(0)))
					.addElement(entry.getDisplayName(locale)));
		}
		return select;
	}
}
