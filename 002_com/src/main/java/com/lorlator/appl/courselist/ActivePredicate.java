/*
 * Guava predicate that accepts course entries whose item kind is anything other than
 * ItemKinds.HOME.
 */
package com.lorlator.appl.courselist;

import com.google.common.base.Predicate;
import com.lorlator.appl.ItemKinds;
import com.lorlator.custom.course.section.table.CourseEntry;

final class ActivePredicate implements Predicate<CourseEntry> {
    @Override
    public boolean apply(CourseEntry ce) {
        return ItemKinds.HOME != ce.getItem().kind;
    }
}
