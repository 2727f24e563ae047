package com.lorlator.core.index.course;

import com.lorlator.appl.IndexResult;

/**
 * A hit of the course index.
 */
public class CourseSearchResult implements IndexResult {
}
