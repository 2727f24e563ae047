package com.lorlator.api.rest.coursereviews.dto;

import lombok.Data;

/**
 * A vote on a review: whether the reader found it useful.
 */
@Data
public class VoteReviewRequestBody {

	/**
	 * False means not useful; it still counts as a vote.
	 */
	private boolean useful;
}
