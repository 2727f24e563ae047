package com.lorlator.exam.question;

import com.google.common.base.Function;
import com.lorlator.tx.test.manage.ParticipantRow;

/**
 * Maps a participant row to its title, for use where a Guava Function over rows is expected.
 */
final class ItemNameFunction implements Function<ParticipantRow,String> {
    ItemNameFunction() {
    }

    @Override
    public String apply(ParticipantRow row) {
        return row.getTitle();
    }
}
