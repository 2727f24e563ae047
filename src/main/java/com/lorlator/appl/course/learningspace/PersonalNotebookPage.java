/*
 * Lists the signed-in user's own NOTEBOOK items of the course: the constructor loads them once,
 * and formatBody writes them as a table or the noPersonalNotebook message.
 */
package com.lorlator.appl.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.course.delivery.LearningSpacePage;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;

import java.util.List;

/**
 * The signed-in user's own notes in a course's learning space, newest first.
 */
public class PersonalNotebookPage extends LearningSpacePage {

	private final List<String[]> items;

	public PersonalNotebookPage(TransactionContext context, AppArea area) {
		super(context, area);
		// true limits the query to the page's user id; a read failure throws IllegalStateException
		// while the page is built.
		items = LearningSpaceItems.load(this, "NOTEBOOK", true);
	}

	@Override
	protected String getTitle(ViewContext viewContext) {
		return viewContext.getBundle().getString("personalNotebook");
	}

	@Override
	protected void formatBody(ViewContext viewContext) {
		LearningSpaceItems.appendTable(viewContext, items, "noPersonalNotebook");
	}
}
