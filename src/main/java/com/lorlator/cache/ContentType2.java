package com.lorlator.cache;

import com.lorlator.core.Info;

/**
 * Where a course's content is kept, and so the path it is launched from.
 */
public enum ContentType2 {
	/** Content kept in the file repository, under the key of its entry. */
	REPOSITORY("repository");

	private final String directory;

	ContentType2(final String directory) {
		this.directory = directory;
	}

	/**
	 * The path the content of the key is launched from: below the installation's base path where absolute, else
	 * relative to it.
	 */
	public String resolvePath(final Info info, final String key, final boolean absolute) {
		// Key "k1" gives "repository/k1". No separator is added before it, so base path "/lms/"
		// gives "/lms/repository/k1".
		final String path = directory + "/" + key;
		return absolute ? info.getBasePath() + path : path;
	}
}
