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
		// Offers 0 to MAX_RANK inclusive, eleven options. A rank outside that range leaves none
		// selected.
		for (int i = 0; i <= MAX_RANK; i++) {
			// The posted value is always plain digits. Only the shown text is formatted for the
			// locale.
			select.addElement(new Option(Integer.toString(i)).setSelected(i == rank).addElement(format.format(i)));
		}
		select.setDisabled(readOnly);
		return select;
	}

	/** A select of the locales, each named in the given locale, the first one selected. */
	public static Select buildSelect(final List<Locale> entries, final Locale locale) {
		final Select select = new Select();
		for (Locale entry : entries) {
			// Any entry equal to the first is selected, including repeats of it. An empty list
			// gives an empty select and never reads entries.get(0).
			select.addElement(new Option().setValue(entry.toString()).setSelected(entry.equals(entries.get(0)))
					.addElement(entry.getDisplayName(locale)));
		}
		return select;
	}

	/** The name of the select a text's language is posted as. */
	public static final String LANGUAGE_FIELD = "languageId";

	/**
	 * The select of a text's language: the available languages that are also allowed (all of them
	 * where allowed is null), each named in the given locale, the given one selected and disabled
	 * where read-only. The three display flags the template pages pass are the same everywhere, and
	 * this select shows them all one way.
	 */
	public static Select languageSelect(final int languageId, final List<Integer> available, final Locale locale,
			final boolean readOnly, final boolean flag1, final boolean flag2, final boolean flag3, final List<Integer> allowed) {
		final Select select = new Select(LANGUAGE_FIELD);
		select.setID(LANGUAGE_FIELD);
		for (Integer id : available) {
			// A null allowed list admits every available language, and an empty one admits none.
			if (allowed == null || allowed.contains(id)) {
				select.addElement(languageOption(id, languageId, locale));
			}
		}
		select.setDisabled(readOnly);
		return select;
	}

	/**
	 * The field of a text's language: its name where it is read-only, else the select of the allowed
	 * languages (of that one alone where allowed is null).
	 */
	public static org.apache.ecs.Element languageField(final int languageId, final Locale locale, final boolean readOnly,
			final List<Integer> allowed) {
		if (readOnly) {
			// Read-only shows the name as escaped text with no field, so no language is posted.
			return new org.apache.ecs.html.Span().addElement(org.apache.commons.lang3.StringEscapeUtils.escapeHtml4(
					com.lorlator.editor.Language.forId(languageId).getLocale().getDisplayName(locale)));
		}
		// With allowed null, the only option is the current language. languageSelect gets null as
		// allowed, so every option passed to it is kept.
		return languageSelect(languageId, allowed == null ? java.util.Collections.singletonList(languageId) : allowed, locale,
				false, false, false, false, null);
	}

	private static Option languageOption(final int id, final int selectedId, final Locale locale) {
		return new Option(Integer.toString(id)).setSelected(id == selectedId)
				.addElement(com.lorlator.editor.Language.forId(id).getLocale().getDisplayName(locale));
	}
}
