/*
 * Commons Collections predicate that accepts a Transcript whose program code equals the learning
 * id of the wrapped requirement's prerequisite.
 */
package com.lorlator.appl.prerequisite;

import com.lorlator.appl.transcript.Transcript;

import org.apache.commons.collections4.Predicate;

class LearningIdMatcher implements Predicate {

	final Requirement requirement;

	LearningIdMatcher(Requirement requirement) {
		this.requirement = requirement;
	}

	public boolean evaluate(final Object o) {
		// Any object that is not a Transcript makes this cast throw ClassCastException.
		Transcript t = (Transcript) o;
		if (t.getProgramCode().equals(requirement.getPrerequisite().getLearningId())) {
			return true;
		} else {
			return false;
		}
	}
}
