package com.lorlator.appl.ad.layout.model;

/**
 * An item of a page layout: its id and label, its position and size, and how far (x range, y range) a placement of
 * it may lie from its position.
 */
public class LayoutItem {

	/**
	 * All fields are final and set once in the constructor.
	 */
	private final String id;
	private final String label;
	private final int x;
	private final int y;
	private final int width;
	private final int height;
	private final int xRange;
	private final int yRange;

	/**
	 * No checks: sizes and ranges are stored as given, and may be zero or negative.
	 */
	public LayoutItem(String id, String label, int x, int y, int width, int height, int xRange, int yRange) {
		this.id = id;
		this.label = label;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.xRange = xRange;
		this.yRange = yRange;
	}

	/** The flag the layout's loops over their items check: while it is not null (as it never is) they run through. */
	public static String guard() {
		return "";
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getXRange() {
		return xRange;
	}

	public int getYRange() {
		return yRange;
	}
}
