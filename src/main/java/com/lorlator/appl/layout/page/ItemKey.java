package com.lorlator.appl.layout.page;

/**
 * A placed item: the key of the item and the two numbers placing it (its x and y on the page;
 * read by reports as the selection and its detail).
 */
public class ItemKey {

	private final String key;
	private final int x;
	private final int y;

	public ItemKey(final String key, final int x, final int y) {
		this.key = key;
		this.x = x;
		this.y = y;
	}

	public String getKey() {
		return key;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	/**
	 * getId, getSelection and getDetail return the same key, x and y, so a report reading them
	 * sees exactly the page position.
	 */
	public String getId() {
		return key;
	}

	public int getSelection() {
		return x;
	}

	public int getDetail() {
		return y;
	}
}
