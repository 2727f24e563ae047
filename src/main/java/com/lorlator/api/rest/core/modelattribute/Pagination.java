package com.lorlator.api.rest.core.modelattribute;

import javax.validation.constraints.Min;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The page of results a REST request asks for (request parameters offset and limit), and the
 * number of results there are in all.
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Pagination {

	/** The page size where the request gives none. */
	public static final int DEFAULT_LIMIT = 20;

	/** How many results are skipped before the page. */
	@Min(0)
	@Builder.Default
	private Integer offset = 0;

	/** How many results the page holds at most. */
	@Min(1)
	@Builder.Default
	private Integer limit = DEFAULT_LIMIT;

	private Integer totalResults;

	/** The row of the database query the page starts from, counted from 0. */
	public int getDBStartIndex() {
		return offset == null ? 0 : offset.intValue();
	}
}
