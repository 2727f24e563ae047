/*
 * Keeps only the enrollment keys the given SlotAllocator has not yet cached, going through its
 * package-level accessor.
 */
package com.lorlator.appl.allocation;

import com.google.common.base.Predicate;
import com.lorlator.tx.instructor.EnrollmentKey;

class UncachedPredicate implements Predicate<EnrollmentKey> {
    final SlotAllocator allocator;

    UncachedPredicate(SlotAllocator allocator) {
        this.allocator = allocator;
    }

    @Override
    public boolean apply(EnrollmentKey input) {
        return SlotAllocator.isUncachedFor(allocator, input);
    }
}
