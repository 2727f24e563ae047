/*
 * Exercises And and Or prerequisite groups over stub Requirement leaves whose evaluate() returns a
 * fixed met flag and status. Each helper wraps the given leaves in a group and evaluates it once.
 * For an AND group, met ignores unmet optional children, yet its status still takes a failing
 * child's status. An OR group is met by any child, and an OR group with no children is unmet.
 */
package com.lorlator.appl.prerequisite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.appl.course.EnrollmentStatus;
import com.lorlator.appl.course.Prerequisite;

import org.junit.jupiter.api.Test;

class PrerequisiteGroupTest {

	private static final EnrollmentStatus OK = EnrollmentStatus.VALIDATION_OK_SO_FAR;
	private static final EnrollmentStatus NOT_FULFILLED = EnrollmentStatus.PREREQUISITES_NOT_FULFILL;

	/**
	 * getPrerequisite and getLabel return null, so evaluating the groups here must not depend on
	 * them.
	 */
	private static Requirement leaf(boolean met, EnrollmentStatus status, boolean required) {
		return new Requirement() {
			public Prerequisite getPrerequisite() { return null; }
			public String getLabel() { return null; }
			public boolean isRequired() { return required; }
			public RequirementResult evaluate() {
				RequirementResult r = new RequirementResult();
				r.setMet(met);
				r.setStatus(status);
				return r;
			}
		};
	}

	private static RequirementResult and(Requirement... children) {
		return new AndPrerequisiteGroup(children, true).evaluate();
	}

	private static RequirementResult or(Requirement... children) {
		return new OrPrerequisiteGroup(children, true).evaluate();
	}

	@Test
	void andGroupFailsWhenAnyRequiredChildIsUnmet() {
		RequirementResult r = and(leaf(true, OK, true), leaf(false, NOT_FULFILLED, true));
		assertFalse(r.isMet());
		assertEquals(NOT_FULFILLED, r.getStatus());

		r = and(leaf(true, OK, true), leaf(true, OK, true));
		assertTrue(r.isMet());
		assertEquals(OK, r.getStatus());
	}

	@Test
	void andGroupStaysMetWhenOnlyAnOptionalChildFails() {
		RequirementResult r = and(leaf(true, OK, true), leaf(false, NOT_FULFILLED, false));
		assertTrue(r.isMet());
		// The group is met, yet its status is NOT_FULFILLED, taken from the failing optional leaf.
		assertEquals(NOT_FULFILLED, r.getStatus());
	}

	@Test
	void orGroupIsMetByAnyChildAndFailsWhenNoneIs() {
		RequirementResult r = or(leaf(false, NOT_FULFILLED, true), leaf(true, OK, true));
		assertTrue(r.isMet());
		// The status comes from the met child, OK, not from the unmet one listed first.
		assertEquals(OK, r.getStatus());

		r = or(leaf(false, NOT_FULFILLED, true), leaf(false, NOT_FULFILLED, true));
		assertFalse(r.isMet());
		assertEquals(NOT_FULFILLED, r.getStatus());

		// With zero children nothing can be met.
		assertFalse(or().isMet());
	}
}
