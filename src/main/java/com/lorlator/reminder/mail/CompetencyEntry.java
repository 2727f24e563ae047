package com.lorlator.reminder.mail;

import com.lorlator.selection.EffectiveMode;
import com.lorlator.util.Converter;
import com.lorlator.util.PeriodUnit;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A course that counts for another (an equivalency): the rule it comes from (reference), the
 * course that counts (key), the course it counts for (target), the course the rule names
 * (source) and the course matched (code); whether it is active, how long a completion of it
 * counts (amount of the period unit), the dates it holds between, and whether the effective
 * completion or any completion counts (criterion). Evaluating it sets whether it is enabled and
 * the value found.
 */
public class CompetencyEntry {

	private final String reference;
	private final String key;
	private final String target;
	private final String source;
	private final String code;
	private final boolean active;
	/**
	 * There is no getter for the amount. It is read only through getConverter.
	 */
	private final int amount;
	private final Timestamp start;
	private final Timestamp end;
	private final PeriodUnit unit;
	private final EffectiveMode criterion;
	/**
	 * The enabled flag stays false and the value stays null until evaluation sets them.
	 */
	private boolean enabled;
	private String value;

	public CompetencyEntry(String reference, String key, String target, boolean active, int amount, Timestamp start, Timestamp end,
			PeriodUnit unit, EffectiveMode criterion) {
		// The short form uses the key as the source and the code as well.
		this(reference, key, target, key, key, active, amount, start, end, unit, criterion);
	}

	public CompetencyEntry(String reference, String key, String target, String source, String code, boolean active, int amount,
			Timestamp start, Timestamp end, PeriodUnit unit, EffectiveMode criterion) {
		this.reference = reference;
		this.key = key;
		this.target = target;
		this.source = source;
		this.code = code;
		this.active = active;
		this.amount = amount;
		this.start = start;
		this.end = end;
		this.unit = unit;
		this.criterion = criterion;
	}

	public String getReference() {
		return reference;
	}

	public String getKey() {
		return key;
	}

	public String getTarget() {
		return target;
	}

	public String getSource() {
		return source;
	}

	public String getCode() {
		return code;
	}

	public boolean isActive() {
		return active;
	}

	public Timestamp getStart() {
		return start;
	}

	public Timestamp getEnd() {
		return end;
	}

	public EffectiveMode getCriterion() {
		return criterion;
	}

	/** How long a completion counts: the amount of days, none where the amount is 0. */
	public Converter getConverter() {
		// The count is always in days, whatever the unit is. The unit is only checked for null. An
		// amount of 30 gives 30 days, and an amount of 0 or a null unit gives a null amount.
		return new Converter(Calendar.DAY_OF_MONTH, amount == 0 || unit == null ? null : Integer.valueOf(amount));
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
