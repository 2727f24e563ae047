package com.lorlator.modulecatalog;

import java.sql.Timestamp;

/**
 * One stored value of a setting attribute: the attribute id, the value's key, label and text,
 * and when it was created.
 */
public class SettingRecord {

	private final int attributeId;
	private final String key;
	private final String label;
	private final String value;
	private final Timestamp createdAt;

	/**
	 * No checks: every value, null included, is kept as given.
	 */
	public SettingRecord(int attributeId, String key, String label, String value, Timestamp createdAt) {
		this.attributeId = attributeId;
		this.key = key;
		this.label = label;
		this.value = value;
		this.createdAt = createdAt;
	}

	public int getAttributeId() {
		return attributeId;
	}

	public String getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}

	public Timestamp getCreatedAt() {
		// The same Timestamp object is returned, so changing it changes this record.
		return createdAt;
	}
}
