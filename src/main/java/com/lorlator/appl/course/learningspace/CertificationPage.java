package com.lorlator.appl.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.course.delivery.LearningSpacePage;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;

import java.util.List;

/**
 * The certifications the signed-in user reached or works towards in a course's learning space, with their status.
 */
public class CertificationPage extends LearningSpacePage {

	private final List<String[]> items;

	public CertificationPage(TransactionContext context, AppArea area) {
		super(context, area);
		// true keeps only the signed-in user's rows, matched on owner_id.
		items = LearningSpaceItems.load(this, "CERTIFICATION", true);
	}

	@Override
	protected String getTitle(ViewContext viewContext) {
		// Its own heading, since show() and its title key are out of reach from this package.
		return viewContext.getBundle().getString("certifications");
	}

	@Override
	protected void formatBody(ViewContext viewContext) {
		LearningSpaceItems.appendTable(viewContext, items, "noCertifications");
	}
}
