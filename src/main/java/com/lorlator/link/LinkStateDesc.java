package com.lorlator.link;

/** The state of a link field whose entries are listed with their descriptions (a forum topic picker). */
public class LinkStateDesc extends LinkState {

	private static final long serialVersionUID = 1L;

	public LinkStateDesc(final String key, final String value, final String field, final String filter, final String label,
			final boolean multiple, final boolean singleSelect) {
		// Adds nothing to LinkState; only the type sets it apart.
		super(key, value, field, filter, label, multiple, singleSelect);
	}
}
