package com.lorlator.dao.competency;

import com.lorlator.reminder.mail.ModuleType;

import java.sql.Timestamp;

/**
 * A competency record queued by CompetencyStatusDao until its batch is written; the values are
 * read back by name when the batch is bound.
 */
public class PendingRecord {

	/**
	 * Public and final so the batch binding can read each value by name. They are fixed once
	 * queued, and none is checked for null.
	 */
	public final String userId;
	public final String courseId;
	public final Timestamp timestamp;
	public final String itemId;
	public final ModuleType moduleType;
	public final MailTemplate mailTemplate;
	public final String courseText;
	public final Timestamp hireDate;
	public final String entitlementId;

	public PendingRecord(Object owner, String userId, String courseId, Timestamp timestamp, String itemId, ModuleType moduleType,
			MailTemplate mailTemplate, String courseText, Timestamp hireDate, String entitlementId) {
		this.userId = userId;
		this.courseId = courseId;
		this.timestamp = timestamp;
		this.itemId = itemId;
		this.moduleType = moduleType;
		this.mailTemplate = mailTemplate;
		this.courseText = courseText;
		this.hireDate = hireDate;
		this.entitlementId = entitlementId;
	}
}
