package com.lorlator.util;

import java.sql.Timestamp;
import java.time.temporal.ChronoUnit;

/** A span of time, an amount of a unit (days, months, years...), that may be left undefined. */
public class TimeOffset {
	private final Integer amount;
	private final ChronoUnit unit;

	public TimeOffset(Integer amount, ChronoUnit unit) {
		this.amount = amount;
		this.unit = unit;
	}

	/** The span of the amount of the unit. */
	public TimeOffset(ChronoUnit unit, int amount) {
		this(Integer.valueOf(amount), unit);
	}

	/**
	 * The span of the amount of the unit; an amount of 0 leaves it undefined unless zero is
	 * allowed.
	 */
	public TimeOffset(ChronoUnit unit, int amount, boolean zeroAllowed) {
		// (DAYS, 0, false) is undefined, while (DAYS, 0, true) is a defined span of zero days.
		this(amount == 0 && !zeroAllowed ? null : Integer.valueOf(amount), unit);
	}

	public boolean isDefined() {
		return amount != null && unit != null;
	}

	public Integer getAmount() {
		return amount;
	}

	public ChronoUnit getUnit() {
		return unit;
	}

	/** The date this span after the given one. */
	public Timestamp addTo(Timestamp date) {
		// Call only when isDefined(): a null amount fails on unboxing. Month and year units keep
		// within the month, so Jan 31 plus one month gives the last day of February.
		return Timestamp.valueOf(date.toLocalDateTime().plus(amount, unit));
	}

	/** The date this span before the given one. */
	public Timestamp subtractFrom(Timestamp date) {
		return Timestamp.valueOf(date.toLocalDateTime().minus(amount, unit));
	}

	/**
	 * The input of a span: the field of its amount and the select of its unit among the given ones,
	 * each named in the bundle's messages (the unit's name, lower case).
	 * @param amountField the name of the field of the amount
	 * @param unitField the name of the select of the unit
	 * @param onChange the script run when either changes; null for none
	 * @param styleClass the style class of the amount field; null for none
	 * @param size the size of the amount field, as text
	 */
	public static org.apache.ecs.Element createInput(ChronoUnit[] units, TimeOffset offset, java.util.ResourceBundle bundle,
			String amountField, String unitField, String onChange, String styleClass, String size) {
		// The amount field is empty when there is no offset or no amount; a null offset also
		// leaves every unit unselected.
		final org.apache.ecs.html.Span span = new org.apache.ecs.html.Span();
		final org.apache.ecs.html.Input amount = new org.apache.ecs.html.Input(org.apache.ecs.html.Input.TEXT, amountField,
				offset != null && offset.getAmount() != null ? offset.getAmount().toString() : "");
		amount.setSize(size);
		if (styleClass != null) {
			amount.setClass(styleClass);
		}
		final org.apache.ecs.html.Select select = new org.apache.ecs.html.Select(unitField);
		for (ChronoUnit each : units) {
			// The option's value is the enum name, such as "DAYS", and its label is the bundle key
			// "days"; a key missing from the bundle throws MissingResourceException.
			select.addElement(new org.apache.ecs.html.Option(each.name()).setSelected(offset != null && each == offset.getUnit())
					.addElement(bundle.getString(each.name().toLowerCase())));
		}
		if (onChange != null) {
			amount.setOnChange(onChange);
			select.setOnChange(onChange);
		}
		span.addElement(amount).addElement(select);
		return span;
	}
}
