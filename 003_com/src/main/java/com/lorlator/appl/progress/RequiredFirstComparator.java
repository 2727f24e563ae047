package com.lorlator.appl.progress;

import java.util.Comparator;

/**
 * A comparator that orders required records before non-required ones.
 */
class RequiredFirstComparator implements Comparator<CourseItemProgress> {
    
    final ProgressRules owner;
    
    /**
     * CTOR takes a reference to the host class.
     * @param owner ProgressRules instance
     */
    RequiredFirstComparator(final ProgressRules owner) {
        this.owner = owner;
    }
    
    /**
     * Returns the result of comparing course item progress records by 
     * required. Required records are ranked above non-required.
     * @param that a first record
     * @param other a second record
     * @return negative if only that is required, positive if only other is,
     * else zero
     */
    public int compare(final CourseItemProgress that, final CourseItemProgress other) {
        if (that.isRequired() ==  other.isRequired()) {
            return 0;
        } else if (that.isRequired()) {
            return -1;
        } else {
            return 1;
        }
    }
}
