/*
 * Creates and updates organization goals through an OrgGoalDao on the handler's connection,
 * storing each goal under the given organization context. Creation records a start-of-day CREATED
 * task and can notify the owner. Updating saves the supplied tasks and emails the goal's owners
 * when category, description, measure or title differ from goalChange. It can also notify a
 * changed owner through the base class's updateIfAllowed.
 */
package com.lorlator.appl.goal;

import com.lorlator.appl.keyfunctions.EmailMessage;
import com.lorlator.appl.workflow.ApprovalWorkflow;
import com.lorlator.core.ContentContext;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.goal.OrgGoalDao;
import com.lorlator.service.ServiceException2;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OrgGoalHandler extends GoalHandlerBase
{
	private final ContentContext organization;
	private final CalendarFactory clock;
	private final OrgGoalDao dao;

	public OrgGoalHandler(final Connection connection, final ContentContext organization, final CalendarFactory clock, final ContextManager context) {
		super(context, connection, GoalKind.ORG_GOAL);
		this.organization = organization;
		this.clock = clock;
		this.dao = new OrgGoalDao(connection);
	}

	public String createOrgGoal(final String code, final String categoryID, final String measure, final String title, final String description, final boolean isPublic, final String ownerID, final String creatorID, final boolean isMandatory, final boolean isLocked, final boolean notifyOwner) throws ServiceException2 {
		// The DAO returns the new goal's ID, which is used for both the owner notification and the
		// creation task.
		final String createGoalAddOwner = this.dao.createGoal(this.organization, title, description, isPublic, ownerID, code, categoryID, measure, isMandatory, isLocked);
		if (notifyOwner) {
			// A null old value makes any non-blank ownerID count as changed; applyIfChanged then
			// compares it with creatorID, so no email is sent when the creator is also the owner.
			this.updateIfAllowed(createGoalAddOwner, ownerID, null, creatorID, true);
		}
		final GoalTask goalTask = this.createRecord(createGoalAddOwner, creatorID);
		this.dao.addTask(this.organization, goalTask);
		return createGoalAddOwner;
	}

	public void updateGoal(final GoalChange goalChange, final String code, final String categoryID, final String measure, final String title, final String description, final boolean isPublic, final String ownerID, final List<GoalTask> list, final boolean isMandatory, final boolean isLocked, final boolean notifyOwner, final String creatorID) throws ServiceException2 {
		// goalChange is only read after this write, as the basis that the new arguments are
		// compared with.
		this.dao.updateGoal(title, description, isPublic, ownerID, goalChange.getId(), code, categoryID, measure, isMandatory, isLocked);
		this.saveRecords(list);
		this.notifyOwners(goalChange, description, measure, title, categoryID, ownerID);
		if (notifyOwner) {
			// With goalChange's owner as the old value, the email path runs only when ownerID is
			// not blank and differs from it.
			this.updateIfAllowed(goalChange.getId(), ownerID, goalChange.getOwnerId(), creatorID, true);
		}
	}

	public void saveRecords(final List<GoalTask> list) {
		for (final GoalTask goalTask : list) {
			this.dao.addTask(this.organization, goalTask);
		}
	}

	void notifyOwners(final GoalChange goalChange, final String description, final String measure, final String title, final String categoryID, final String ownerID) {
		final String sysEmailLogin = this.context.getSettings().getGoalChangeSetting().getValue();
		// The change email needs a non-blank goal-change setting naming a permission that exists
		// and is active, plus at least one changed field.
		if (!StringUtils.isBlank(sysEmailLogin) && this.isPermitted(sysEmailLogin) && this.hasChanged(goalChange, description, measure, title, categoryID)) {
			final ApprovalWorkflow approvalWorkflow = this.context.getCurrentApprovalWorkflow();
			final EmailMessage emailMessage = new EmailMessage(sysEmailLogin);
			emailMessage.setFrom(approvalWorkflow.getAddress());
			emailMessage.setObject(goalChange.getId(), this.goalType);
			// Recipients are the DAO's owner IDs plus the previous and new owner IDs when
			// non-blank, added straight into the collection the DAO returned.
			final Collection<String> recipients = this.dao.getOwnerIds(goalChange.getId());
			if (StringUtils.isNotBlank(goalChange.getOwnerId())) {
				recipients.add(goalChange.getOwnerId());
			}
			if (StringUtils.isNotBlank(ownerID)) {
				recipients.add(ownerID);
			}
			for (final String recipient : recipients) {
				// One message object is reused for all recipients; only its recipient is swapped
				// before each send.
				emailMessage.setRecipient(recipient);
				this.context.sendEmail(emailMessage, this.connection);
			}
		}
	}

	private boolean hasChanged(final GoalChange goalChange, final String description, final String measure, final String title, final String categoryID) {
		// A goal with no category compares as the empty string, so an empty categoryID counts as
		// unchanged, while a null categoryID always counts as changed because equals(null) is
		// false.
		String currentCategoryID = "";
		if (goalChange.getCategory() != null) {
			currentCategoryID = goalChange.getCategory().getId();
		}
		if (!currentCategoryID.equals(categoryID)) {
			return true;
		}
		// Description and measure are compared through BooleanStrings.sameValue, whereas the title
		// uses plain String.equals on the goal's title.
		if (!BooleanStrings.sameValue(goalChange.getDescription(), description)) {
			return true;
		}
		if (!BooleanStrings.sameValue(goalChange.getMeasure(), measure)) {
			return true;
		}
		if (!goalChange.getTitle().equals(title)) {
			return true;
		}
		return false;
	}

	GoalTask createRecord(final String goalID, final String creatorID) {
		final Calendar value = this.clock.get();
		// Truncating to the start of the day gives a date-only timestamp; a clock reading of 14:35
		// becomes 00:00 of that day in the calendar's time zone.
		EKPDate.setToStartOfDay(value);
		// Progress 0 and PENDING status mark the goal as newly created, in contrast to the 100 and
		// COMPLETED used for auto-tracked tasks.
		final GoalTask goalTask = new GoalTask(goalID, TaskSource.CREATED, null, new Timestamp(value.getTimeInMillis()), 0, TaskStatus.PENDING, creatorID);
		return goalTask;
	}
}
