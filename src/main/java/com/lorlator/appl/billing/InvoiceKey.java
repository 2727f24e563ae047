package com.lorlator.appl.billing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.apache.ecs.html.Option;

/**
 * The currency amounts of an invoice are kept in, by its ISO 4217 code.
 */
public final class InvoiceKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String code;

	public InvoiceKey(final String code) {
		// The code is kept exactly as given; only getCurrency trims it and upper-cases it.
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/** The currency of the code, or null when the code names none. */
	public Currency getCurrency() {
		try {
			// Example: " usd " becomes "USD". An unknown code makes getInstance throw, which is
			// turned into null.
			return code == null ? null : Currency.getInstance(code.trim().toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** The symbol of the key's currency as the locale writes it; the code itself when it names no currency. */
	public static String getSymbol(final InvoiceKey key, final Locale locale) {
		// key must not be null.
		final Currency currency = key.getCurrency();
		return currency == null ? key.code : currency.getSymbol(locale);
	}

	/** The name of the key's currency; the code itself when it names no currency. */
	public String getDescription() {
		final Currency currency = getCurrency();
		// The display name is in the default locale, not a given one.
		return currency == null ? code : currency.getDisplayName();
	}

	/**
	 * One option for each currency known, named in the locale and sorted by code; the option of the
	 * selected key's currency is marked selected.
	 */
	public static List<Option> options(final Locale locale, final InvoiceKey selected) {
		final List<Currency> currencies = new ArrayList<Currency>(Currency.getAvailableCurrencies());
		// Sorting by code keeps the list order fixed, whatever order the available set comes in.
		currencies.sort(Comparator.comparing(Currency::getCurrencyCode));
		final Currency current = selected == null ? null : selected.getCurrency();
		final List<Option> options = new ArrayList<Option>(currencies.size());
		for (final Currency currency : currencies) {
			final Option option = new Option(currency.getCurrencyCode());
			option.addElement(currency.getCurrencyCode() + " - " + currency.getDisplayName(locale));
			// With no selected key, or one naming no currency, no option is marked.
			if (currency.equals(current)) {
				option.setSelected(true);
			}
			options.add(option);
		}
		return options;
	}

	@Override
	public boolean equals(final Object o) {
		// Codes are compared as written, so "usd" and "USD" are different keys even though they
		// name the same currency.
		return o instanceof InvoiceKey && Objects.equals(code, ((InvoiceKey) o).code);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(code);
	}

	@Override
	public String toString() {
		return code;
	}
}
