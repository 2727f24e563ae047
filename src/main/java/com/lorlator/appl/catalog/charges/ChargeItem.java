package com.lorlator.appl.catalog.charges;

import java.util.ResourceBundle;

/**
 * A charge a course item or module can be taken with (a meal, a room, course material): its
 * label, its amount and the currency the amount is in.
 */
public class ChargeItem {

	/** The label of a charge: a bundle key. */
	public static class Label {

		private final String key;

		public Label(final String key) {
			this.key = key;
		}

		public String getText(final ResourceBundle bundle) {
			// A key missing from the bundle shows as the key itself, rather than throwing
			// MissingResourceException.
			return bundle.containsKey(key) ? bundle.getString(key) : key;
		}
	}

	private final String id;
	private final Label label;
	private final double amount;
	private final String currency;

	public ChargeItem(final String id, final String labelKey, final double amount, final String currency) {
		this.id = id;
		this.label = new Label(labelKey);
		this.amount = amount;
		this.currency = currency;
	}

	public String getId() {
		return id;
	}

	public Label getLabel() {
		return label;
	}

	public double getAmount() {
		return amount;
	}

	public String getCurrency() {
		return currency;
	}

	/**
	 * The amount in the currency given. Amounts are kept in the currency of the item they are charged
	 * with, so only the same currency (or none) converts; another one can't be priced.
	 */
	public double convert(final String targetCurrency, final double value) {
		// Currencies compare with case ignored: "eur" and "EUR" pass the value through unchanged.
		// Null on either side passes it through too.
		if (targetCurrency == null || currency == null || targetCurrency.equalsIgnoreCase(currency)) {
			return value;
		}
		// Any real conversion throws, so amounts in different currencies can't be priced together.
		throw new IllegalArgumentException("No rate from " + currency + " to " + targetCurrency);
	}
}
