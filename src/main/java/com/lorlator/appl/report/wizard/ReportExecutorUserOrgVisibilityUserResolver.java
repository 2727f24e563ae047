package com.lorlator.appl.report.wizard;

import com.lorlator.appl.user.User;
import com.lorlator.newreports.ReportContext;

/**
 * The visibility of the user the report runs for.
 */
public class ReportExecutorUserOrgVisibilityUserResolver implements ReportExecutorUserOrgVisibilityResolver {

	@Override
	public User resolve(ReportContext context) {
		// A null context gives null. Otherwise the current user is returned, not the session user.
		return context == null ? null : context.getCurrentUser();
	}
}
