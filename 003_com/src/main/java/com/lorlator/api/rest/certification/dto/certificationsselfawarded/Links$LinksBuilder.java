/*
 * Collects a view value through a chained setter and turns it into a Links object when build is
 * called.
 */
package com.lorlator.api.rest.certification.dto.certificationsselfawarded;

public 
class Links$LinksBuilder
{
	private String view;

	private static final String TO_STRING_PREFIX = Links.decode ("", 202, new int[] {147, 210, 161, 192, 128, 45, 115});

	Links$LinksBuilder ()
	{

	}

	public 
	Links$LinksBuilder view ( String view )
	{
		this.view = view;
		// Returning this lets calls chain, as in builder().view(v).build().
		return this;
	}

	public 
	Links build ()
	{
		return new Links (this.view);
	}

	@Override
	public String toString ()
	{
		return TO_STRING_PREFIX + this.view + "";
	}
}
