package com.lorlator.appl.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.course.delivery.LearningSpacePage;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;

import java.util.List;

/**
 * The forum of a course's learning space: its topics, newest first, with their status and date.
 */
public class ForumPage extends LearningSpacePage {

	private final List<String[]> items;

	public ForumPage(TransactionContext context, AppArea area) {
		super(context, area);
		// false lists all topics of the course. "FORUM" must match the tab column.
		items = LearningSpaceItems.load(this, "FORUM", false);
	}

	@Override
	protected String getTitle(ViewContext viewContext) {
		// Its own heading, since show() can't be called from this package.
		return viewContext.getBundle().getString("forum");
	}

	@Override
	protected void formatBody(ViewContext viewContext) {
		LearningSpaceItems.appendTable(viewContext, items, "noForum");
	}
}
