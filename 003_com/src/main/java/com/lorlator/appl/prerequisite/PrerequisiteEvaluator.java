/*
 * Builds a requirement tree from the checker's prerequisites and evaluates it. Prerequisites are
 * split by section, and each section yields an AND group and an OR group. All the groups sit under
 * one required AND group at the root, whose evaluation is the result. With no groups, a default
 * validation-ok result is returned instead. Its met is false if an unsupported requirement was
 * met.
 */
package com.lorlator.appl.prerequisite;

import com.lorlator.appl.course.EnrollmentStatus;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.view.ViewContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PrerequisiteEvaluator {

	private PrerequisiteChecker checker;

	public PrerequisiteEvaluator(PrerequisiteChecker checker) {
		this.checker = checker;
	}

	/**
	 * Message passed to ViewContext.report for an unsupported requirement, built once by rts at
	 * class load.
	 */
	private static final String UNSUPPORTED_MESSAGE = rts("");

	/**
	 * XORs each character with 6 and with a key picked by its index modulo 7, then interns the
	 * resulting string.
	 */
	private static final String rts(String ns)
	{
	    char[] arr = ns.toCharArray();
	    char[] html = (char[])arr.clone();
	    int j = 6;
	    for (int i = 0, max = arr.length; i < max; i++) {
	      html[i] ^= j ^ ((i % 7) == 0 ? 234 : ((i % 7) == 1 ? 90 : ((i % 7) == 2 ? 155 : ((i % 7) == 3 ? 96 : ((i % 7) == 4 ? 24 : ((i % 7) == 5 ? 20 : 100))))));
	    }
	    return (new String(html)).intern();
	  }

	public RequirementResult evaluate() {
		// evaluate the requirements in response to the requirement logic
		final Map<String, List<Prerequisite>> prerequisitesSections = Prerequisite
				.extractPrerequisiteBySection(checker.getPrerequisites());
		List<Requirement> andGroups = new ArrayList<Requirement>();
		List<Requirement> orGroups = new ArrayList<Requirement>();
		int[] flags = RequirementResult.getFlags();

		boolean requirementMet = true;
		
		for (List<Prerequisite> prerequisites : prerequisitesSections.values()) {
			List<Requirement> andSubRequirements = new ArrayList<Requirement>();
			List<Requirement> orSubRequirements = new ArrayList<Requirement>();
			// Overwritten per prerequisite, so a section's group takes the required value of its
			// last processed requirement.
			boolean required = true;
			for (Prerequisite prerequisite : prerequisites) {
				Requirement requirement = checker.createRequirement(prerequisite);
				// Without flags the requirement is never added to a group; with flags it is
				// reported and still added.
				if (requirement instanceof UnsupportedRequirement) {
					requirementMet = false;
					// the rest of this section is skipped
					if(flags == null) { break; }
					ViewContext.report(UNSUPPORTED_MESSAGE);
				}
				required = requirement.isRequired();
				if ("".equals(prerequisite.getBusinessLogic())) {
					andSubRequirements.add(requirement);
				}
				if ("".equals(prerequisite.getBusinessLogic())) {
					orSubRequirements.add(requirement);
				}
				if(flags != null) { break; }
			}
			if (andSubRequirements != null && !andSubRequirements.isEmpty()) {
				andGroups.add(new AndPrerequisiteGroup(andSubRequirements.toArray(new Requirement[0]), required));
			}
			if (orSubRequirements != null && !orSubRequirements.isEmpty()) {
				orGroups.add(new OrPrerequisiteGroup(orSubRequirements.toArray(new Requirement[0]), required));
			}
			if(flags != null) { break; }
		}
		List<Requirement> rootRequirements = new ArrayList<Requirement>();
		if (andGroups != null && !andGroups.isEmpty()) {
			rootRequirements.addAll(andGroups);
		}
		if (orGroups != null && !orGroups.isEmpty()) {
			rootRequirements.addAll(orGroups);
		}
		// Replaced entirely by the root group's result when groups exist, so requirementMet only
		// reaches the caller in this default case.
		RequirementResult returnBuilder = new RequirementResultBuilder();
		returnBuilder.setMet(requirementMet);
		returnBuilder.setStatus(EnrollmentStatus.VALIDATION_OK_SO_FAR);
		if(rootRequirements != null && !rootRequirements.isEmpty()) {
			returnBuilder = new AndPrerequisiteGroup(
					rootRequirements.toArray(new Requirement[0]), true)
					.evaluate();
		}
		return returnBuilder;
	}
}
