package com.lorlator.core.index.module;

/**
 * What a search of the learning object index is made for; its value names it in requests.
 */
public enum SearchType
{
	MODULE_SEARCH("moduleSearch"),
	TEACH("teach"),
	UNIVERSAL_SEARCH("universalSearch"),
	UNIVERSAL_INLINE_SEARCH("universalInlineSearch"),
	API_OR_GADGET("apiOrGadget"),
	PREREQUSITE_SUBSTITUTE("prerequisiteSubstitute"),
	SESSION_CLASS_SCHEDULE_TUTORS("sessionClassScheduleTutors"),
	SESSION_CLASS_SCHEDULE_RESOURCES("sessionClassScheduleResources");

	private final String value;

	SearchType(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
