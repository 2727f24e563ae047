package com.lorlator.dao.jobprofile;

import com.lorlator.s.compare.Page;

/**
 * A page that stands where no page is loaded.
 */
public class PagePlaceholder extends Page {

	public PagePlaceholder() {
		// Id and name stay null, so code reading them must allow for null.
		super(null, null);
	}
}
