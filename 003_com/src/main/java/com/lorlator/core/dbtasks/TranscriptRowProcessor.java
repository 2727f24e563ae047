/*
 * Copies one transcript per result-set row: the first column gives an external id, the transcript
 * is loaded through a TranscriptDao on the held connection, and it is then written to the data
 * access target.
 */
package com.lorlator.core.dbtasks;

import com.lorlator.appl.transcript.Transcript;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.db.RowProcessor;
import com.lorlator.persistence.DataAccess;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

class TranscriptRowProcessor implements RowProcessor
{

    TranscriptRowProcessor( SubmissionTask cs, Connection con, DataAccess e )
    {
        this.owner=cs;
        this.connection=con;
        this.target=e;
    }

	@Override
	public final void processRow( ResultSet rset ) throws SQLException
    {
        final String extId=rset.getString(1);
        // Separate DAO instances on the same connection handle the find and the write.
        final Transcript t=new TranscriptDao( connection ).find( extId );
        new TranscriptDao( connection ).write( t, target );
    }
    final Connection connection;
    final DataAccess target;
    final SubmissionTask owner;}
