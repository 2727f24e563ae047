package com.lorlator.appl.progress;

import java.util.Comparator;

/**
 * A comparator that orders records by the reverse of the nulls-last
 * BEST_TO_WORST ordering of their statuses.
 */
class BestToWorstComparator implements Comparator<CourseItemProgress> {

    final ProgressRules owner;
    
    /**
     * CTOR takes a reference to the host class.
     * @param owner ProgressRules instance 
     */
    BestToWorstComparator(final ProgressRules owner) {
        this.owner = owner;
    }
    
    /**
     * Returns the result of comparing two records' status values.
     * @param that a first record
     * @param other a second record
     * @return negative value if first record comes first
     */
    public int compare(final CourseItemProgress that, final CourseItemProgress other) {
        return Outcome.BEST_TO_WORST.nullsLast().reverse().compare(that.getStatus(), other.getStatus());
    }
    
}
