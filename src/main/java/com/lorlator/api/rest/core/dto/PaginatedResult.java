package com.lorlator.api.rest.core.dto;

import com.lorlator.api.rest.core.modelattribute.Pagination;

import java.util.List;

/**
 * One page of the results of a REST search: the results on the page, and the page asked for with
 * the number of results there are in all.
 */
public class PaginatedResult<T> {

	private final List<T> results;
	private final Pagination pagination;

	/**
	 * Both values are stored as passed, without copying or checks.
	 */
	public PaginatedResult(List<T> results, Pagination pagination) {
		this.results = results;
		this.pagination = pagination;
	}

	public List<T> getResults() {
		return results;
	}

	public Pagination getPagination() {
		return pagination;
	}
}
