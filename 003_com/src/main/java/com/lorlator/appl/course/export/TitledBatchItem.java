/*
 * Immutable pair of a course's title-and-id choice item and its batch item, which the sorting
 * mappers and comparator read back through the static accessors.
 */
package com.lorlator.appl.course.export;

import com.lorlator.tx.catalog.importer.batch.BatchItem;
import com.lorlator.util.ChoiceItem;

/**
 * Pair value for a course and its title.
 */
final class TitledBatchItem {

    private final ChoiceItem titleAndId;
    private final BatchItem batchItem;

    TitledBatchItem (ChoiceItem titleAndId, BatchItem batchItem) {

        this.titleAndId = titleAndId;
        this.batchItem = batchItem;
    }

    static ChoiceItem titleAndIdOf (TitledBatchItem titledBatchItem) {

        return titledBatchItem.titleAndId;
    }

    static BatchItem batchItemOf (TitledBatchItem titledBatchItem) {

        return titledBatchItem.batchItem;
    }

}
