package com.lorlator.appl.organization;

import com.lorlator.util.BundleLoader;

import java.util.Locale;

/**
 * The names of the organization levels, by their codes: 101 to 104 for levels 1 to 4, 108 for
 * level 8. A level is named by the message "organizationLevel" followed by its number.
 */
public final class OrganizationLevelNames
{
	/** The code of organization level 1; level n has the code 100 + n. */
	private static final int FIRST_LEVEL_CODE = 101;

	private OrganizationLevelNames()
	{
	}

	public static String label(Locale locale, int code)
	{
		// Code 103 gives the message "organizationLevel3" and code 108 gives "organizationLevel8".
		return BundleLoader.getString("organizationLevel" + (code - FIRST_LEVEL_CODE + 1), locale);
	}
}
