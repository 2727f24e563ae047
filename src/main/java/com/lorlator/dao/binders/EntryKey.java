package com.lorlator.dao.binders;

/**
 * The key of one entry (field) of a localized record: whether it holds a list of values, and the
 * longest value it takes (null when the field sets no limit).
 */
public interface EntryKey {

	boolean isMultiValued();

	Integer getMaxLength();
}
