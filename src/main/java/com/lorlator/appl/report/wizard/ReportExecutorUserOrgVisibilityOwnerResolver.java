package com.lorlator.appl.report.wizard;

import com.lorlator.appl.user.User;
import com.lorlator.newreports.ReportContext;

/**
 * The visibility of the user whose session runs the report (the owner, for a report run on its
 * schedule).
 */
public class ReportExecutorUserOrgVisibilityOwnerResolver implements ReportExecutorUserOrgVisibilityResolver {

	@Override
	public User resolve(ReportContext context) {
		// A null context gives null. Otherwise the session user is returned, not the current user.
		return context == null ? null : context.getSessionUser();
	}
}
