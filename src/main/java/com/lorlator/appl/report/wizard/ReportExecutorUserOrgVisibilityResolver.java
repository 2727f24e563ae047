package com.lorlator.appl.report.wizard;

import com.lorlator.appl.user.User;
import com.lorlator.newreports.ReportContext;

/**
 * Picks the user whose organization visibility limits the rows of a wizard report as it runs.
 */
public interface ReportExecutorUserOrgVisibilityResolver {

	/**
	 * May return null; both resolvers in this package do so for a null context.
	 */
	User resolve(ReportContext context);
}
