package com.lorlator.appl.q.registration.eligibility;

import com.lorlator.appl.enrollment4.NodeContext;
import com.lorlator.dao.progress.EnrollmentRecord;

/**
 * One condition an enrollment record must meet for its node to count as satisfied.
 */
public interface EligibilityRule {

	/**
	 * @return whether the record meets this rule in the node's context
	 */
	boolean matches(EnrollmentRecord rec, NodeContext context);
}
