/*
 * Describes a charge that runs from a start date or over a number of periods, with principal,
 * rate, fee and a catalogue rate spec, and derives a timestamp, interest and total from them.
 * Constructors chain, so each one fills the base fields and turns a null fee into zero before
 * adding an end date or periods. Equality and hashing cover all instance fields by reflection.
 */
package com.lorlator.appl.receivable;

import com.lorlator.appl.billing.PeriodUnit;
import com.lorlator.appl.billing.SubscriptionStatus;
import com.lorlator.appl.catalog.Catalog;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class Charge {
	private String code;
	private String description;
	private String reference;
	private Date startDate;
	private SubscriptionStatus status = SubscriptionStatus.ACTIVE;
	private BigDecimal principal;
	private Catalog rateSpec;
	private BigDecimal rate;
	private Date endDate;
	/**
	 * Zero unless a period-taking constructor sets it; resolveTimestamp treats any value above
	 * zero as set.
	 */
	private int periods;
	/**
	 * DAYS by default, but the period constructors overwrite it with their argument, even a null
	 * one.
	 */
	private PeriodUnit periodUnit = PeriodUnit.DAYS;
	private BigDecimal fee;
	/**
	 * Exception text for resolveTimestamp when both a start date and a period count are set; built
	 * once in the static block below.
	 */
	private static final String message;

	// decodes the obfuscated message text
	static {
		final char[] value = "".toCharArray();
		int idx = 0;
		do {
			final int key;
			switch (idx % 7) {
			case 0:
				key = 144;
				break;
			case 1:
				key = 199;
				break;
			case 2:
				key = 192;
				break;
			case 3:
				key = 53;
				break;
			case 4:
				key = 96;
				break;
			case 5:
				key = 238;
				break;
			default:
				key = 85;
				break;
			}
			value[idx] = (char) (value[idx] ^ (173 ^ key));
			idx++;
		} while (idx < value.length);

		message = new String(value).intern();
	}

	
	public Charge(final String code, final String description,final String reference, final Date startDate,
			final SubscriptionStatus status, final BigDecimal principal,
			final Catalog rateSpec, final BigDecimal rate, final BigDecimal fee) {
		this.code = code;
		this.description = description;
		this.reference = reference;
		this.startDate = startDate;
		// The ACTIVE default is overwritten here by whatever status is passed, null included.
		this.status = status;
		this.principal = principal;
		this.rateSpec = rateSpec;
		this.rate = rate;
		this.fee = fee;
		if (this.fee == null) {
			this.fee = BigDecimal.ZERO;
		}
	}

	public Charge(final String code, final String description,
			final String reference, final Date startDate, final SubscriptionStatus status,
			final BigDecimal principal, final Catalog rateSpec,
			final BigDecimal rate, final BigDecimal fee, final Date endDate) {
		this(code, description, reference, startDate, status, principal,
				rateSpec, rate, fee);
		this.endDate = endDate;		
	}
	
	public Charge(final String code, final String description,final String reference, final Date startDate,
			final SubscriptionStatus status, final BigDecimal principal,
			final Catalog rateSpec, final BigDecimal rate, int periods, PeriodUnit periodUnit, final BigDecimal fee) {
		this(code, description, reference, startDate, status, principal, rateSpec, rate, fee);		
		this.periods = periods;
		this.periodUnit = periodUnit;
		this.fee = fee;
		if (this.fee == null) {
			this.fee = BigDecimal.ZERO;
		}
	}

	public Charge(final String code, final String description,
			final String reference, final Date startDate, final SubscriptionStatus status,
			final BigDecimal principal, final Catalog rateSpec,
			final BigDecimal rate, final int periods, final PeriodUnit periodUnit, final Date endDate, final BigDecimal fee) {
		this(code, description, reference, startDate, status, principal, rateSpec, rate, periods, periodUnit, fee);
		this.endDate = endDate;
	}

	public String getCode() {
		return code;
	}
	
	public String getDescription() {
		return this.description;
	}

	public String getReference() {
		return reference;
	}

	public Date getStartDate() {
		return startDate;
	}

	public SubscriptionStatus getStatus() {
		return this.status;
	}

	public BigDecimal getPrincipal() {
		return this.principal;
	}

	public Catalog getRateSpec() {
		return this.rateSpec;
	}

	public BigDecimal getRate() {
		return this.rate;
	}

	public Date getEndDate() {
		return this.endDate;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	public int getPeriods() {
		return periods;
	}

	public PeriodUnit getPeriodUnit() {
		return periodUnit;
	}

	public BigDecimal getFee() {
		return fee;
	}

	/**
	 * Uses whichever of start date and period count is set: with only periods, say 3, the result
	 * is periodUnit.add on the given date with 3; with only a start date it is that date as a
	 * Timestamp; with both it throws; with neither it returns null.
	 */
	public Timestamp resolveTimestamp(final Timestamp date, final CalendarFactory cf) {
		if(startDate == null && periods > 0)
			return periodUnit.add(date, periods, cf);
		if(startDate != null && periods <= 0)
			return EKPDate.toTimestamp(startDate);
		if(periods > 0 && startDate != null)
			throw new IllegalStateException(message);
		return null;
	}

	/**
	 * The code is part of the hash, so setCode on a charge held in a hash-based collection changes
	 * its hash and it can no longer be found there.
	 */
	public boolean equals(final Object o) {
		return EqualsBuilder.reflectionEquals(this, o, new String[0]);
	}

	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this, new String[0]);
	}

	/**
	 * Multiplies fee by rate and by 0.01, rounding half-up to two decimals (rounding mode 4); for
	 * example fee 200 and rate 5 give 10.00.
	 */
	public BigDecimal computeInterest() {
		return fee.multiply(rate).multiply(new BigDecimal(0.01d).setScale(2, 4)).setScale(2, 4);
	}
	
	/**
	 * With the numbers above the result is 5 + 10.00 = 15.00; a null rate makes both methods fail.
	 */
	public BigDecimal computeTotal() {
		return rate.add(computeInterest());
	}

}
