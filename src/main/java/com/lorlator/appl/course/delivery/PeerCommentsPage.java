/*
 * Reads the course's comments once, in the constructor, through CommentDao. When the body is
 * formatted, each comment becomes a row of date, rating and text for the shared table writer,
 * which shows the noPeerComments text when the list is empty.
 */
package com.lorlator.appl.course.delivery;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.Comment;
import com.lorlator.dao.appl.CommentDao;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The reviews learners left on the course, newest first: date, rating and text of each.
 */
public class PeerCommentsPage extends LearningSpacePage {

	private final List<Comment> comments;

	public PeerCommentsPage(final TransactionContext context, final AppArea area) {
		super(context, area);
		comments = new CommentDao(context.getConnection(), null).listComments(getCourseId());
	}

	public List<Comment> getComments() {
		return comments;
	}

	@Override
	protected void formatBody(final ViewContext viewContext) {
		final List<String[]> rows = new ArrayList<String[]>();
		for (final Comment comment : comments) {
			// String.valueOf turns the date and rating into text; a null one prints as the word
			// null instead of failing.
			rows.add(new String[] { String.valueOf(comment.getDate()), String.valueOf(comment.getRating()), comment.getText() });
		}
		appendTable(viewContext, rows, "noPeerComments");
	}
}
