/*
 * Shared base for goal actions that holds the context, a database connection and the goal type,
 * and sends owner-change mail. updateIfChanged looks up the recipient record named by the
 * owner-change email setting and checks its guards. notifyChange then builds WorkflowSettings
 * through buildMessage and sends them with an AccessChecker for the recipient.
 */
package com.lorlator.appl.goal;

import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.appl.notification.EmailSender;
import com.lorlator.appl.notification.RecipientData;
import com.lorlator.appl.notification.WorkflowSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Validate;

import java.sql.Connection;

import org.apache.commons.lang.ObjectUtils;

public class GoalActionBase
{
	protected final ContextManager context;
	protected final Connection connection;
	protected final GoalType goalType;
	
	protected GoalActionBase(ContextManager context, Connection connection, GoalType goalType)
	{
		this.context = context;
		this.connection = connection;
		this.goalType = goalType;
	}
	
	protected RecipientData findRecord(String currentName)
	{
		return RecipientData.find(currentName, this.context);
	}
	
	/**
	 * True only when a recipient record exists for the name and reports itself enabled on this
	 * connection; a missing record gives false.
	 */
	protected boolean hasRecord(String owner)
	{
		final RecipientData ownerRecord = RecipientData.find(owner, this.context);
		return ownerRecord == null ? false : ownerRecord.isEnabled(this.connection);
	}
	
	private EmailSender buildMessage(RecipientData ownerRecord, final String pageId, final String owner, final String newOwner)
	{
		// Settings are keyed by the recipient record's id, and the same user value fills both the
		// user id and the tax code.
		final WorkflowSettings settings = new WorkflowSettings(ownerRecord.getId());
		settings.setDepartment(newOwner);
		settings.setUserId(owner);
		settings.setCompany(pageId, this.goalType);
		settings.setTaxCode(owner);
		return new EmailSender(settings);
	}
	
	protected void notifyChange(final String newOwner, final String owner, final String pageId, RecipientData ownerRecord)
	{
		// No mail is sent when both names are equal. equals is called on owner, so owner must not
		// be null.
		if(!owner.equals(newOwner))
		{
			AccessChecker checker = AccessChecker.forUser(this.context, this.connection, newOwner);
			// The message goes to newOwner, with the department taken from newOwner's access
			// checker.
			final EmailSender message = buildMessage(ownerRecord, pageId, newOwner, checker.getDepartment());
			message.send(this.connection, this.context, checker);
		}
	}
	
	private boolean isDifferent(String value, String other)
	{
		return !ObjectUtils.equals(other, value);
	}
	
	protected void updateIfChanged(final String pageId, final String owner, final String previousOwner, final String newOwner, boolean onlyIfOwner)
	{
		final RecipientData ownerRecord = findRecord(currentName());
		// Returns without mail when no record exists for the setting's name, when onlyIfOwner is
		// set and the record is disabled, when owner is blank, or when owner equals previousOwner.
		// That comparison is null-safe, so null and null count as equal.
		if ((ownerRecord == null) || (onlyIfOwner && !ownerRecord.isEnabled(this.connection)) || (Validate.isBlank(owner))
				|| (!isDifferent(owner, previousOwner))) { return; }
		// owner is passed in notifyChange's first position, so the mail goes to owner.
		notifyChange(owner, newOwner, pageId, ownerRecord);
	}
	
	/**
	 * Recipient name, read from the owner-change email setting on every call.
	 */
	protected String currentName()
	{
		return this.context.getSettings().getOwnerChangeEmail().getValue();
	}
	

}
