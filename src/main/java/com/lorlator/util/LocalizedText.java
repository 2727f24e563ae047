package com.lorlator.util;

import com.lorlator.appl.billing.InvoiceKey;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * An amount of money in a currency, written out as the reader's locale writes amounts.
 */
public class LocalizedText implements Serializable {

	private static final long serialVersionUID = 1L;

	private final double amount;
	private final InvoiceKey currency;

	public LocalizedText(final double amount, final InvoiceKey currency) {
		this.amount = amount;
		this.currency = currency;
	}

	/** The amount, without its currency. */
	public double getAmount() {
		return amount;
	}

	/** The amount with the currency's symbol, in the number format of the locale. */
	public String format(final Locale locale) {
		// A new format is made for each call, since NumberFormat instances are not safe to share
		// between threads.
		final NumberFormat format = NumberFormat.getCurrencyInstance(locale);
		final Currency c = currency == null ? null : currency.getCurrency();
		// Without a currency the locale's own stays, e.g. Locale.US writes 1234.5 as "$1,234.50".
		if (c != null) {
			format.setCurrency(c);
		}
		return format.format(amount);
	}

	public String get(final Locale locale) {
		return format(locale);
	}

	public String localize(final Locale locale) {
		return format(locale);
	}

	@Override
	public String toString() {
		// This depends on the JVM's default locale, so the text differs between servers with
		// different defaults.
		return format(Locale.getDefault());
	}
}
