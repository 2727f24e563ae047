package com.lorlator.feed;

import java.net.URI;
import java.sql.Timestamp;
import java.util.List;

/**
 * One entry of an Atom feed: its title and id, the link to the item, when it was published and
 * last updated, its summary and content, the link to its enclosed file (null when it has none),
 * its categories and its author (null when none is named).
 */
public class AtomEntry {

	private final String title;
	private final URI id;
	private final URI link;
	private final Timestamp published;
	private final Timestamp updated;
	private final String summary;
	private final String content;
	private final URI enclosure;
	private final List<String> categories;
	private final String author;

	/**
	 * All values are stored as given, without null checks; the categories list is kept by
	 * reference, so a later change by the caller shows in the entry.
	 */
	public AtomEntry(final String title, final URI id, final URI link, final Timestamp published,
			final Timestamp updated, final String summary, final String content, final URI enclosure,
			final List<String> categories, final String author) {
		this.title = title;
		this.id = id;
		this.link = link;
		this.published = published;
		this.updated = updated;
		this.summary = summary;
		this.content = content;
		this.enclosure = enclosure;
		this.categories = categories;
		this.author = author;
	}
}
