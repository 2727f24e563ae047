package com.lorlator.util.menu;

import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.access.AccessRights;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * The links of the career pages: certifications, training plan, appraisal, development goals and
 * job profiles, in this order.
 */
public final class PageLinks {

	/**
	 * RIGHTS, LABELS and TRANSACTIONS are parallel: the same index means the same page. A new page
	 * needs an entry in all three, in the same position.
	 */
	private static final AccessRight[] RIGHTS = { AccessRight.CERTIFICATIONS, AccessRight.TRAINING_PLAN,
			AccessRight.PERFORMANCE_APPRAISAL, AccessRight.DEVELOPMENT_GOAL, AccessRight.JOB_PROFILES };
	private static final String[] LABELS = { "certifications", "trainingPlan", "appraisal", "developmentGoals", "jobProfiles" };
	private static final String[] TRANSACTIONS = { "Certifications", "TrainingPlan", "Appraisal", "DevelopmentGoals", "JobProfiles" };

	private PageLinks() {
	}

	/**
	 * The career pages of the given user, from the first given one, at most max of them: every
	 * page where all is set, else those the rights open.
	 */
	public static List<LinkItem> getLinks(final ResourceBundle bundle, final AccessRights rights, final boolean all, final int first,
			final String userId, final int max) {
		final List<LinkItem> links = new ArrayList<LinkItem>();
		// With all set to true and first 1, max 2, this gives trainingPlan then appraisal. A first
		// at or past 5, or a max of 0 or less, gives an empty list. A negative first throws
		// ArrayIndexOutOfBoundsException.
		for (int i = first; i < RIGHTS.length && links.size() < max; i++) {
			// With all set, rights is never read, so it may be null.
			if (all || rights.hasAccess(RIGHTS[i])) {
				links.add(new LinkItem(LABELS[i], TRANSACTIONS[i]));
			}
		}
		return links;
	}
}
