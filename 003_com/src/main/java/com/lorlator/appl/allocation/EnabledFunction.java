/*
 * Guava function that maps a schedule context to the Boolean returned by its isEnabled method.
 */
package com.lorlator.appl.allocation;

import com.google.common.base.Function;

class EnabledFunction implements Function<ScheduleContext, Boolean> {

    final SlotAllocator filter;

    EnabledFunction(final SlotAllocator filter) {
        this.filter = filter;
    }

    @Override
    public Boolean apply(final ScheduleContext record) {
        return record.isEnabled();
    }
}
