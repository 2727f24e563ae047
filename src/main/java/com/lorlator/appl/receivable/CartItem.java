package com.lorlator.appl.receivable;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * One line of an account or a cart: its invoice code, the amount charged and when, the total and
 * what remains open of it, a note, and the fee and rate charged with it.
 */
public class CartItem {

	private final String code;
	/**
	 * amount is the only mutable field. addAmount changes it, while total and remaining keep their
	 * values.
	 */
	private BigDecimal amount;
	private final Timestamp date;
	private final BigDecimal total;
	private final BigDecimal remaining;
	private final String note;
	private final BigDecimal fee;
	private final BigDecimal rate;

	public CartItem(String code, BigDecimal amount, Timestamp date, BigDecimal total, BigDecimal remaining,
			String note, BigDecimal fee) {
		// Lines built this way have no rate.
		this(code, amount, date, total, remaining, note, fee, null);
	}

	private CartItem(String code, BigDecimal amount, Timestamp date, BigDecimal total, BigDecimal remaining,
			String note, BigDecimal fee, BigDecimal rate) {
		this.code = code;
		this.amount = amount;
		this.date = date;
		this.total = total;
		this.remaining = remaining;
		this.note = note;
		this.fee = fee;
		this.rate = rate;
	}

	public static Builder builder() {
		return new Builder();
	}

	public String getCode() {
		return code;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	/** Adds to the amount of this line, as when a second charge falls on the same date. */
	public void addAmount(BigDecimal more) {
		// A null addition is ignored. A null amount takes the addition as it is: null plus 2.50 is
		// 2.50, and 10.00 plus 2.50 is 12.50.
		if (more == null) {
			return;
		}
		amount = amount == null ? more : amount.add(more);
	}

	public Timestamp getDate() {
		return date;
	}

	public BigDecimal getFee() {
		return fee;
	}

	public BigDecimal getRate() {
		return rate;
	}

	/** Whether this line falls on the same day as the given time. */
	public boolean matchesDate(Timestamp time) {
		if (date == null || time == null) {
			// This is reached only when at least one time is null, so only two nulls match.
			return date == time;
		}
		// Compares calendar days in the JVM's default time zone, so two times on the same local
		// day match whatever the hour.
		return date.toLocalDateTime().toLocalDate().equals(time.toLocalDateTime().toLocalDate());
	}

	/** Builds a cart line from a charge: its principal, time, fee and rate. */
	public static class Builder {

		private String code;
		private BigDecimal principal;
		private Timestamp timestamp;
		private BigDecimal fee;
		private BigDecimal rate;

		public Builder code(String code) {
			this.code = code;
			return this;
		}

		public Builder principal(BigDecimal principal) {
			this.principal = principal;
			return this;
		}

		public Builder timestamp(Timestamp timestamp) {
			this.timestamp = timestamp;
			return this;
		}

		public Builder fee(BigDecimal fee) {
			this.fee = fee;
			return this;
		}

		public Builder rate(BigDecimal rate) {
			this.rate = rate;
			return this;
		}

		public CartItem build() {
			// The principal fills amount, total and remaining, so a built line starts fully open:
			// a principal of 100 gives all three 100. The note is always null here.
			return new CartItem(code, principal, timestamp, principal, principal, null, fee, rate);
		}
	}
}
