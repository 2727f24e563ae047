package com.lorlator.appl.appraisal;

/**
 * Who may see or change a part of an appraisal, as a request parameter names it: everyone
 * taking part, or the super appraiser with or without the appraisee or the appraiser.
 */
public enum AccessMode
{
	ALL,
	APPRAISEE_AND_SUPER_APPRAISER,
	APPRAISER_AND_SUPER_APPRAISER,
	SUPER_APPRAISER;

	/**
	 * The mode of the given name (or ordinal number); all where it is empty or unknown.
	 */
	public static AccessMode parse(String value)
	{
		// Null or blank text gives ALL.
		if (value == null || value.trim().isEmpty())
			return ALL;
		String v = value.trim();
		// Accepts the name in any case or the ordinal as digits; for example, "1" gives
		// APPRAISEE_AND_SUPER_APPRAISER. Reordering the constants changes what stored numbers
		// mean.
		for (AccessMode mode : values())
			if (mode.name().equalsIgnoreCase(v) || String.valueOf(mode.ordinal()).equals(v))
				return mode;
		return ALL;
	}

	public static AccessMode fromValue(String value)
	{
		return parse(value);
	}

	public static AccessMode fromCode(String code)
	{
		return parse(code);
	}
}
