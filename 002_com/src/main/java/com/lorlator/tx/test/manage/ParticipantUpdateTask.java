/*
 * Checked task that, given a database connection, writes the transcript for one exam through
 * ArTranscriptWriter with the stored audit logger.
 */
package com.lorlator.tx.test.manage;

import com.lorlator.appl.assessment.transcript.ArTranscriptWriter;
import com.lorlator.audit.AuditLogger;
import com.lorlator.db.CheckedTask;

import java.sql.Connection;

class ParticipantUpdateTask implements CheckedTask<Boolean> {
    final ManageExamParticipants owner;
    final AuditLogger scope;

    ParticipantUpdateTask(ManageExamParticipants owner, String examId, AuditLogger scope) {
        this.owner = owner;
        this.examId = examId;
        this.scope = scope;
    }

    final String examId;

    @Override
    public Boolean perform(Connection connection) throws Exception {
        ArTranscriptWriter.write(connection, this.examId, this.scope);
        // True is returned whenever the write completes; any failure reaches the caller as an
        // exception instead.
        return true;
    }
}
