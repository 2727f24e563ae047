/*
 * Turns one approval step into an ordered array of twenty query parameters. It takes fifteen
 * values from ApprovalQueueStep's static accessors, then four e-signature values from the
 * signature fixed at construction, and puts the step's code last. The array order must match the
 * placeholder order of the statement it feeds. When a ViewContext is current, each call also
 * raises ApprovalQueueStep's shared batch size, which CourseContext.load and
 * ValidationErrorsException.localizedWarnings read.
 */
package com.lorlator.appl.course.approval;

import com.google.common.base.Function;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.db.QueryParam;
import com.lorlator.db.params.IntParam;
import com.lorlator.db.params.StringParam;
import com.lorlator.db.params.TimestampParam;
import com.lorlator.view.ViewContext;

/**
 * Converts course approval step bean to query parameters, code last.
 */
final class CourseToExportFunction implements Function<ApprovalQueueStep, QueryParam[]> {
  final ESignature2 signature;

  /**
   * Constructor.
   * @param signature The e-signature.
   */
  CourseToExportFunction(final ESignature2 signature) {
    this.signature = signature;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final QueryParam[] apply(final ApprovalQueueStep input) {
    // The sequence is dereferenced for its code, so a step without a sequence fails here. Every
    // step mapped by one instance gets the same four signature values.
    final QueryParam[] qps = new QueryParam[] {
      new StringParam(ApprovalQueueStep.getQueueNameOf(input)),
      new StringParam(ApprovalQueueStep.getNameOf(input)),
      new StringParam(ApprovalQueueStep.getQueueNameOverrideOf(input)),
      new StringParam(ApprovalQueueStep.getCommentOf(input)),
      new StringParam(ApprovalQueueStep.getUpdateMeaningOf(input)),
      new TimestampParam(ApprovalQueueStep.getEndDateOf(input)),
      new TimestampParam(ApprovalQueueStep.getStartDateOf(input)),
      new TimestampParam(ApprovalQueueStep.getDueDateOf(input)),
      new TimestampParam(ApprovalQueueStep.getCompletedDateOf(input)),
      new TimestampParam(ApprovalQueueStep.getLastUpdatedDateOf(input)),
      new StringParam(ApprovalQueueStep.getRoleOf(input)),
      new IntParam(ApprovalQueueStep.getStatusOf(input)),
      new StringParam(ApprovalQueueStep.getSequenceOf(input).code),
      new StringParam(ApprovalQueueStep.getLastUpdatedByUidOf(input)),
      new StringParam(ApprovalQueueStep.getLastUpdatedByNameOf(input)),
      new StringParam(this.signature.getLastUpdatedByUid()),
      new TimestampParam(this.signature.getLastUpdatedDate()),
      new StringParam(this.signature.getUpdateMeaning()),
      new StringParam(this.signature.getUpdaterLegalName()),
      new StringParam(ApprovalQueueStep.getCodeOf(input)),
    };
    if (ViewContext.current() != null) {
      // This runs once per mapped step: mapping three steps under a current view context raises
      // the batch size by three, and outside one it stays unchanged.
      ApprovalQueueStep.setBatchSize(ApprovalQueueStep.getBatchSize() + 1);
    }
    return qps;
  }
}
