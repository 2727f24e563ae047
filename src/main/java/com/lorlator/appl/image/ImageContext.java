package com.lorlator.appl.image;

/**
 * The setting an item of a course's header renders its image in: the size of the image.
 */
public class ImageContext {

	private final int width;
	private final int height;

	public ImageContext() {
		// 0 by 0 leaves the image at its own size in both directions.
		this(0, 0);
	}

	public ImageContext(final int width, final int height) {
		this.width = width;
		this.height = height;
	}

	/** The width of the image, 0 for its own. */
	public int getWidth() {
		return width;
	}

	/** The height of the image, 0 for its own. */
	public int getHeight() {
		return height;
	}
}
