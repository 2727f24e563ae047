/*
 * Orders learning sessions by ascending maximum attempts, breaking ties with the sessions' sort
 * keys.
 */
package com.lorlator.appl.enrollment2;

import java.util.Comparator;

final class RankComparator implements Comparator<LearningSession> {

    @Override
    public final int compare(final LearningSession left, final LearningSession right) {
        if ((left != null) && (right != null)) {
            final int x = left.getMaxAttempts();
            final int y = right.getMaxAttempts();
            if (x < y) {
                return -1;
            }
            if (x == y) {
                return left.getSortKey().compareTo(right.getSortKey());
            }
            return 1;
        }
        // A null argument on either side ends in a NullPointerException with an empty message.
        throw new NullPointerException("");
    }
}
