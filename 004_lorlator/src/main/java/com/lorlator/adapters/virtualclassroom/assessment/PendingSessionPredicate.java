/*
 * A Guava predicate that keeps sessions whose system status is NOT_STARTED or IN_PROCESS. Such a
 * session must also be eligible, unless the stored Optional is present, in which case eligibility
 * is not checked.
 */
package com.lorlator.adapters.virtualclassroom.assessment;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.lorlator.adapters.virtualclassroom.assessment.data.record.SessionRecord;
import com.lorlator.appl.course.CourseStatus;

class PendingSessionPredicate
  implements Predicate<SessionRecord>
{
  final Entity owner;
  final Optional optionalValue;
  
  PendingSessionPredicate(Entity owner, Optional optionalValue)
  {
    this.owner = owner;
    this.optionalValue = optionalValue;
  }
  
  @Override
  public boolean apply(SessionRecord session)
  {
    return ((CourseStatus.NOT_STARTED == session.getSystemStatus()) || 
      (CourseStatus.IN_PROCESS == session.getSystemStatus())) && (
      (session.isEligible()) || (this.optionalValue.isPresent()));
  }
}
