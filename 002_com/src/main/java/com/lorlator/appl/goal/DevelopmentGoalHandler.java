/*
 * Handles development goals on top of the generic GoalHandler. Saving validates the goal first and
 * only then writes the goal and its linked items, while removal goes straight to the DAO.
 * sendOverdueReminders adds a completed auto-tracked task to each of a user's started goals in a
 * course, with text built from a static message pattern, the user's locale and the session title.
 */
package com.lorlator.appl.goal;

import com.google.common.collect.Lists;
import com.lorlator.appl.Course;
import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.goal.DevGoalDao;
import com.lorlator.dao.appl.locale.LocaleFormatter;
import com.lorlator.hierarchy.Clock;
import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.TitleAndId;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;
import java.util.Locale;

public class DevelopmentGoalHandler extends GoalHandler<Goal, DevGoalDao>
{
	/**
	 * Message pattern assigned once in the static initializer and formatted by
	 * sendOverdueReminders.
	 */
	private static final String hiddenText;

	public DevelopmentGoalHandler(final DevGoalDao goalDao, final ContextManager context, final Connection connection, final boolean canEdit) {
		super(goalDao, context, connection, GoalKind.DEVELOPMENT_GOAL, canEdit);
	}

	@Override
	protected void validateTemplates(final Goal goal, final List<String> list, final String goalType, final CalendarFactory calendarFactory) throws LocalizedException {
		// Collects every template error before throwing, so one exception reports all problems at
		// once.
		final List localizedList = this.collectTemplateErrors(goal, list, calendarFactory);
		if (!localizedList.isEmpty()) {
			throw new LocalizedException(localizedList);
		}
	}

	public void sendOverdueReminders(final String userID, final String courseID, final String creatorID, final String sessionID) {
		final List<Goal> goals = this.dao.findGoals(userID, courseID);
		final LocaleFormatter localeFormatter = new LocaleFormatter(this.context, this.connection);
		for (final Goal goal : goals) {
			final Timestamp now = Clock.now();
			// Skips goals already sourced by AUTO_TRACK and goals whose start date is not strictly
			// before the current time.
			if (goal.getTaskSource() != TaskSource.AUTO_TRACK && now.after(goal.getStartDate())) {
				final User user = User.load(this.context, this.connection, userID);
				final Locale locale = user.getLocale();
				final TitleAndIdFormat titleFormat = localeFormatter.forLanguage(user.getLanguageId()).getTitleFormat();
				final Course course = this.context.getCourseCatalog().getCourse(this.connection, courseID);
				// The session title and course ID go through the user's language-specific title
				// format, then are inserted into the pattern under the user's locale.
				final String message = LocaleMessages.getFormattedString(DevelopmentGoalHandler.hiddenText, locale, titleFormat.format(new TitleAndId(course.getSession(sessionID).getTitle(), courseID)));
				// Stamped with the same timestamp used in the start-date check.
				final GoalTask goalTask = new GoalTask(goal.getId(), TaskSource.AUTO_TRACK, message, now, 100, TaskStatus.COMPLETED, creatorID);
				this.dao.addTask(this.context.getContentContext(), goalTask);
			}
		}
	}

	public void removeGoal(final String goalID) {
		this.dao.deleteGoal(goalID);
	}

	public void saveGoal(final Goal goal, final CalendarFactory calendarFactory) throws LocalizedException {
		// If validation throws LocalizedException, neither the goal nor its links are written.
		this.validateGoals(Lists.newArrayList(new Goal[] { goal }), calendarFactory, null);
		this.dao.save(goal);
		this.dao.saveLinks(goal.getUserId(), goal.getTemplateId(), goal.getTitle(), goal.getDescription(), goal.getId(), goal.getLinkedItems());
	}

	// decodes the obfuscated message text
	static {
		final char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; ++i) {
			final int key;
			switch (i % 7) {
				case 0:
					key = 162;
					break;
				case 1:
					key = 68;
					break;
				case 2:
					key = 122;
					break;
				case 3:
					key = 172;
					break;
				case 4:
					key = 224;
					break;
				case 5:
					key = 16;
					break;
				default:
					key = 245;
					break;
			}
			chars[i] = (char)(chars[i] ^ (126 ^ key));
		}
		hiddenText = new String(chars).intern();
	}
}
