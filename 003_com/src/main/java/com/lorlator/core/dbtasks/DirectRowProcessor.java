/*
 * Handles each result-set row by reading its first column as an id and passing it, along with the
 * held connection and data access target, to the submission DAO's process call.
 */
package com.lorlator.core.dbtasks;

import com.lorlator.appl.quiz.ItemStore;
import com.lorlator.db.RowProcessor;
import com.lorlator.persistence.DataAccess;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

class DirectRowProcessor implements RowProcessor
{

    DirectRowProcessor( SubmissionTask cs, Connection con, DataAccess e )
    {
        this.owner=cs;
        this.connection=con;
        this.target=e;
    }

    @Override
    public void processRow( ResultSet rset ) throws SQLException
    {
        // Only column 1 is read, and any other columns in the row are ignored.
        final String qxid=rset.getString(1);
        ItemStore.SubmissionDao.process( connection, qxid, target );
    }
    final Connection connection;
    final DataAccess target;
    final SubmissionTask owner;}
