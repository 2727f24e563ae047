package com.lorlator.appl.navigation;

import com.lorlator.core.ContextManager;
import com.lorlator.util.MessageBundle;

import java.util.Locale;

/**
 * Who a session is open to, stored by its code: everyone (active), users asked to choose it,
 * invited users, selected users; or no one any more (pending, completed, retired).
 */
public enum AudienceType
{
	/**
	 * Stored codes are the ordinals, so new constants go at the end; reordering changes what
	 * stored codes mean.
	 */
	ACTIVE,
	PENDING,
	INVITATION,
	PROMPT_USER,
	SELECTED_USER,
	COMPLETED,
	RETIRED;

	/** Prefix of the message keys of the labels. */
	private static final String LABEL_KEY = "audienceType.";

	/**
	 * The code stored for the type.
	 */
	public int getCode()
	{
		return ordinal();
	}

	/**
	 * The type of the stored code; an unknown code is taken as active.
	 */
	public static AudienceType fromCode(int code)
	{
		// Example: code 7 or -1 gives ACTIVE rather than an exception.
		return code >= 0 && code < values().length ? values()[code] : ACTIVE;
	}

	public static AudienceType fromOrdinal(int ordinal)
	{
		// Unlike fromCode, an ordinal out of range throws ArrayIndexOutOfBoundsException.
		return values()[ordinal];
	}

	/**
	 * Whether users can still enroll in a session of this type.
	 */
	public boolean isActive()
	{
		return this == ACTIVE || this == INVITATION || this == PROMPT_USER || this == SELECTED_USER;
	}

	/**
	 * Whether sessions of this type are left out of lists.
	 */
	public boolean isHidden()
	{
		return this == RETIRED;
	}

	public String getLabel(Locale locale)
	{
		// The root locale keeps the key the same on every server, e.g. "audienceType.prompt_user".
		return new MessageBundle(locale, ContextManager.current()).getString(LABEL_KEY + name().toLowerCase(Locale.ROOT));
	}
}
