/*
 * Lists the signed-in user's TRANSCRIPT items of the course. They are loaded once when the page is
 * built and written by formatBody as a table, or as the noTranscript message when there are none.
 */
package com.lorlator.appl.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.course.delivery.LearningSpacePage;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;

import java.util.List;

/**
 * The signed-in user's transcript records in a course's learning space: title, status and date of each.
 */
public class TranscriptPage extends LearningSpacePage {

	private final List<String[]> items;

	public TranscriptPage(TransactionContext context, AppArea area) {
		super(context, area);
		// true adds the owner condition, keeping other users' records out of the list.
		items = LearningSpaceItems.load(this, "TRANSCRIPT", true);
	}

	@Override
	protected String getTitle(ViewContext viewContext) {
		return viewContext.getBundle().getString("transcript");
	}

	@Override
	protected void formatBody(ViewContext viewContext) {
		LearningSpaceItems.appendTable(viewContext, items, "noTranscript");
	}
}
