package com.lorlator.newreports.reportOptionsKey;

/**
 * The report options that name organizations: the prefix of the request parameters the
 * organization fields of a form post.
 */
public final class Organization
{
	/**
	 * A parameter matches only with this exact prefix, trailing underscore included.
	 */
	public static final String PREFIX = "organization_";

	private Organization()
	{
	}
}
