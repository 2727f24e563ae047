/*
 * Wraps one transcript query as a Callable to be run later. call() passes the stored connection,
 * SQL text and parameters to RecordQuery.execute, and a TranscriptReader built from the same
 * session, connection and user turns the results into learning records.
 */
package com.lorlator.appl.learningpath;

import com.lorlator.appl.record.LearningRecord;
import com.lorlator.appl.transcript.TranscriptReader;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.competency.RecordQuery;
import com.lorlator.util.concurrent.Callable;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

final class TranscriptLoadTask implements Callable<List<LearningRecord>> {
	
	
	/**
	 * The constructor only stores references and nothing runs until call(), so the connection must
	 * still be usable at that point.
	 */
	TranscriptLoadTask(Connection con,String sql,Map<String, Object> args,ContextManager context,UserAssignment user) {
	   
            this.connection = con;
	    this.query = sql;
	    this.params = args;
	    this.session = context;
	    this.user = user;
	
	}
	
    @Override
    public final List<LearningRecord> call() {
    	
    	return RecordQuery.execute(this.connection, 
    			   this.query,
    			   this.params,
    			   new TranscriptReader(this.session,this.connection,this.user,true));
    }
       
    final Connection connection;
    final String query;
    final Map<String,Object> params;
    final ContextManager session;
    final UserAssignment user;

}
