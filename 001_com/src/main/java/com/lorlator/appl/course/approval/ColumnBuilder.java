/*
 * Turns one approval step into a fixed, ordered array of twenty typed query arguments, mixing the
 * step's own fields with update details from the single SignatureInfo given at construction. Every
 * array built by one instance therefore repeats the same updater uid, update date, meaning and
 * legal name at positions 16 to 19, and ends with the step id.
 */
package com.lorlator.appl.course.approval;

import com.google.common.base.Function;
import com.lorlator.hierarchy.Argument;
import com.lorlator.jdbc.IntParam;
import com.lorlator.jdbc.StringParam;
import com.lorlator.jdbc.TimestampParam;
import com.lorlator.appl.esignature.SignatureInfo;
import com.lorlator.view.ViewContext;

final class ColumnBuilder implements Function<ApprovalStep, Argument[]> {
	/**
	 * Shared by every apply call, so all rows mapped by one builder carry the same signer data.
	 */
	final SignatureInfo source;

	ColumnBuilder(SignatureInfo signatureInfo) {
		this.source = signatureInfo;
	}

	@Override
	public final Argument[] apply(ApprovalStep s) {
		ApprovalStep.getFlowFlags();
		Argument[] columns = new Argument[] {new StringParam(ApprovalStep.groupCodeOf(s)), new StringParam(ApprovalStep.approverIdOf(s)), new StringParam(ApprovalStep.subjectOf(s)), new StringParam(ApprovalStep.subjectAliasOf(s)), new StringParam(ApprovalStep.remarksOf(s)), new TimestampParam(ApprovalStep.endDateOf(s)), new TimestampParam(ApprovalStep.startDateOf(s)), new TimestampParam(ApprovalStep.dueDateOf(s)), new TimestampParam(ApprovalStep.completedDateOf(s)), new TimestampParam(ApprovalStep.reviewDateOf(s)), new StringParam(ApprovalStep.profileNameOf(s)), new IntParam(ApprovalStep.tierOf(s)), new StringParam(ApprovalStep.stepTypeOf(s).code), new StringParam(ApprovalStep.statusOf(s)), new StringParam(ApprovalStep.statusDetailOf(s)), new StringParam(this.source.getLastUpdatedByUid()), new TimestampParam(this.source.getLastUpdatedDate()), new StringParam(this.source.getUpdateMeaning()), new StringParam(this.source.getUpdaterLegalName()), new StringParam(ApprovalStep.stepIdOf(s))};
		// The guard is replaced only when a view context is current, and only after the array is
		// built, so the returned columns never depend on it.
		if (ViewContext.getCurrent() != null) {
			ApprovalStep.setIterationGuard(new int[4]);
		}
		return columns;
	}
}
