package com.lorlator.appl.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.course.delivery.LearningSpacePage;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;

import java.util.List;

/**
 * The files shared in a course's learning space, newest first, each a link to the file.
 */
public class FileShareAreaPage extends LearningSpacePage {

	private final List<String[]> items;

	public FileShareAreaPage(TransactionContext context, AppArea area) {
		super(context, area);
		// false lists every user's shared files for the course. "FILE_SHARE" must match the tab
		// column.
		items = LearningSpaceItems.load(this, "FILE_SHARE", false);
	}

	@Override
	protected String getTitle(ViewContext viewContext) {
		// Its own heading, since show() can't be called from this package.
		return viewContext.getBundle().getString("fileShare");
	}

	@Override
	protected void formatBody(ViewContext viewContext) {
		LearningSpaceItems.appendTable(viewContext, items, "noFileShare");
	}
}
