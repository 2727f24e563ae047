package com.lorlator.api.rest.course.dto;

import com.lorlator.api.rest.core.modelattribute.Pagination;

import javax.validation.constraints.Min;

/**
 * The body of a course module search: the words looked for, the course the modules belong to
 * (optional) and the page of results asked for.
 */
public class CourseModuleRequestBody {

	private String keyword;
	private String courseId;

	/**
	 * The defaults match Pagination: offset 0 and DEFAULT_LIMIT stay when the body omits them, but
	 * an explicit null replaces them.
	 */
	@Min(0)
	private Integer offset = 0;

	@Min(1)
	private Integer limit = Pagination.DEFAULT_LIMIT;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public Integer getOffset() {
		return offset;
	}

	public void setOffset(Integer offset) {
		this.offset = offset;
	}

	public Integer getLimit() {
		return limit;
	}

	public void setLimit(Integer limit) {
		this.limit = limit;
	}
}
