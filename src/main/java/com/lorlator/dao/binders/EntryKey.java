package com.lorlator.dao.binders;

import com.lorlator.dao.content.ValueEntry;

/**
 * The key of one entry (field) of a localized record: its name, whether it holds a list of values,
 * whether a value given again replaces the stored one (else it is kept as the value's translation),
 * and the longest value it takes (null when the field sets no limit).
 */
public interface EntryKey {

	String getKeyName();

	boolean isMultiValued();

	boolean isReplaceable();

	Integer getMaxLength();

	/**
	 * Builds the entry for a value of this key; implementations may override it to build another
	 * kind of entry.
	 */
	default ValueEntry createEntry(String name, String value, String code) {
		return new ValueEntry(name, value, code);
	}
}
