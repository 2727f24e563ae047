/*
 * Handles one result row at a time for a TranscriptRebuilder. It reads the first column as an app
 * id and passes that id, the held connection and the roster to AppProcessor.process.
 */
package com.lorlator.core.maintenance;

import com.lorlator.appl.app.process.AppProcessor;
import com.lorlator.db.RowProcessor;
import com.lorlator.logging.Roster;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

class AppRowProcessor implements RowProcessor {
    final Connection connection;
    final Roster target;
    final TranscriptRebuilder owner;

    AppRowProcessor(TranscriptRebuilder transcriptRebuilder, Connection connection, Roster roster) {
        this.owner = transcriptRebuilder;
        this.connection = connection;
        this.target = roster;
    }

    @Override
    public void processRow(ResultSet resultSet) throws SQLException {
        // Only column 1 is read, and any other columns in the row are ignored.
        String appId = resultSet.getString(1);
        AppProcessor.process(this.connection, appId, this.target);
    }

}
