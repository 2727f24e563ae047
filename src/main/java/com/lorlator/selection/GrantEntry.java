package com.lorlator.selection;

import com.lorlator.util.PeriodUnit;

import java.sql.Timestamp;

/**
 * A grant of a competency to a user (table competency_grants): the competency, the user, the id
 * of the grant, when it was made, how long it is valid (0: without end), the proficiency granted,
 * and what made it (its source).
 */
public class GrantEntry implements GrantRef {

	private final String key;
	private final String name;
	private final String id;
	private final Timestamp grantDate;
	private final int validity;
	private final String value;
	private final PeriodUnit validityUnit;
	/**
	 * This is the only field that is not final. It is set after construction through withSource.
	 */
	private String source;

	public GrantEntry(String key, String name, String id, Timestamp grantDate, int validity, String value,
			PeriodUnit validityUnit) {
		this.key = key;
		this.name = name;
		this.id = id;
		this.grantDate = grantDate;
		this.validity = validity;
		this.value = value;
		this.validityUnit = validityUnit;
	}

	/** This grant, noted as made by the given source. */
	public GrantEntry withSource(String source) {
		// This changes this entry and returns it, not a copy, so every holder of the entry sees
		// the new source.
		this.source = source;
		return this;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public Timestamp getGrantDate() {
		return grantDate;
	}

	public int getValidity() {
		return validity;
	}

	public String getValue() {
		return value;
	}

	public PeriodUnit getValidityUnit() {
		return validityUnit;
	}

	public String getSource() {
		return source;
	}

	/** The date of the grant. */
	public Timestamp getDate() {
		return grantDate;
	}

	/** The proficiency granted as a score; 0 where the grant holds no number. */
	public Integer getScore() {
		try {
			// The value is trimmed before parsing, so " 3 " gives 3. Null, "3.5", "high" or a
			// number beyond the int range all give 0.
			return value == null ? 0 : Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
