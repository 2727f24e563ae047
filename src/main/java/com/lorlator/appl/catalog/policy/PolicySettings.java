package com.lorlator.appl.catalog.policy;

import java.io.Serializable;

/**
 * The settings kept for an enrollment policy: whether what the policy asks of a learner is
 * satisfied, so that the learner may leave a course the policy guards.
 */
public class PolicySettings implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String policyCode;
	/**
	 * Starts false, so a policy counts as unsatisfied until set.
	 */
	private boolean satisfied;

	public PolicySettings(String policyCode) {
		this.policyCode = policyCode;
	}

	public String getPolicyCode() {
		return policyCode;
	}

	public boolean isSatisfied() {
		return satisfied;
	}

	public void setSatisfied(boolean satisfied) {
		this.satisfied = satisfied;
	}
}
