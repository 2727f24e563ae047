/*
 * Answers whether a Learning's flags contain ViewCounter.ASSESSMENT, as a Boolean through
 * ParameterFactory; the stored ConfigFlags owner is never read.
 */
package com.lorlator.appl.assessment2;

import com.lorlator.dao.competency.Learning;
import com.lorlator.util.ParameterFactory;
import com.lorlator.view.learningplan.ViewCounter;

class AssessmentVisiblePredicate implements ParameterFactory<Learning, Boolean> {
	final ConfigFlags owner;

	AssessmentVisiblePredicate(ConfigFlags flags) {
		owner = flags;
	}

	@Override
	public Boolean apply(Learning learning) {
		return learning.flags.contains(ViewCounter.ASSESSMENT);
	}
}
