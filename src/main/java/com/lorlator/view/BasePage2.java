package com.lorlator.view;

/**
 * A page of the application as its older pages extend it: the same document frame as
 * {@link BasePage}, whose title, header, heading and body the subclasses fill in.
 */
public abstract class BasePage2 extends BasePage {

	protected BasePage2() {
		super();
	}

	/** @param url the URL of the page, where its forms post back to */
	protected BasePage2(final String url) {
		super(url);
	}
}
