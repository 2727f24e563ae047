/*
 * Marks a string-keyed cache of per-session GradeBook maps for use as a session source.
 */
package com.lorlator.dao.session;

import com.lorlator.appl.enrollment.GradeBook;
import com.lorlator.core.cache.StringCache;

import java.util.Map;

public interface SessionInfoSource extends StringCache<Map<String, GradeBook>> {
}
