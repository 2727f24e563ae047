package com.lorlator.newreports.reportOptionsKey;

import java.util.Locale;

/**
 * The report options that filter the users by one of their eight user attributes. Like the other
 * report option keys, each names the request parameter (its lower-case name) the form posts.
 */
public enum UserAttr
{
	USER_ATTRIBUTE_1, USER_ATTRIBUTE_2, USER_ATTRIBUTE_3, USER_ATTRIBUTE_4,
	USER_ATTRIBUTE_5, USER_ATTRIBUTE_6, USER_ATTRIBUTE_7, USER_ATTRIBUTE_8,
	/** The owner whose users the report covers. */
	OWNER_ID,
	/** The attribute values the report's rows are for. */
	ITEMS;

	/**
	 * Locale.ROOT keeps the lower-casing the same under any default locale, e.g. OWNER_ID gives
	 * owner_id.
	 */
	private final String parameter = name().toLowerCase(Locale.ROOT);

	@Override
	public String toString()
	{
		return parameter;
	}
}
