package com.lorlator.api.rest.coursereviews.dto;

import lombok.Builder;
import lombok.Getter;

/**
 * The review summary of a course.
 */
@Getter
@Builder
public class ReviewsResponse {

	/**
	 * Only the summary; no reviews are listed here.
	 */
	private final ReviewsMeta meta;
}
