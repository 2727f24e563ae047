/*
 * Fluent builder for CartItem: each setter stores its value and returns the same builder, and
 * fields never set stay null.
 */
package com.lorlator.appl.receivable;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class LineItemBuilder {

	private String code;
	private BigDecimal amount;
	private Timestamp date;
	private BigDecimal total;
	private BigDecimal remaining;
	private String note;
	
	public LineItemBuilder setCode(String code) {
		this.code = code;
		return this;
	}

	public LineItemBuilder setAmount(final BigDecimal amount) {
		this.amount = amount;
		return this;
	}

	public LineItemBuilder setDate(final Timestamp date) {
		this.date = date;
		return this;
	}

	public LineItemBuilder setTotal(final BigDecimal total) {
		this.total = total;
		return this;
	}

	public LineItemBuilder setRemaining(final BigDecimal remaining) {
		this.remaining = remaining;
		return this;
	}

	public LineItemBuilder setNote(final String note) {
		this.note = note;
		return this;
	}

	public CartItem build() {
		// Arguments go in the order code, amount, date, total, remaining, note, then a trailing
		// null; each call makes a new item from the current values.
		return new CartItem(code, amount, date, total, remaining, note, null);
	}

}
