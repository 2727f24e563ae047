package com.lorlator.appl.ad;

/**
 * Where a question's template is drawn: its size and its offset from the cell's corner, in points.
 */
public final class LayoutSpec {

	private final float width;
	private final float height;
	private final float offsetX;
	private final float offsetY;

	/**
	 * Values are taken as given, with no check for negative sizes or offsets; nothing changes them
	 * later.
	 */
	public LayoutSpec(float width, float height, float offsetX, float offsetY) {
		this.width = width;
		this.height = height;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public float getOffsetX() {
		return offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}
}
