package com.lorlator.appl.progress;

import com.lorlator.appl.course.CourseStatus;

import java.util.Comparator;

/**
 * A comparator that orders course item progress records by the completion
 * status order of their activity status, nulls last.
 */
class CompletionStatusComparator implements Comparator<CourseItemProgress> {
    
    final ProgressRules owner;
    
    /**
     * CTOR takes a reference to the host class.
     * @param owner ProgressRules instance
     */
    CompletionStatusComparator(final ProgressRules owner) {
        this.owner = owner;
    }
    
    /**
     * The comparison is based on the order of the completion status of each
     * record's activity status; a record without activity status sorts last.
     * @param that the first object to be compared.
     * @param other the second object to be compared.
     * @return negative integer if that sorts first, positive integer if 
     * other sorts first
     */
    public int compare(final CourseItemProgress that, final CourseItemProgress other) {
        final CourseStatus p1 = that.getActivityStatus();
        final CourseStatus p2 = other.getActivityStatus();
        if (p1 == null && p2 == null) {
            return 0;
        } else if (p1 == null) {
            return 1;
        } else if (p2 == null) {
            return -1;
        } else {
            return Integer.valueOf(p1.completionStatus.getOrder()).compareTo(
                    p2.completionStatus.getOrder()
                );
        }
    }
}
