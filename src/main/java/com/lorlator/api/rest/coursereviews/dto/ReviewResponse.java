package com.lorlator.api.rest.coursereviews.dto;

import lombok.Builder;
import lombok.Getter;

/**
 * One review, with the review summary of its course.
 */
@Getter
@Builder
public class ReviewResponse {

	/**
	 * The one review this response is about.
	 */
	private final Review data;
	/**
	 * Counts all of the course's reviews, not only the one returned.
	 */
	private final ReviewsMeta meta;
}
