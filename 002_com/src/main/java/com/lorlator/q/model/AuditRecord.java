/*
 * Plain holder of public audit fields. Its protected constructor means instances come from
 * subclasses or from this package.
 */
package com.lorlator.q.model;

import java.sql.Timestamp;

public class AuditRecord {
	public String add;
	public Integer number;
	public Boolean status;
	public Integer creationdate;
	public String title;
	public Timestamp Modificationdate;
	public Float rating_percentage;
	public Float ratingValue;
	public Integer ratingCount;
	
	protected AuditRecord() {
	}
}
