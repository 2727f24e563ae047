package com.lorlator.appl.q.eligibility.rule;

import com.lorlator.appl.enrollment.rule.EvalTarget;
import com.lorlator.dao.enrollment2.TranscriptNode;

/**
 * One condition a transcript node must meet to count towards the rule being evaluated.
 */
public interface EligibilityRule {

	/**
	 * @return whether the node meets this condition for the target
	 */
	boolean isEligible(TranscriptNode node, EvalTarget target);
}
