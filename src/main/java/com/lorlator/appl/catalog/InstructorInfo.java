package com.lorlator.appl.catalog;

/**
 * An instructor of the catalog's courses as their pages show them: name and picture.
 */
public class InstructorInfo {

	private final String key;
	private final String name;
	private final String imageUrl;

	public InstructorInfo(final String key, final String name, final String imageUrl) {
		this.key = key;
		this.name = name;
		this.imageUrl = imageUrl;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	/** The URL of the instructor's picture; null where there is none. */
	public String getImageUrl() {
		return imageUrl;
	}

	public boolean hasImage() {
		// An empty URL counts as no picture, as null does.
		return imageUrl != null && !imageUrl.isEmpty();
	}
}
