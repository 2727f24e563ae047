/*
 * Describes a billable subscription: name, description, reference, status, amount, type, rate,
 * total, optional start and end dates, and an optional period given as a count and a PeriodUnit.
 * All constructors chain to the nine-argument one, which replaces a null total with zero; the
 * others add an end date, a period, or both. nextDueDate chooses between a relative period and a
 * fixed start date, and calculateTax and calculateGross derive amounts from total and rate. Only
 * the name can change after construction.
 */
package com.lorlator.appl.billing;

import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class Subscription {
	private String name;
	private String description;
	private String reference;
	private Date startDate;
	private SubscriptionStatus status = SubscriptionStatus.ACTIVE;
	private BigDecimal amount;
	private InvoiceKey type;
	private BigDecimal rate;
	private Date endDate;
	/**
	 * Zero unless a period constructor sets it; nextDueDate treats zero or below as having no
	 * relative period.
	 */
	private int periodCount;
	/**
	 * DAYS stays in place when a constructor without period arguments is used.
	 */
	private PeriodUnit periodUnit = PeriodUnit.DAYS;
	private BigDecimal total;
	private static final String missingDataMessage = "";

	public Subscription(String name, String description, String reference, Date startDate, SubscriptionStatus status,
			BigDecimal amount, InvoiceKey type, BigDecimal rate, BigDecimal total) {
		this.name = name;
		this.description = description;
		this.reference = reference;
		this.startDate = startDate;
		this.status = status;
		this.amount = amount;
		this.type = type;
		this.rate = rate;
		this.total = total;
		// A null total becomes zero so calculateTax can multiply it without its own null check.
		if (this.total == null) {
			this.total = BigDecimal.ZERO;
		}
	}

	public Subscription(String name, String description, String reference, Date startDate, SubscriptionStatus status,
			BigDecimal amount, InvoiceKey type, BigDecimal rate, BigDecimal total, Date endDate) {
		this(name, description, reference, startDate, status, amount, type, rate, total);
		this.endDate = endDate;
	}

	public Subscription(String name, String description, String reference, Date startDate, SubscriptionStatus status,
			BigDecimal amount, InvoiceKey type, BigDecimal rate, int periodCount, PeriodUnit periodUnit,
			BigDecimal total) {
		this(name, description, reference, startDate, status, amount, type, rate, total);
		this.periodCount = periodCount;
		this.periodUnit = periodUnit;
		this.total = total;
		if (this.total == null) {
			this.total = BigDecimal.ZERO;
		}
	}

	public Subscription(String name, String description, String reference, Date startDate, SubscriptionStatus status,
			BigDecimal amount, InvoiceKey type, BigDecimal rate, int periodCount, PeriodUnit periodUnit, Date endDate,
			BigDecimal total) {
		this(name, description, reference, startDate, status, amount, type, rate, periodCount, periodUnit, total);
		this.endDate = endDate;
	}

	public String getName() {
		return this.name;
	}

	public String getDescription() {
		return this.description;
	}

	public String getReference() {
		return this.reference;
	}

	public Date getStartDate() {
		return this.startDate;
	}

	public SubscriptionStatus getStatus() {
		return this.status;
	}

	public BigDecimal getAmount() {
		return this.amount;
	}

	public InvoiceKey getType() {
		return this.type;
	}

	public BigDecimal getRate() {
		return this.rate;
	}

	public Date getEndDate() {
		return this.endDate;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPeriodCount() {
		return this.periodCount;
	}

	public PeriodUnit getPeriodUnit() {
		return this.periodUnit;
	}

	public BigDecimal getTotal() {
		return this.total;
	}

	// Either a relative period or a fixed start date is expected; having both is invalid.
	public Timestamp nextDueDate(Timestamp lastDueDate, CalendarFactory calendarFactory) {
		// Relative case: with no start date and a positive count, the result comes from
		// periodUnit.a applied to lastDueDate, the count and calendarFactory.
		if (this.startDate == null && this.periodCount > 0) {
			return this.periodUnit.a(lastDueDate, this.periodCount, calendarFactory);
		}
		// Fixed case: a start date with no positive count yields that start date, whatever
		// lastDueDate is.
		if (this.startDate != null && this.periodCount <= 0) {
			return EKPDate.toTimestamp(this.startDate);
		}
		// Only reached when neither case above matched; this test then holds only for no start
		// date with a count of zero or below, which yields null.
		if (this.periodCount <= 0 || this.startDate == null) {
			return null;
		}
		// Reached only when a start date and a positive count are both present.
		throw new IllegalStateException(missingDataMessage);
	}

	@Override
	public boolean equals(Object other) {
		// Compares every instance field reflectively, including the mutable name, so renaming
		// changes equality and the hash.
		return EqualsBuilder.reflectionEquals(this, other);
	}

	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}

	public BigDecimal calculateTax() {
		// Tax is total times rate times a 0.01 factor, itself scaled to two places, with the
		// product rounded half-up to two places. Example: total 200 and rate 19 give 200 × 19 ×
		// 0.01 = 38.00.
		return this.total.multiply(this.rate).multiply(new BigDecimal(0.01).setScale(2, BigDecimal.ROUND_HALF_UP))
				.setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	public BigDecimal calculateGross() {
		// Adds calculateTax() to rate; with rate 19 and total 200 the result is 19 + 38.00 =
		// 57.00. A null rate throws NullPointerException.
		return this.rate.add(calculateTax());
	}

}
