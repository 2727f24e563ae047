package com.lorlator.appl.course.delivery;

import com.lorlator.appl.AppArea;
import com.lorlator.transaction.TransactionContext;

/**
 * AssessmentWorkflowCourse is for assessment workflow app.
 */
public class AssessmentWorkflowCourse extends CourseBase {
  /**
   * ctor.
   *
   * @param context see {@link CourseBase}.
   * @param parent   see {@link CourseBase}.
   */
  public AssessmentWorkflowCourse(final TransactionContext context, final AppArea parent) {
    // Fixes the contact type to ASSESSMENT_WORKFLOW for every instance.
    super(context, ContactType.ASSESSMENT_WORKFLOW, parent);
  }

  /**
   * @return see {@link CourseWorkflowType}.
   */
  public CourseWorkflowType getWorkflowType() {
    // Reads the option stored under the name of the LIST constant; valueOf throws when that value
    // is null or does not match a constant.
    final String value = super.getOption(CourseWorkflowType.LIST.name());
    return CourseWorkflowType.valueOf(value);
  }
}
