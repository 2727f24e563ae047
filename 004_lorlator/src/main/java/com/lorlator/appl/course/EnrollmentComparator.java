/*
 * Orders enrollment entries by their sort keys, which are computed with the shared ContextManager.
 */
package com.lorlator.appl.course;

import java.util.Comparator;

import com.lorlator.core.ContextManager;

/*
 * For sorting
 */
class EnrollmentComparator implements Comparator<EnrollmentEntry>
{
  // Enclosing instance
  final EnrollmentListBuilder owner;

  EnrollmentComparator(EnrollmentListBuilder owner, ContextManager context)
  {
    this.owner = owner;
    this.context = context;
  }

  final ContextManager context;

  @Override
  public int compare(EnrollmentEntry o1, EnrollmentEntry o2)
  {
    // Both keys are recomputed on every comparison, so a sort calls getSortKey many times for each
    // entry.
    return o1.getSortKey(context).compareTo(o2.getSortKey(context));
  }
}
