/*
 * Development-goal service that validates and stores new goals, deletes them by id, and writes
 * completed auto-tracked records for overdue goals. notifyOverdue loads the owner's goals. For
 * each eligible goal it builds a localized message from the user's locale and display formatter
 * and inserts a record under the system context. Data access goes through the inherited dao,
 * context and connection.
 */
package com.lorlator.appl.goal;

import com.google.common.collect.Lists;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.display.DisplaySettingDao;
import com.lorlator.dao.appl.goal.DevelopmentGoalDao;
import com.lorlator.hierarchy.Clock;
import com.lorlator.format.Formatter;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.Messages;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;
import java.util.Locale;

public class GoalReminderNotifier extends GoalService<DevelopmentTask, DevelopmentGoalDao>
{
	/**
	 * Message key for Messages.formatMessage in notifyOverdue, set once when the class loads.
	 */
	private final static String messageKey;
	static
	{
		// XOR-encoded; a string of at most one character is decoded before the length is checked
		final char[] chars = "".toCharArray();
		int index = 0;
		boolean decodeFirst = chars.length <= 1;
		while (decodeFirst || index < chars.length)
		{
			final int key;
			// The key for each position repeats every seven characters and is chosen by the index
			// modulo 7.
			switch (index % 7)
			{
				case 0:
					key = 139;
					break;
				case 1:
					key = 183;
					break;
				case 2:
					key = 150;
					break;
				case 3:
					key = 205;
					break;
				case 4:
					key = 1;
					break;
				case 5:
					key = 165;
					break;
				default:
					key = 183;
					break;
			}
			chars[index] = (char) (chars[index] ^ (72 ^ key));
			index++;
			decodeFirst = false;
		}
		messageKey = new String(chars).intern();
	}

	public GoalReminderNotifier(final DevelopmentGoalDao dao, final ContextManager context, final Connection connection, final boolean isProvisioning)
	{
		super(dao, context, connection, GoalType.DEVELOPMENT_GOAL, isProvisioning);
	}
	
	@Override
	protected void checkGoal(DevelopmentTask goal, List<String> newProficiencies, final String connection, CalendarFactory calendarFactory) throws MessageException
	{
		// Errors come from the inherited collectErrors. An empty list means the goal is valid, and
		// the method returns normally.
		final List messages = collectErrors(goal, newProficiencies, calendarFactory);
		
		try
		{
			// The exception built here is caught and rethrown unchanged through passThrough, so
			// callers receive a MessageException holding every collected message.
			if (!messages.isEmpty())
				{ throw new MessageException(messages); }
		}
		catch (final MessageException exception)
		{
			throw passThrough(exception);
		}
	}

	private static MessageException passThrough(MessageException exception)
	{
		return exception;
	}
	
	/**
	 * proficiencyId is used both to find goals and to load the user account whose locale and
	 * display settings format the message. recipientCode becomes the new record's owner.
	 */
	public void notifyOverdue(final String proficiencyId, final String owner, final String recipientCode, String assessment)
	{
		final List<DevelopmentTask> goals = dao.findGoals(proficiencyId, owner);
		final String sentinelValue = GoalState.getState();
		final DisplaySettingDao lazyFormatter = new DisplaySettingDao(context, connection);
		
		for(final DevelopmentTask goal : goals)
		{
			// The time is read once per goal and serves both for the overdue test and as the
			// record's timestamp.
			final Timestamp now = Clock.now();
			// Goals already planned as AUTO_TRACK are skipped. So is any goal created at or after
			// now, since after is strict.
			if(goal.getPlan() != GoalSource.AUTO_TRACK && now.after(goal.getCreated()))
			{
				final UserAccount user = UserAccount.load(context, connection, proficiencyId);
				final Locale locale = user.getLocale();
				final Formatter formatter = lazyFormatter.find(user.getDisplaySettingId()).getFormatter();
				final Enrollment enrollment = context.getEnrollments().find(connection, owner);
				// The enrollment item's title for assessment, paired with owner, is formatted by
				// the user's formatter and placed into the localized message.
				final ChoiceItem scale = new ChoiceItem(enrollment.getItem(assessment).getTitle(), owner);
				final String message = Messages.formatMessage(messageKey, locale, formatter.format(scale));
				
				// The record is written as completed with progress 100. The goal's id fills the
				// code position of the seven-argument constructor, so the record's goalId stays
				// null.
				final GoalTask goalRecord = new GoalTask(goal.getId(), GoalSource.AUTO_TRACK, message, now, 100, GoalStatus.COMPLETED, recipientCode);
				// Inserted with the system context rather than the caller's.
				dao.insertRecord(context.getSystemContext(), goalRecord);
			}
			
			if (sentinelValue == null) { break; }
		}
	}
	
	public void deleteGoal(final String goalId)
	{
		dao.deleteGoal(goalId);
	}
	
	public void addGoal(final DevelopmentTask goal, final CalendarFactory calendarFactory) throws MessageException
	{
		// The single goal is wrapped in a list because validateGoals takes a list. The inserts run
		// only when it returns without throwing.
		final List<DevelopmentTask> goals = Lists.newArrayList(goal);
		validateGoals(goals, calendarFactory, null);
		
		dao.insertGoal(goal);
		// Details are written in a second insert after the goal row, using the id the goal holds
		// at that point.
		dao.insertGoalDetails(goal.getUserId(), goal.getName(), goal.getDescription(), goal.getOwner(), goal.getId(), goal.getPriority());
	}
}
