/*
 * Wraps a RecordCopier run as a CheckedConnectionTask so a task runner can supply the connection;
 * perform passes all captured arguments to RecordCopier.copyVia and returns the copy's id.
 */
package com.lorlator.appl.copy;

import com.lorlator.appl.appraisal.AppraisalContext2;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RequestContext;
import com.lorlator.core.RoleManager;
import com.lorlator.db.CheckedConnectionTask;
import com.lorlator.servlet.NotFoundException;

import java.sql.Connection;

class CopyTask implements CheckedConnectionTask<String>{
	
	final AppraisalContext2 ctx;
	final RequestContext id;
	final ContextManager context;
	final RoleManager access;
	final RecordCopier creator;
	
	CopyTask(RecordCopier creator, AppraisalContext2 ctx, RequestContext id, ContextManager context, RoleManager access) {
		this.creator = creator;
		this.ctx = ctx;
		this.id = id;
		this.context = context;
		this.access = access;
	}

	/**
	 * Receives whatever connection the runner chooses; every other input was fixed when the task
	 * was constructed.
	 */
	@Override
	public final String perform(Connection c) throws NotFoundException {
		return RecordCopier.copyVia(creator, c, ctx, id, context, access);
	}
	
}
