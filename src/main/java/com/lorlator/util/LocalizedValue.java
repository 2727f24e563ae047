package com.lorlator.util;

import com.lorlator.appl.catalog.Catalog;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * An amount of money in the currency its catalog is kept in (the catalog's id is the currency
 * code), written out as the reader's locale writes amounts.
 */
public class LocalizedValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private final double amount;
	private final Catalog catalog;

	public LocalizedValue(final double amount, final Catalog catalog) {
		this.amount = amount;
		this.catalog = catalog;
	}

	/** The amount with the currency's symbol, in the number format of the locale. */
	public String format(final Locale locale) {
		final NumberFormat format = NumberFormat.getCurrencyInstance(locale);
		if (catalog != null && catalog.getId() != null) {
			try {
				// Only a three-letter ISO 4217 code such as "USD" sets a currency; the separators
				// and the symbol's place stay the locale's.
				format.setCurrency(Currency.getInstance(catalog.getId()));
			} catch (IllegalArgumentException e) {
				// not a currency code: the locale's own currency stands
			}
		}
		return format.format(amount);
	}

	@Override
	public String toString() {
		// This is written in the JVM's default locale, so it varies from one server to another.
		return format(Locale.getDefault());
	}
}
