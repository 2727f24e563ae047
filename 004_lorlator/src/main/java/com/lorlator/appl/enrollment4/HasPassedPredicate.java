/*
 * Guava predicate over one built record tree that tests only the tree's first row and accepts the
 * tree when CourseStatus.isAccepted accepts that row's status; an empty list throws.
 */
package com.lorlator.appl.enrollment4;

import com.google.common.base.Predicate;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.dao.progress.ProgressItem;

import java.util.List;

class HasPassedPredicate implements Predicate<List<ProgressItem>> {

    final TopLevelNode node;

    HasPassedPredicate(TopLevelNode node) {
        this.node = node;
    }
    @Override
    public boolean apply(List<ProgressItem> input) {
        return CourseStatus.isAccepted(input.get(0).getStatus());
    }
}
