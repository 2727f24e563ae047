package com.lorlator.appl.user;

import com.lorlator.view.ViewContext;

/**
 * Where the images of users (their photos) are served from.
 */
public final class UserImages
{
	private UserImages()
	{
	}

	/**
	 * The address of a user's image: an address of its own (with a scheme, or from the server's
	 * root) is kept, a name is taken to be in the application's image folder.
	 */
	public static String imageSource(ViewContext context, String uri)
	{
		if (uri == null || uri.isEmpty() || uri.startsWith("/") || uri.contains("://") || uri.startsWith("data:"))
		{
			return uri;
		}
		return context.getContextManager().getPaths().getImageBase() + uri;
	}
}
