package com.lorlator.appl.course;

/**
 * The picture a course is shown with: a file under the image folder, or a default one.
 */
public class CourseLogo {

	private final String file;

	public CourseLogo(String file) {
		this.file = file;
	}

	/** The address of the picture, under the given image folder. */
	public String getUrl(String imageBase) {
		// A null or empty file gives course.gif; imageBase is joined without a separator, so
		// "img/" and "a.png" give "img/a.png".
		return imageBase + (file == null || file.isEmpty() ? "course.gif" : file);
	}
}
