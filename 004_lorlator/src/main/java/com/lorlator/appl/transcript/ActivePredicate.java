/*
 * Keeps a course entry whose status is active, or whose section is both eligible for that status
 * and itself active.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.lorlator.appl.course.CourseStatus;

final class ActivePredicate implements Predicate<CourseEntry> {

    @Override
    public boolean apply(CourseEntry courseEntry) {
        ImmutableSet<CourseStatus> of = ImmutableSet.copyOf(CourseStatus.ACTIVE_STATUS);
        // && binds before ||, so an active status alone is enough to pass.
        return of.contains(courseEntry.getStatus())
                || CourseRules.isEligible(courseEntry.getRecord(), courseEntry.getStatus())
                && courseEntry.getRecord().isActive();
    }
}
