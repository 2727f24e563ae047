/*
 * Guava Function that maps each LearningItem2 to its getLearningId() value; the AwardManager given
 * at construction is kept in owner.
 */
package com.lorlator.custom.porsche.award;

import com.google.common.base.Function;
import com.lorlator.dao.competency.LearningItem2;

class LearningIdFunction implements Function<LearningItem2, String> {
	
	final AwardManager owner;
	
	LearningIdFunction(AwardManager owner) {
		this.owner = owner;
	}
	
	@Override
	public String apply(LearningItem2 learning) {
		return learning.getLearningId();
	}

}
