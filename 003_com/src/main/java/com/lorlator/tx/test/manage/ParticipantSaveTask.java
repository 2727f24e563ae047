/*
 * Connection task that marks the submission identified by key as submitted, using the given
 * request data, and then reports success.
 */
package com.lorlator.tx.test.manage;

import com.lorlator.appl.exam.result.SubmissionDao;
import com.lorlator.db.CheckedConnectionTask;
import com.lorlator.persistence.DataAccess;

import java.sql.Connection;

class ParticipantSaveTask implements CheckedConnectionTask<Boolean>
{
    final String key;
    final DataAccess request;
    final ManageExamParticipants owner;

    ParticipantSaveTask(ManageExamParticipants owner, String key, DataAccess request)
    {
        this.owner = owner;
        this.key = key;
        this.request = request;
    }

    @Override
    public Boolean perform(Connection conn) throws Exception
    {
        // Any exception from the DAO propagates out of perform, so true is returned only when
        // markSubmitted completes.
        SubmissionDao.markSubmitted(conn, key, request);
        return true;
    }

}
