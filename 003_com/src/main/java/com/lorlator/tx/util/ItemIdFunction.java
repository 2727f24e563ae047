/*
 * Maps a LearningObjectRecord to its source id as a Guava Function. The ScheduleSelector given to
 * the constructor is stored, but apply looks only at the record.
 */
package com.lorlator.tx.util;

import com.google.common.base.Function;
import com.lorlator.core.index.module.field.LearningObjectRecord;

class ItemIdFunction
    implements Function<LearningObjectRecord, String> {

    final ScheduleSelector selector;

    ItemIdFunction(ScheduleSelector selector) {
        this.selector = selector;
    }

    @Override
    public String apply(LearningObjectRecord lor) {
        return lor.getSourceId();
    }
}
