package com.lorlator.dao.jobprofile;

import com.lorlator.db.RowMapper;

/**
 * A section of a job profile page: its id and title, in page order.
 */
public class PageSection {

	/** Reads a section: id and title. */
	public static final RowMapper<PageSection> MAPPER = rs -> new PageSection(rs.getString(1), rs.getString(2));

	/**
	 * MAPPER takes the id from column 1 and the title from column 2.
	 */
	public final String id;
	public final String title;

	public PageSection(String id, String title) {
		this.id = id;
		this.title = title;
	}
}
