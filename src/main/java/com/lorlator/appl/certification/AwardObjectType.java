package com.lorlator.appl.certification;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The objects whose values the details of an awarded certification show, each with its key and the
 * attributes it shows, in order.
 */
public enum AwardObjectType {

	/**
	 * These attribute names match the keys AwardDataLoader puts, so renaming one side alone breaks
	 * the match.
	 */
	CERTIFICATE("certificate", "certificateTitle", "issuedBy", "issuedOn", "expirationDate", "comments"),

	COURSE("course", "courseId", "courseTitle"),

	LEARNER("learner", "userId", "firstName", "lastName"),

	TASK_APPROVER("taskApprover", "approverId", "approverName");

	private final String key;
	private final List<String> attributes;

	/**
	 * The attributes are kept in the order listed and can't be changed.
	 */
	AwardObjectType(String key, String... attributes) {
		this.key = key;
		this.attributes = Collections.unmodifiableList(Arrays.asList(attributes));
	}

	public String getKey() {
		return key;
	}

	public List<String> getAttributes() {
		return attributes;
	}
}
