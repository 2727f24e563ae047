package com.lorlator.appl;

/**
 * What a page tells of the site it belongs to.
 */
public interface SiteInfo
{
	/** The name of the site. */
	String getSiteName();
}
