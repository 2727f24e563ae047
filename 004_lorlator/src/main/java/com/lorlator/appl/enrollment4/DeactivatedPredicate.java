/*
 * Guava predicate that keeps an enrollment record only when its transcript entry status is exactly
 * CourseStatus.DEACTIVATED; RecordBuilder uses it when its selector picks nothing.
 */
package com.lorlator.appl.enrollment4;

import com.google.common.base.Predicate;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.dao.progress.EnrollmentRecord;

class DeactivatedPredicate implements Predicate<EnrollmentRecord> {

    final RecordBuilder builder;
    DeactivatedPredicate(RecordBuilder builder) {
        this.builder = builder;
    }

    @Override
    public boolean apply(EnrollmentRecord input) {
        return input.getEntry().getStatus() == CourseStatus.DEACTIVATED;
    }
}
