/*
 * Matches a candidate course to a target course when their ids are equal, or when a derived
 * course's base id equals the other course's id.
 */
package com.lorlator.appl.course;

import com.google.common.base.Predicate;

class EnrollmentMatchPredicate implements Predicate<Course2> {
	final Course2 target;
	final PrerequisiteChecker owner;
	
	EnrollmentMatchPredicate(PrerequisiteChecker owner, Course2 target) {
		this.owner = owner;
		this.target = target;
	}
	
	public boolean apply(Course2 candidate) {
		if(candidate.courseId.equals(target.courseId))
			return true;
		
		// A derived candidate is judged only by its base id against the target id, whether or not
		// the target is derived.
		if(candidate.isDerived())
			return candidate.getBaseCourseId().equals(target.courseId);
		
		if(target.isDerived())
			return candidate.courseId.equals(target.getBaseCourseId());
		
		if(candidate.isDerived() && target.isDerived())
			return candidate.getBaseCourseId().equals(target.getBaseCourseId());
		
		return false;
	}
}
