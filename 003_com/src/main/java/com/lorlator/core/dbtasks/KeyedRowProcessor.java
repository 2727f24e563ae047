/*
 * Processes each result-set row by taking its first column as an id. It then looks up a data
 * access handler for the context's data source under a key built once when the class loads, and
 * passes both to the submission DAO.
 */
package com.lorlator.core.dbtasks;

import com.lorlator.appl.quiz.ItemStore;
import com.lorlator.core.ContextManager;
import com.lorlator.db.RowProcessor;
import com.lorlator.persistence.DataAccess;
import com.lorlator.persistence.DataAccessFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

class KeyedRowProcessor implements RowProcessor
{

    KeyedRowProcessor( SubmissionTask cs, ContextManager ae,
                       Connection con )
    {
        this.owner=cs;
        this.target=ae;
        this.connection=con;
    }

	@Override
	public void processRow(ResultSet rset) throws SQLException
    {
        final String ixid=rset.getString(1);
        // A handler is requested anew for every row, always with the same key.
        DataAccess target2= DataAccessFactory.getHandler
            ( target.getDataSource(), lookupKey );
        ItemStore.SubmissionDao.process( connection, ixid, target2 );
    }

   final ContextManager target;
   final Connection connection;
   final SubmissionTask owner;   private static final String lookupKey;

    static
    {
        // decodes the obfuscated key, one character at a time
        char ac[]="".toCharArray();
        int len=ac.length;
        int i=0;
        // Each character is XORed with 44 ^ k, where k cycles through seven values by position (i
        // % 7), so position 7 reuses the value for position 0.
        do
        {
            int k;
            switch ( i % 7 )
            {
                case 0: k=15; break;
                case 1: k=120; break;
                case 2: k=146; break;
                case 3: k=156; break;
                case 4: k=152; break;
                case 5: k=169; break;
                default: k=97; break;
            }
            ac[i]=(char)( ac[i] ^ ( 44 ^ k ) );
            i++;
        }
        while ( i < len );

        // Interning makes the key share the canonical string instance.
        String s3=new String( ac ).intern();
        lookupKey=s3;
    }
}
