package com.lorlator.api.rest.course.dto;

/**
 * The course a training record is for, as a training record lists it: its id, title, image and
 * learning type.
 */
public class CourseCoreInfo {

	private final String id;
	private final String title;
	private final String imageUrl;
	private final String learningType;

	/**
	 * All four values are set only here and have no setters, so they are fixed once built.
	 */
	public CourseCoreInfo(String id, String title, String imageUrl, String learningType) {
		this.id = id;
		this.title = title;
		this.imageUrl = imageUrl;
		this.learningType = learningType;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLearningType() {
		return learningType;
	}
}
