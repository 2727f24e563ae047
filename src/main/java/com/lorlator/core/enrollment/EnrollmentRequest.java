package com.lorlator.core.enrollment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A series request: its id, its sections by course id, and how many of them make it done (all of them,
 * or at least minSections of which minRequired required ones).
 */
public class EnrollmentRequest {
	public final String id;
	/**
	 * Linked, so sections keep the order they were added in. The constructor takes none, so
	 * callers fill this map afterwards.
	 */
	public final Map<String, SectionRequest> sections = new LinkedHashMap<String, SectionRequest>();
	public final boolean requireAll;
	public final int minRequired;
	public final int minSections;

	public EnrollmentRequest(String id, boolean requireAll, int minRequired, int minSections) {
		this.id = id;
		this.requireAll = requireAll;
		this.minRequired = minRequired;
		this.minSections = minSections;
	}
}
