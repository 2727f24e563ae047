/*
 * Guava predicate that keeps an ApprovalTask only when the context's approval policy lets the
 * context's approver approve it for the context's subject user, using the context's settings and
 * this filter's role.
 */
package com.lorlator.custom.porsche.award.approval;

import com.google.common.base.Predicate;
import com.lorlator.custom.porsche.tx.comp.CompetencyApprovalContext;

class CompetencyApprovalFilter implements Predicate<ApprovalTask> {

    final ApprovalEvaluator owner;
    final CompetencyApprovalContext context;
    final String role;

    CompetencyApprovalFilter(
            ApprovalEvaluator owner,
            CompetencyApprovalContext context,
            String role
    ) {
        this.owner = owner;
        this.context = context;
        this.role = role;
    }

    // Delegates the decision to the approval policy of the context.
    @Override
    public final boolean apply(final ApprovalTask input) {
        // Approver, subject user, settings and policy are fetched from the context on every call
        // rather than cached at construction.
        return context.getApprovalPolicy().canApprove(
            context.getApprover(),
            context.getSubjectUser(),
            input.getSubject(),
            input,
            context.getSettings(),
            role
        );
    }
}
