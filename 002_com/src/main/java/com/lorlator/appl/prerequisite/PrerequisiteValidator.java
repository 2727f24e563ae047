/*
 * Turns the factory's prerequisites into one combined check and evaluates it. Prerequisites are
 * grouped by section, and each section's checks are wrapped in an AllPrerequisitesCheck and an
 * AnyPrerequisiteCheck. All of these section wrappers are then evaluated together under one
 * required AllPrerequisitesCheck.
 */
package com.lorlator.appl.prerequisite;

import com.lorlator.appl.course.ActionOutcome;
import com.lorlator.appl.course.Prerequisite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * Validates a list of prerequisites, section by section, based on the type of check available
 */

public class PrerequisiteValidator {
	
	private PrerequisiteCheckFactory checkFactory;

	public PrerequisiteValidator(PrerequisiteCheckFactory checkFactory) {
		this.checkFactory = checkFactory;
	}

	public ValidationResult validate() {
		Map<String,List<Prerequisite>> prerequisiteMap = Prerequisite.extractPrerequisiteBySection(checkFactory.getPrerequisites());
		List<PrerequisiteCheck> allPrereqs = new ArrayList<PrerequisiteCheck>();
		List<PrerequisiteCheck> anyPrereqs = new ArrayList<PrerequisiteCheck>();
		boolean supported = true;
		for (List<Prerequisite> sectionPrereqs : prerequisiteMap.values()) {
			List<PrerequisiteCheck> allSectionChecks = new ArrayList<PrerequisiteCheck>();
			List<PrerequisiteCheck> anySectionChecks = new ArrayList<PrerequisiteCheck>();
			boolean sectionRequired = true;
			for (Prerequisite prerequisite : sectionPrereqs) {
				PrerequisiteCheck check = checkFactory.createCheck(prerequisite);
				if (check instanceof UnsupportedPrerequisiteCheck) {
					// Checks already collected for this section are still wrapped below. The rest
					// of the section's prerequisites are skipped, and supported stays false.
					supported = false;
					// an unsupported check ends this section
					break;
				}
				// This is overwritten for each check, so the section wrappers take the required
				// flag of the last supported check. A section whose first prerequisite is
				// unsupported keeps true but builds no wrappers.
				sectionRequired = check.isRequired();
				if ("".equals(prerequisite.getBusinessLogic())) {
					allSectionChecks.add(check);
				}
				if ("".equals(prerequisite.getBusinessLogic())) {
					anySectionChecks.add(check);
				}
			}
			if (allSectionChecks != null && !allSectionChecks.isEmpty()) {
				allPrereqs.add(new AllPrerequisitesCheck(allSectionChecks.toArray(new PrerequisiteCheck[0]), sectionRequired));
			}
			if (anySectionChecks != null && !anySectionChecks.isEmpty()) {
				anyPrereqs.add(new AnyPrerequisiteCheck(anySectionChecks.toArray(new PrerequisiteCheck[0]), sectionRequired));
			}
		}
		
		// All-wrappers are placed before any-wrappers, so they are evaluated first.
		List<PrerequisiteCheck> validators = new ArrayList<PrerequisiteCheck>();
		if (allPrereqs != null && !allPrereqs.isEmpty()) {
			validators.addAll(allPrereqs);
		}
		if (anyPrereqs != null && !anyPrereqs.isEmpty()) {
			validators.addAll(anyPrereqs);
		}
		// This default is returned only when no wrappers were built, for example with no
		// prerequisites at all: fulfilled equals supported and approval is OK so far.
		ValidationResult result = new MutableValidationResult();
		result.setFulfilled(supported);
		result.setApprovalState(ActionOutcome.VALIDATION_OK_SO_FAR);
		if (validators != null && !validators.isEmpty()) {
			result = new AllPrerequisitesCheck(validators.toArray(new PrerequisiteCheck[0]), true).evaluate();
		}
		return result;
	}

}
