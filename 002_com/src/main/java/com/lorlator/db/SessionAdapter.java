/*
 * Context state running tasks through its owning session's executeTask.
 */
package com.lorlator.db;

import java.sql.SQLException;
import java.util.Optional;

class SessionAdapter extends ContextState{
	final Session2 owner;

	SessionAdapter(Session2 owner){
		this.owner=owner;
	}

	@Override
	public <T,X extends Exception>T execute(ConnectionTask<T,X>task)throws X{
		try{
			return (T)Session2.executeTask(owner,task,Optional.empty(),null);
		}catch(SQLException $){
			throw new RuntimeException($);
		}
	}
}
