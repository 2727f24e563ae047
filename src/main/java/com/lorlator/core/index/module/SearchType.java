package com.lorlator.core.index.module;

import java.util.Collection;

/**
 * What a search of the learning object index is made for; its value names it in requests.
 */
public enum SearchType
{
	/**
	 * Each value is the name the search goes by in requests, so no two types may share one.
	 */
	MODULE_SEARCH("moduleSearch"),
	TEACH("teach"),
	UNIVERSAL_SEARCH("universalSearch"),
	UNIVERSAL_INLINE_SEARCH("universalInlineSearch"),
	API_OR_GADGET("apiOrGadget"),
	PREREQUSITE_SUBSTITUTE("prerequisiteSubstitute"),
	SESSION_CLASS_SCHEDULE_TUTORS("sessionClassScheduleTutors"),
	SESSION_CLASS_SCHEDULE_RESOURCES("sessionClassScheduleResources"),
	LOID_DISPLAYID("loidDisplayId"),
	LOID_TYPE("loidType");

	private final String value;

	SearchType(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}

	/** The index fields read into the results of this search: every field of the index. */
	public Collection<IndexField> getResultMode()
	{
		// Every type gets the same full set, so no type reads fewer fields.
		return IndexField.getAll();
	}
}
