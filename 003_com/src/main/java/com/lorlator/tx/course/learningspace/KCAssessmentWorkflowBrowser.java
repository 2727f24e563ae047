/*
 * Renders an assessment-workflow course in the knowledge-center area: the course built from the
 * transaction context supplies its own workflow type, which then renders that same course object.
 */
package com.lorlator.tx.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.course.delivery.AssessmentWorkflowCourse;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

public class KCAssessmentWorkflowBrowser implements Transaction
{
	@Override
	public final void execute(TransactionContext childContext)
	{
		AssessmentWorkflowCourse assessmentWorkflowCourse = new AssessmentWorkflowCourse(childContext, AppArea.KNOWLEDGE_CENTER);
		assessmentWorkflowCourse.getWorkflowType().render(assessmentWorkflowCourse);
	}
}
