package com.lorlator.util.cache;

import com.google.gson.JsonObject;
import com.lorlator.core.ContextManager;
import com.lorlator.core.ContextScope;
import com.lorlator.dao.tasklog.TaskLogRecord;
import com.lorlator.dao.tasklog.TaskLogWriter;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.UUID;

public abstract class AbstractTask extends Entity {
	
	private final boolean async;
	private final JsonObject config;
	private String label;
	private boolean committed = false;
	
	protected AbstractTask(String taskId, PreloadType taskType, String label, JsonObject config, boolean async) {
		super(taskId, taskType, label);
		this.config = config;
		this.async = async;
	}
	
	/** A new task id, unique within the given site (the scope of its records). */
	protected static String keyFor(ContextScope site) {
		return site.getId() + "-" + UUID.randomUUID();
	}
	
	protected void commitLogs(Connection con, ContextManager ctxt, SortedMap<Integer, String> logs) throws SQLException, InterruptedException, TaskException {
		List<TaskLogRecord> recs = new ArrayList<>();
		TaskLogWriter wr = new TaskLogWriter(con);
		for(Map.Entry<Integer, String> e : logs.entrySet()) {
			int pos = e.getKey();
			TaskLogRecord rec = new TaskLogRecord();
			rec.setServerId(ctxt.getSettings().getServer().getId());
			rec.setTaskId(this.getTaskId());
			rec.setPosition(pos);
			rec.setText(e.getValue());
			recs.add(rec);
		}
		
		if(!recs.isEmpty()) wr.insert(recs);
		this.commit(con, ctxt);
	}
	
	protected void deleteLinks(Connection con, ContextManager ctxt, Collection<Integer> pos) throws SQLException, InterruptedException, TaskException {
		if(!Validate.isEmpty(pos)) {
			TaskLogWriter wr = new TaskLogWriter(con);
			wr.delete(this.getTaskId(), pos);
		}
		this.commit(con, ctxt);
	}
	
	// Commits only while the context's task control is still active; otherwise the task is aborted.
	protected void commit(Connection con, ContextManager ctxt) throws InterruptedException, SQLException, TaskException {
		if(ctxt.getTaskControl() instanceof Cancellable) {
			if(ctxt.getTaskControl().isActive()) {
				if(Thread.interrupted()) throw new InterruptedException();
				con.commit();
				return;
			}
		}
		
		throw new TaskException();
	}
	
	protected boolean getCommitted() {
		return committed;
	}
	
	protected void setCommitted(boolean committed) {
		this.committed = committed;
	}
	
	public boolean isAsync() {
		return async;
	}
	
	/**
	 * Whether the task keeps its progress in the task log, so that a run broken off goes on where it
	 * stopped: a task run in the background (asynchronously) does.
	 */
	public boolean isRecoverable() {
		return async;
	}
	
	public JsonObject getConfig() {
		return config;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
}
