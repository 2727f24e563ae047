/*
 * Orders pairs by comparing their first elements with the course rules, fetching the bundle from
 * the catalog's user context on every comparison.
 */
package com.lorlator.appl.course;

import java.util.Comparator;

class CourseNameComparator implements Comparator<CoursePair> {
    final CourseCatalog owner;
    final CourseRules sorter;

    CourseNameComparator(final CourseCatalog outer, final CourseRules cn) {
        this.owner = outer;
        this.sorter = cn;
    }

    @Override
    public int compare(final CoursePair o1, final CoursePair o2) {
        return sorter.compare(CourseCatalog.getUserContext(owner).getBundle(), o1.getFirst(), o2.getFirst());
    }
}
