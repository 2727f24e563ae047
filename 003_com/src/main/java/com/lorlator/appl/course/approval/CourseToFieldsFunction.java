/*
 * Turns one approval step into twenty ordered query parameters with the step's code first,
 * followed by role, name, status and sequence code. The queue names, comment, dates, updater
 * fields and four signature values come after, in an order of their own. Before mapping, a blank
 * code is replaced by the current user's id from the request context. That write goes into the
 * step itself, so the caller's step keeps the filled code after the call returns.
 */
package com.lorlator.appl.course.approval;

import com.google.common.base.Function;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.core.RequestContext;
import com.lorlator.db.QueryParam;
import com.lorlator.db.params.IntParam;
import com.lorlator.db.params.StringParam;
import com.lorlator.db.params.TimestampParam;
import com.lorlator.util.Validate;

/**
 * Converts course approval step bean to query parameters, code first.
 */
final class CourseToFieldsFunction implements Function<ApprovalQueueStep, QueryParam[]> {
  /**
   * @hidden
   */
  final RequestContext context;

  /**
   * @hidden
   */
  final ESignature2 signature;

  /**
   * @hidden
   */
  CourseToFieldsFunction(
      final RequestContext context,
      final ESignature2 signature) {
    this.context = context;
    this.signature = signature;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final QueryParam[] apply(final ApprovalQueueStep input) {
    // For example, a step whose code is blank leaves with the current user's id as its code, and
    // that id becomes the first parameter.
    if (Validate.isBlank(ApprovalQueueStep.getCodeOf(input))) {
      ApprovalQueueStep.setCodeOf(input, context.getCurrentUser().getId());
    }
    // The order must match the placeholders of the statement fed; the sequence is dereferenced for
    // its code, so a step without a sequence fails here.
    return new QueryParam[] {
      new StringParam(ApprovalQueueStep.getCodeOf(input)),
      new StringParam(ApprovalQueueStep.getRoleOf(input)),
      new StringParam(ApprovalQueueStep.getNameOf(input)),
      new IntParam(ApprovalQueueStep.getStatusOf(input)),
      new StringParam(ApprovalQueueStep.getSequenceOf(input).code),
      new StringParam(ApprovalQueueStep.getQueueNameOf(input)),
      new StringParam(ApprovalQueueStep.getQueueNameOverrideOf(input)),
      new StringParam(ApprovalQueueStep.getCommentOf(input)),
      new StringParam(ApprovalQueueStep.getUpdateMeaningOf(input)),
      new TimestampParam(ApprovalQueueStep.getEndDateOf(input)),
      new TimestampParam(ApprovalQueueStep.getStartDateOf(input)),
      new TimestampParam(ApprovalQueueStep.getDueDateOf(input)),
      new TimestampParam(ApprovalQueueStep.getCompletedDateOf(input)),
      new TimestampParam(ApprovalQueueStep.getLastUpdatedDateOf(input)),
      new StringParam(ApprovalQueueStep.getLastUpdatedByUidOf(input)),
      new StringParam(ApprovalQueueStep.getLastUpdatedByNameOf(input)),
      new StringParam(this.signature.getLastUpdatedByUid()),
      new TimestampParam(this.signature.getLastUpdatedDate()),
      new StringParam(this.signature.getUpdateMeaning()),
      new StringParam(this.signature.getUpdaterLegalName()),
    };
  }
}
