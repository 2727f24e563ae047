/*
 * Shows every RESOURCE item of the course, not just the user's: the items load once when the page
 * is built, and formatBody renders them, linking each title to its address where it has one.
 */
package com.lorlator.appl.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.course.delivery.LearningSpacePage;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;

import java.util.List;

/**
 * The resources of a course's learning space, each a link to the resource, newest first.
 */
public class ResourcePage extends LearningSpacePage {

	private final List<String[]> items;

	public ResourcePage(TransactionContext context, AppArea area) {
		super(context, area);
		// false drops the owner condition from the query.
		items = LearningSpaceItems.load(this, "RESOURCE", false);
	}

	@Override
	protected String getTitle(ViewContext viewContext) {
		return viewContext.getBundle().getString("resources");
	}

	@Override
	protected void formatBody(ViewContext viewContext) {
		LearningSpaceItems.appendTable(viewContext, items, "noResources");
	}
}
