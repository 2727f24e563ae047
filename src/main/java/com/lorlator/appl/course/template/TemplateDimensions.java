package com.lorlator.appl.course.template;

/**
 * The size a course's player template is laid out for (0 where the frames keep their own sizes).
 */
public class TemplateDimensions {

	/**
	 * Both sizes are fixed once built; 0 keeps the frames' own sizes.
	 */
	public final int width;
	public final int height;

	public TemplateDimensions(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
