package com.lorlator.content;

/**
 * A named member of JSON content: the name and the content written under it.
 */
public final class Bucket {
	/**
	 * itemIdParam holds the member name and CLOSE_MARKER the content written under it.
	 */
	final String itemIdParam;
	final Content CLOSE_MARKER;

	public Bucket(final String name, final Content content) {
		this.itemIdParam = name;
		this.CLOSE_MARKER = content;
	}

	public static Bucket of(final String name, final Content content) {
		return new Bucket(name, content);
	}
}
