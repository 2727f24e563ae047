/*
 * Per-row handler for TranscriptRebuilder that reads a transcript id from column 1, loads that
 * transcript through ApprovalDao and rebuilds it into the held roster on the same connection.
 */
package com.lorlator.core.maintenance;

import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.db.RowProcessor;
import com.lorlator.logging.Roster;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

class TranscriptRowProcessor implements RowProcessor {
    final Connection connection;
    final Roster target;
    final TranscriptRebuilder owner;

    TranscriptRowProcessor(TranscriptRebuilder transcriptRebuilder, Connection connection, Roster roster) {
        this.owner = transcriptRebuilder;
        this.connection = connection;
        this.target = roster;
    }

    @Override
    public final void processRow(ResultSet resultSet) throws SQLException {
        String transcriptId = resultSet.getString(1);
        // Two separate ApprovalDao instances on the same connection serve the lookup and the
        // rebuild, and the loaded row is passed to rebuild unchanged.
        TranscriptEntry3 transcriptRow = new ApprovalDao(this.connection).findTranscript(transcriptId);
        new ApprovalDao(this.connection).rebuild(transcriptRow, this.target);
    }

}
