/*
 * Filters documents by exact, case-sensitive description. A null filter accepts everything. With
 * the filter "Weekly", a description of "weekly" or null is rejected and "Weekly" is accepted.
 */
package com.lorlator.core.leader;

import com.lorlator.appl.reminder.Document2;

import java.util.function.Predicate;

class NameFilterPredicate implements Predicate<Document2> {

    private final String nameFilter;

    NameFilterPredicate(String nameFilter) {
        this.nameFilter = nameFilter;
    }

    @Override public boolean test(Document2 t) {
        if (nameFilter == null) {
            return true;
        } else {
            return t.getDescription()!=null && t.getDescription().equals(nameFilter);
        }
    }
}
