package com.lorlator.view.catalog;

import com.lorlator.appl.image.ImageOption;
import com.lorlator.core.ContextManager;

/**
 * Resolves the address of a course's image: its own image in the folder of the image settings,
 * or the default image of the application where the course has none.
 */
public final class DefaultImageResolver {

	/** The default image of a course, relative to the context path. */
	static final String DEFAULT_IMAGE = "/images/course-default.png";

	private DefaultImageResolver() {
	}

	/** The course's own image (path), in the folder of the settings; the default image where it has none. */
	public static String resolveCustom(final ContextManager context, final ImageOption.ImageSettings settings, final String path) {
		// A null or empty path gives the default image.
		if (path == null || path.isEmpty()) {
			return resolveDefault(context, path);
		}
		// Paths from the root and full URLs are returned unchanged.
		if (path.startsWith("/") || path.contains("://")) {
			return path;
		}
		final String folder = settings == null || settings.getFolder() == null ? "" : settings.getFolder();
		// With context path /app and a.png: folder img or /img/ gives /app/img/a.png, and an empty
		// folder gives /app/a.png.
		return context.getContextPath() + (folder.startsWith("/") ? "" : "/") + folder + (folder.endsWith("/") || folder.isEmpty() ? "" : "/") + path;
	}

	/** The image of the given id (path), the default image where there is none. */
	public static String getImageUrl(final ContextManager context, final String imageId) {
		// With no settings there is no folder, so the id is resolved directly under the context
		// path.
		return resolveCustom(context, null, imageId);
	}

	/** The default image of a course. */
	public static String resolveDefault(final ContextManager context, final String path) {
		// The path is ignored; the result is always the single default image.
		return context.getContextPath() + DEFAULT_IMAGE;
	}
}
