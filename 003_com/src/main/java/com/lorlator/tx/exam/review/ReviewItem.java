/*
 * Holds the name and code read from one row, tied to its owning session.
 */
package com.lorlator.tx.exam.review;

class ReviewItem {
    final ReviewSession owner;

    ReviewItem(ReviewSession owner) {
        this.owner = owner;
    }

    String name;

    String code;

}
