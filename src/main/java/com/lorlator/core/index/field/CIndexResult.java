package com.lorlator.core.index.field;

import com.lorlator.appl.ComponentResultPopulator;
import com.lorlator.appl.IndexResult;
import com.lorlator.appl.ResultFilterC;
import com.lorlator.appl.user.User;

import java.util.List;

/**
 * A single hit of a job profile search, as read back from the job profile index.
 */
public class CIndexResult implements IndexResult {

	private String id;
	private String bundleId;
	private String title;
	private String description;
	private String code;
	private boolean active;
	private Integer catalogId;
	private String catalogName;

	/**
	 * Reads the fields of the search mode from one index document into a new hit.
	 */
	public static CIndexResult create(final List<?> fieldHits, final SearchMode mode, final Integer pageSize, final int start,
			final User user, final ResultFilterC resultFilter, final ComponentResultPopulator populator) {
		// The populator fills a new hit with the fields the mode lists; fields it leaves out stay
		// null, and active stays false.
		return populator.populateResults(mode.getIndexFields(), new CIndexResult(), null);
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setBundleId(final String bundleId) {
		this.bundleId = bundleId;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	public void setActive(final boolean active) {
		this.active = active;
	}

	public void setCatalogId(final Integer catalogId) {
		this.catalogId = catalogId;
	}

	public void setCatalogName(final String catalogName) {
		this.catalogName = catalogName;
	}
}
