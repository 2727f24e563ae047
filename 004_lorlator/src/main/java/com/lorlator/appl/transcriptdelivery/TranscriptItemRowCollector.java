/*
 * Row callback that creates one TranscriptItem per result row, fills it through
 * TranscriptItem.populate, and appends it to the supplied list in row order.
 */
package com.lorlator.appl.transcriptdelivery;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

final class TranscriptItemRowCollector implements RowProcessor {
    final List rows;

    TranscriptItemRowCollector(List rows) {
        this.rows = rows;
    }

    @Override
    public void processRow(ResultSet resultSet) throws SQLException {
        TranscriptItem row = new TranscriptItem();
        TranscriptItem.populate(row, resultSet);
        rows.add(row);
    }
}
