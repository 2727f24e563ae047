/*
 * Decides whether a repository entry passes. Folders always pass, and in strict mode every other
 * entry fails. Otherwise an entry fails only when its location maps to an eligible folder in the
 * given map.
 */
package com.lorlator.appl.permission;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableMap;
import com.lorlator.appl.repository.EntryKind;
import com.lorlator.appl.repository.RepositoryEntry;

final class VisibilityPredicate implements Predicate<RepositoryEntry> {
    final boolean strict;
    final ImmutableMap entries;

    VisibilityPredicate(boolean strict, ImmutableMap entries) {
        this.strict = strict;
        this.entries = entries;
    }

    public boolean apply(RepositoryEntry entry) {
        if (EntryKind.folder == entry.type) {
            return true;
        } else if (this.strict) {
            return false;
        } else if (entry.location != null && ((RepositoryEntry) this.entries.get(entry.location)).isEligibleFolder()) {
            return false;
        } else {
            return true;
        }
    }
}
