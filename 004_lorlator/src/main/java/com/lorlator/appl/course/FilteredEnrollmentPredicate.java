/*
 * Decides whether an enrollment entry stays in the built list. It tests the entry's status against
 * the hidden statuses from the course settings first, then against the given approval filter.
 */
package com.lorlator.appl.course;

import com.google.common.base.Predicate;
import com.lorlator.appl.manager.approval.ApprovalFilter;
import com.lorlator.appl.transcript.TranscriptLoader;
import com.lorlator.core.ContextManager;

/*
 * Drops entries matched by the configured course filter, then applies the given filter.
 */
class FilteredEnrollmentPredicate implements Predicate<EnrollmentEntry>
{
  // Enclosing instance
  final EnrollmentListBuilder owner;

  FilteredEnrollmentPredicate(EnrollmentListBuilder owner, ContextManager context, ApprovalFilter filter)
  {
    this.owner = owner;
    this.context = context;
    this.filter = filter;
  }

  final ContextManager context;

  final ApprovalFilter filter;

  @Override
  public boolean apply(EnrollmentEntry ce)
  {
    // The hidden-status predicate is rebuilt from the configuration on each call. A hidden status
    // rejects the entry whatever the filter would say.
    if (TranscriptLoader.statusPredicate(context.getConfig().getCourseSettings().getHiddenStatuses()).apply(ce.getStatus())) return false;

    // Only reached for statuses that are not hidden.
    return filter.matches(ce.getStatus());
  }
}
