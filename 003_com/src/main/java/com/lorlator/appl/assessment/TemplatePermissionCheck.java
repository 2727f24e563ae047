/*
 * Maps a template to whether the host's permission manager grants the host's current user
 * permission on the template's subject as a competency assessment template.
 */
package com.lorlator.appl.assessment;

import com.lorlator.objects.ObjectType;
import com.lorlator.util.Mapper;

class TemplatePermissionCheck implements Mapper<ReviewRequest, Boolean> {
	final ReviewHost host;
    final PatchStep templateRegistry;

    TemplatePermissionCheck(PatchStep templateRegistry, ReviewHost host) {
        this.templateRegistry = templateRegistry;
        this.host = host;
    }

    @Override
	public Boolean apply(ReviewRequest input) {
		return host.getPermissionManager().hasPermission(host.getCurrentUser(), input.getSubject(), ObjectType.COMPETENCY_ASSESSMENT_TEMPLATE);
		
	}
}
