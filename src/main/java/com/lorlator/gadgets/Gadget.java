package com.lorlator.gadgets;

/**
 * A gadget: the markup of a small box of a page.
 */
public final class Gadget {

	private final String content;

	/**
	 * Stored as given; GadgetTransaction writes it into the page unescaped.
	 */
	public Gadget(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
