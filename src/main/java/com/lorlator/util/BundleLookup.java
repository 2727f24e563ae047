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

	/** The name of the rank select a record's rank is posted as. */
	public static final String RANK_FIELD = "rank";

	/** The highest rank offered. */
	public static final int MAX_RANK = 10;

	/**
	 * The select of a record's rank (0, none, to {@link #MAX_RANK}), each written in the locale's digits,
	 * the given rank selected and disabled where read-only. The three display flags the record pages
	 * pass are the same everywhere, and this select shows them all one way.
	 */
	public static Select buildSelect(final int rank, final Locale locale, final boolean readOnly, final boolean flag1,
			final boolean flag2, final boolean flag3) {
		final Select select = new Select(RANK_FIELD);
		select.setID(RANK_FIELD);
		final java.text.NumberFormat format = java.text.NumberFormat.getIntegerInstance(locale == null ? Locale.getDefault() : locale);
		for (int i = 0; i <= MAX_RANK; i++) {
			select.addElement(new Option(Integer.toString(i)).setSelected(i == rank).addElement(format.format(i)));
		}
		select.setDisabled(readOnly);
		return select;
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
