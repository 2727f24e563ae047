package com.lorlator.api.rest.coursereviews.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The review summary of a course: how many reviews it has and their mean rating.
 */
@Getter
@AllArgsConstructor
public class ReviewsMeta {

	/**
	 * The mean rating of the course's reviews, alongside how many there are.
	 */
	private final int totalCount;
	private final double averageRating;
}
