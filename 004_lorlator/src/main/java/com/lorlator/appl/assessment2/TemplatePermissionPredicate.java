/*
 * Decides per ReviewConfig whether the request's user can access it as a competency assessment
 * template, using the request's permission service. The stored Entity owner is not read.
 */
package com.lorlator.appl.assessment2;

import com.lorlator.objects.ObjectType;
import com.lorlator.util.ParameterFactory;

class TemplatePermissionPredicate implements ParameterFactory<ReviewConfig, Boolean> {
	final Entity owner;
	final AssessmentRequest assessment;

	TemplatePermissionPredicate(Entity entity, AssessmentRequest request) {
		owner = entity;
		assessment = request;
	}

	@Override
	public Boolean apply(ReviewConfig config) {
		// The config's title is passed as the object id for the permission check.
		return assessment.getPermissionService().canAccess(assessment.getUserId(), config.getTitle(), ObjectType.COMPETENCY_ASSESSMENT_TEMPLATE);
	}
}
