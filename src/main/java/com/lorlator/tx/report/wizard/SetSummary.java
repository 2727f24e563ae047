package com.lorlator.tx.report.wizard;

import com.lorlator.appl.report.wizard.ReportWizardDAO;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.transaction.TransactionContext;

/**
 * Takes the summary of a wizard report from the request: its title, subtitle, footer and
 * description ("title", "subtitle", "footer", "description").
 */
public final class SetSummary {

	private SetSummary() {
	}

	/** Sets what the request gives; with keepMissing, a part the request leaves out stays as it is, else it is cleared. */
	public static void update(TransactionContext transactionContext, ReportWizardDAO dao, boolean keepMissing) throws ReportWizardException {
		String title = transactionContext.getStringParameter("title");
		String subtitle = transactionContext.getStringParameter("subtitle");
		String footer = transactionContext.getStringParameter("footer");
		String description = transactionContext.getStringParameter("description");
		// A null parameter means the request left the part out. Without keepMissing that null
		// still goes to the DAO and clears the part.
		if (title != null || !keepMissing) {
			dao.setTitle(title);
		}
		if (subtitle != null || !keepMissing) {
			dao.setSubtitle(subtitle);
		}
		if (footer != null || !keepMissing) {
			dao.setFooter(footer);
		}
		if (description != null || !keepMissing) {
			dao.setDescription(description);
		}
		// Set even when keepMissing skipped every part, so a request with no parts still counts as
		// a change.
		dao.setModified(true);
	}
}
