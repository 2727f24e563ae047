/*
 * Renders the resources of a knowledge-center course by building the course from the transaction
 * context and passing it to the fixed resource view.
 */
package com.lorlator.tx.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.course.delivery.Course;
import com.lorlator.appl.course.delivery.ResourceView;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

public class KCResourceBrowser implements Transaction
{
	@Override
	public final void execute(TransactionContext childContext)
	{
		Course c = new Course(childContext, AppArea.KNOWLEDGE_CENTER);
		ResourceView.VIEW_RESOURCE.render(c);
	}
}
