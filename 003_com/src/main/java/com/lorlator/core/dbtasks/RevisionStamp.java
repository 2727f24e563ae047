/*
 * Holds a timestamp and revision number pair with plain accessors; both are reference types, so
 * each reads null until set.
 */
package com.lorlator.core.dbtasks;

import java.sql.Timestamp;

public class RevisionStamp {
	
	private Timestamp timestamp;
	private Integer revision;
	
	public void setTimestamp(Timestamp stamp) {
		this.timestamp = stamp;
	}
	
	public void setRevision(Integer revis) {
		this.revision = revis;
	}
	
	public Timestamp getTimestamp() {
		return timestamp;
	}
	
	public Integer getRevision() {
		return revision;
	}
}
