/*
 * Orders titled batch items by collating their ids first and their labels only when the ids
 * collate as equal, using the Collator of the given locale.
 */
package com.lorlator.appl.course.export;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders titled batch items with the collator of a locale.
 */
final class LocaleTitleComparator implements Comparator<TitledBatchItem> {

    final Locale locale;

    LocaleTitleComparator (Locale locale) {

        this.locale = locale;
    }

    @Override
    public final int compare (TitledBatchItem o1, TitledBatchItem o2) {

        int ret;

        // A fresh Collator is fetched on every comparison, so one sort fetches one per compare
        // call.
        final Collator collator = Collator.getInstance (locale);
        if ((ret = collator.compare (TitledBatchItem.titleAndIdOf (o1).id, TitledBatchItem.titleAndIdOf (o2).id)) == 0)
            ret = collator.compare (TitledBatchItem.titleAndIdOf (o1).label, TitledBatchItem.titleAndIdOf (o2).label);
        return ret;
    }

}
