/*
 * Maps a LearningObjectSearchResult to its learning id as a Guava Function. The ScheduleSelector
 * given to the constructor is stored, but apply uses only its argument.
 */
package com.lorlator.tx.util;

import com.google.common.base.Function;
import com.lorlator.core.index.module.LearningObjectSearchResult;

class LearningIdFunction
    implements Function<LearningObjectSearchResult, String> {

    final ScheduleSelector selector;

    LearningIdFunction(ScheduleSelector selector) {
        this.selector = selector;
    }

    @Override
    public String apply(LearningObjectSearchResult from) {
        return from.getLearningId();
    }
}
