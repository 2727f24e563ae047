package com.lorlator.util;

/**
 * The parts a course's title is shown from: its title and its key (code), and, where it differs,
 * the id it is known by.
 */
public class TitleArgs {

	public final String title;
	public final String key;
	public final String id;
	public final boolean showId;

	public TitleArgs(String title, String key) {
		// The key doubles as the id, and showId is false.
		this(title, key, key, false);
	}

	public TitleArgs(String title, String key, String id, boolean showId) {
		this.title = title;
		this.key = key;
		this.id = id;
		this.showId = showId;
	}
}
