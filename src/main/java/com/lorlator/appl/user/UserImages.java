package com.lorlator.appl.user;

import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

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
		// Null, empty, root-relative, scheme-bearing and data: values come back unchanged.
		// Anything else is a file name under the image base, e.g. "a.png" becomes the base
		// followed by "a.png".
		if (uri == null || uri.isEmpty() || uri.startsWith("/") || uri.contains("://") || uri.startsWith("data:"))
		{
			return uri;
		}
		return context.getContextManager().getPaths().getImageBase() + uri;
	}

	/** The image paths of the given users that have one (table users), by user id. */
	public static Map<String, String> getImages(Connection connection, Collection<String> userIds)
	{
		Map<String, String> images = new HashMap<String, String>();
		// An empty collection would give "IN ()", which is not valid SQL, so no query runs.
		if (userIds.isEmpty())
		{
			return images;
		}
		String sql = "SELECT user_id, image_path FROM users WHERE image_path IS NOT NULL AND user_id IN ("
				+ String.join(", ", Collections.nCopies(userIds.size(), "?")) + ")";
		try (PreparedStatement ps = connection.prepareStatement(sql))
		{
			int index = 1;
			for (String userId : userIds)
			{
				ps.setString(index++, userId);
			}
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					// Ids with no image, or with no user, are absent from the map.
					images.put(rs.getString(1), rs.getString(2));
				}
			}
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
		return images;
	}
}
