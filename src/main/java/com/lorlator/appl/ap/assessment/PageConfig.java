package com.lorlator.appl.ap.assessment;

/**
 * A page (section) of an exam as it is laid out for delivery: its number and title.
 */
public class PageConfig {

	private final int sequence;

	private final String title;

	/**
	 * Both values are kept as given; the title may be null, since nothing checks it.
	 */
	public PageConfig(int sequence, String title) {
		this.sequence = sequence;
		this.title = title;
	}

	public int getSequence() {
		return sequence;
	}

	public String getTitle() {
		return title;
	}
}
