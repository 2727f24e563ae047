/*
 * A Guava predicate that accepts a transcript entry when its course type is
 * CourseStatus.DEACTIVATED, compared with ==.
 */
package com.lorlator.core.leader;

import com.google.common.base.Predicate;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.transcript.TranscriptEntry3;

class DeactivatedTranscriptPredicate implements Predicate<TranscriptEntry3> {

    @Override
    public boolean apply(TranscriptEntry3 t) {
        return CourseStatus.DEACTIVATED == t.getCourseType();
    }
}
