package com.lorlator.appl.search;

import java.io.Serializable;

/**
 * One entry a search picker found or the user chose: its id and its name.
 */
public class SearchEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final String name;

	/**
	 * Id and name are stored as given; either may be null.
	 */
	public SearchEntry(final String id, final String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
