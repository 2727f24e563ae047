package com.lorlator.appl.ad.layout.page;

/**
 * Where an item of a page layout was placed: the item's id and the x and y of the placement.
 */
public class ItemPlacement {

	private final String itemId;
	private final int x;
	private final int y;

	/**
	 * Refers to its item only by id; nothing here checks that the item exists.
	 */
	public ItemPlacement(String itemId, int x, int y) {
		this.itemId = itemId;
		this.x = x;
		this.y = y;
	}

	public String getItemId() {
		return itemId;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
