/*
 * Orders review entries by three keys compared with compareTo, then by three numeric ranks,
 * ascending at each step.
 */
package com.lorlator.tx.exam.review;

import java.util.Comparator;

class ReviewItemComparator implements Comparator<ReviewEntry> {
    final IncorrectQReview review;

    ReviewItemComparator(IncorrectQReview review) {
        this.review = review;
    }

    @Override
    public int compare(ReviewEntry o1, ReviewEntry o2) {


        // Each later field is compared only when all earlier ones are equal. The result is 0 only
        // when all six match.
        int i = o1.primaryKey().compareTo(o2.primaryKey());
        if (i != 0)
            return i;

        i = o1.secondaryKey().compareTo(o2.secondaryKey());

        if (i != 0)
            return i;

        i = o1.tertiaryKey().compareTo(o2.tertiaryKey());

        if (i != 0)
            return i;

        // Ranks yield 1 or -1 by direction, so rank 2 against rank 5 gives -1.
        if (o1.primaryRank() != o2.primaryRank())
            return o1.primaryRank() > o2.primaryRank() ? 1 : -1;

        if (o1.secondaryRank() != o2.secondaryRank())
            return o1.secondaryRank() > o2.secondaryRank() ? 1 : -1;

        if (o1.tertiaryRank() != o2.tertiaryRank())
            return o1.tertiaryRank() > o2.tertiaryRank() ? 1 : -1;

        return 0;

    }
}
