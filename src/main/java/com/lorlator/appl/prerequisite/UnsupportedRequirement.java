package com.lorlator.appl.prerequisite;

import com.lorlator.appl.course.EnrollmentStatus;
import com.lorlator.appl.course.Prerequisite;

/**
 * The requirement made for a prerequisite of a kind no requirement exists for: it is required
 * and cannot be met, so the prerequisites are not fulfilled.
 */
public class UnsupportedRequirement extends Requirement {

	private final String learningPath;
	private final Prerequisite prerequisite;

	public UnsupportedRequirement(String learningPath, Prerequisite prerequisite) {
		this.learningPath = learningPath;
		this.prerequisite = prerequisite;
	}

	@Override
	public Prerequisite getPrerequisite() {
		return prerequisite;
	}

	@Override
	public String getLabel() {
		// Needs a non-null prerequisite.
		return prerequisite.getTitle();
	}

	@Override
	public boolean isRequired() {
		return true;
	}

	@Override
	public RequirementResult evaluate() {
		// Always not met with PREREQUISITES_NOT_FULFILL. Since isRequired is true, it cannot pass
		// as merely recommended.
		RequirementResult result = new RequirementResult();
		result.setMet(false);
		result.setStatus(EnrollmentStatus.PREREQUISITES_NOT_FULFILL);
		return result;
	}
}
