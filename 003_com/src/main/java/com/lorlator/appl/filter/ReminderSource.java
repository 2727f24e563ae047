/*
 * Defines per-reference lookups of eligibility and of the users, courses and groups linked to an
 * item reference.
 */
package com.lorlator.appl.filter;

import com.lorlator.dao.ref.ItemRef;

import java.util.List;

public interface ReminderSource<Ref extends ItemRef> {
  boolean isEligible(Ref ref);

  List<UserEntry> findUsers(Ref ref);

  List<CourseEntry> findCourses(Ref ref);

  List<ItemKey> findGroups(Ref ref);


}
