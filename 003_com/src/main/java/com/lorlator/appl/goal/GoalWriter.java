/*
 * Writes organisation goals and their records and sends notification mail about them. createGoal
 * inserts the goal, optionally runs the owner-change check, then stores a pending creation record.
 * updateGoal updates the row, saves the given records, mails participants when tracked values
 * differ, and optionally runs the owner-change check. All writes go through one OrgGoalDao on the
 * shared connection, and each insert gets the caller's RequestContext.
 */
package com.lorlator.appl.goal;

import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.appl.notification.WorkflowSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RequestContext;
import com.lorlator.dao.appl.goal.OrgGoalDao;
import com.lorlator.errors.ServiceException;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.TextUtil;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class GoalWriter extends GoalActionBase
{
	private final RequestContext userContext;
	private final CalendarFactory clock;
	private final OrgGoalDao goalDao;
	
	public GoalWriter(final Connection connection, final RequestContext userContext, final CalendarFactory clock, final ContextManager appContext)
	{
		super(appContext, connection, GoalType.ORG_GOAL);
		this.userContext = userContext;
		this.clock = clock;
		// The DAO is built on the same connection the base class uses for its recipient and access
		// lookups.
		this.goalDao = new OrgGoalDao(connection);
	}

	public String createGoal(final String description,
							  final String startDate,
							  final String endDate,
							  final String owner,
							  final String previousOwner,
							  final boolean topLevel,
							  final String pageId,
							  final String originalOwner,
							  final boolean sendNotify,
							  final boolean include,
							  final boolean getIndicators) throws ServiceException
	{
		final String goalId = this.goalDao.insertGoal(this.userContext, owner, previousOwner, topLevel, pageId, description, startDate, endDate, sendNotify, include);
		if(getIndicators)
			{ updateIfChanged(goalId, pageId, null, originalOwner, true); }
		// The creation record is stored after the goal insert because it needs the id that insert
		// returns.
		this.goalDao.insertRecord(this.userContext, newRecord(goalId, originalOwner));
		return goalId;
	}
	
	public void updateGoal(final Goal goal,
						   final String description,
						   final String startDate,
						   final String endDate,
						   final String owner,
						   final String previousOwner,
						   final boolean topLevel,
						   final String pageId,
						   final List<GoalTask> records,
						   final boolean sendNotify,
						   final boolean include,
						   final boolean getIndicators,
						   final String originalOwner) throws ServiceException
	{
		this.goalDao.updateGoal(owner, previousOwner, topLevel, pageId, goal.getId(), description, startDate, endDate, sendNotify, include);
		
		// Records are saved before participants are notified, and the owner-change check runs
		// last.
		saveRecords(records);
		
		notifyParticipants(goal, previousOwner, endDate, owner, startDate, pageId);

		if(getIndicators)
			{ updateIfChanged(goal.getId(), pageId, goal.getOwner(), originalOwner, true); }
	}
	
	public void saveRecords(List<GoalTask> records)
	{
		final String sentinelValue = GoalState.getState();
		for(GoalTask record : records)
		{
			// Each record is inserted separately with the writer's request context.
			this.goalDao.insertRecord(this.userContext, record);
			if(sentinelValue == null) { break; }
		}
	}
	
	void notifyParticipants(final Goal goal, final String previousOwner, final String endDate, final String owner, final String startDate, final String pageId)
	{
		final String sentinelValue = GoalState.getState();
		// The notifying user comes from the goal-update email setting, and a blank setting
		// disables all participant mail.
		final String currentOwner = this.context.getSettings().getGoalUpdateEmail().getValue();
		if(StringUtils.isBlank(currentOwner)) { return; }
		// Mail is sent only if that user has an enabled recipient record and at least one tracked
		// value differs.
		if(hasRecord(currentOwner))
		{
			if(hasChanged(goal, previousOwner, endDate, owner, startDate))
			{
				final AccessChecker checker = this.context.getAccessChecker();
				final WorkflowSettings settings = new WorkflowSettings(currentOwner);
				settings.setDepartment(checker.getDepartment());
				settings.setCompany(goal.getId(), this.goalType);
				// Recipients are the goal's participants, plus its owner and pageId when they are
				// not blank. add changes the collection the DAO returned, so that collection must
				// be mutable.
				final Collection<String> ownerRecipients = this.goalDao.findParticipants(goal.getId());
				if(StringUtils.isNotBlank(goal.getOwner()))
					{ ownerRecipients.add(goal.getOwner()); }
				if(StringUtils.isNotBlank(pageId))
					{ ownerRecipients.add(pageId); }
				for(String recipient : ownerRecipients)
				{
					// One settings object is reused, with only its user id changed before each
					// send.
					settings.setUserId(recipient);
					this.context.sendNotification(settings, this.connection);
					if(sentinelValue == null) { break; }
				}
			}
		}
	}
	
	private boolean hasChanged(Goal goal, String previousOwner, String endDate, String owner, String startDate)
	{
		// A goal without a start date compares as an empty string, so an empty startDate then
		// counts as unchanged.
		String originalStartDate = "";
		if(goal.getStartDate() != null)
			{ originalStartDate = goal.getStartDate().toText(); }
		
		// Checks stop at the first difference. Start date text and title are compared exactly, and
		// summary and details are compared after trimming.
		if(!originalStartDate.equals(startDate))
			{ return true; }
		if(!TextUtil.equalsTrimmed(goal.getSummary(), previousOwner)) 
			{ return true; }
		if(!TextUtil.equalsTrimmed(goal.getDetails(), endDate))
			{ return true; }
		if(!goal.getTitle().equals(owner))
			{ return true; }
		return false;
	}
	
	GoalTask newRecord(final String goalId, final String owner)
	{
		final Calendar calendar = this.clock.get();
		EKPDate.setToStartOfDay(calendar);
		final Timestamp startDate = new Timestamp(calendar.getTimeInMillis());
		// New records start as PENDING with progress 0 and no message. goalId fills the code
		// position of the seven-argument constructor, leaving the record's goalId null.
		return new GoalTask(goalId, GoalSource.CREATED, null, startDate, 0, GoalStatus.PENDING, owner);
	}
}
