package com.lorlator.appl.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.course.delivery.LearningSpacePage;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;

import java.util.List;

/**
 * The steps of the assessment workflow of a course's learning space, with the status of each.
 */
public class AssessmentWorkflowPage extends LearningSpacePage {

	private final List<String[]> items;

	public AssessmentWorkflowPage(TransactionContext context, AppArea area) {
		super(context, area);
		// false lists every user's steps for the course. The tab string must match the tab column
		// of learning_space_items.
		items = LearningSpaceItems.load(this, "ASSESSMENT_WORKFLOW", false);
	}

	public WorkflowView getWorkflowView() {
		return WorkflowView.VIEW;
	}

	@Override
	protected String getTitle(ViewContext viewContext) {
		// Supplies its own heading, since show() is package-private in the delivery package and
		// the title key stays null.
		return viewContext.getBundle().getString("assessmentWorkflow");
	}

	@Override
	protected void formatBody(ViewContext viewContext) {
		LearningSpaceItems.appendTable(viewContext, items, "noAssessmentWorkflow");
	}

	/**
	 * The view of the assessment workflow tab.
	 */
	public enum WorkflowView {
		VIEW;

		/** Shows the tab in answer to its request. */
		public void display(AssessmentWorkflowPage page) {
			// Sets the view directly; show() is out of reach from this package.
			page.getContext().setView(page);
		}
	}
}
