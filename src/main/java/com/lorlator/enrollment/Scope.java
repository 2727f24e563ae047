package com.lorlator.enrollment;

import com.google.common.collect.Multimap;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.catalog.AttributeValue;
import com.lorlator.appl.catalog.CatalogEntry;
import com.lorlator.appl.catalog.dynamicattributes.AttributeDefinition;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.course.ScheduleConflict;
import com.lorlator.appl.permission.Permission;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.format.Formatter;
import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Pair;
import com.lorlator.util.TitleAndId;
import com.lorlator.view.ViewContext;
import com.lorlator.view.wizard.WizardView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A step of the enrollment wizard: the page it shows for the chosen learners and course items, and
 * the enrollment it carries out when the page is sent.
 */
public abstract class Scope {

	/** The view contexts the wizard pages share; unset until a page is shown in a view context. */
	private static ViewContext[] viewContexts;

	public static ViewContext[] viewContexts() {
		// Shared by every step and every thread; null until it is set.
		return viewContexts;
	}

	public static void setViewContexts(final ViewContext[] contexts) {
		// The array is kept as given, not copied, so later changes to it show here.
		viewContexts = contexts;
	}

	/** The name of the form the step's page posts. */
	public abstract String getFormName();

	/** The bundle key of the step's title. */
	public abstract String getTitleKey();

	/** Whether the step is offered to a user with these rights. */
	public abstract boolean isApplicable(AccessRights rights);

	/** The page of the step for the learners and course items chosen. */
	public abstract WizardView createEnrollmentView(TransactionContext context, boolean groupEnrollment, boolean showPrices,
			boolean showCharges, List<String> messages, Map<String, UserName> userNames, Scope step, int stepIndex, String formName,
			List<Course> courses, List<Pair<Enrollment, CourseItem>> items, List<WizardItem> wizardItems, int userCount, int itemCount,
			boolean dateEditable, boolean cartEnabled, Formatter formatter, Multimap<Course, ScheduleConflict> conflicts,
			AttributeDefinition attributeDefinition, Map<String, AttributeValue> attributeValues, Map<String, Permission> permissions,
			int maxUsers, Map<String, UserName> approverNames);

	/** Enrolls the learners in the course items. */
	public abstract void enrollStudents(TransactionContext context, List<User> users, List<Pair<Enrollment, CourseItem>> items);

	/** The title of the pair's course item with its code, in the format given. */
	protected String formatTitle(final TitleAndIdFormat format, final Pair<Enrollment, CourseItem> pair) {
		// Only the course item, the pair's second, gives the title; the enrollment is not read.
		final CourseItem item = pair.second;
		return format.format(new TitleAndId(item.getTitle(), item.getCode(), item.getId()));
	}

	/** The ids of the course items (the sessions) of the pairs. */
	protected List<String> collectSessionIds(final List<Pair<Enrollment, CourseItem>> items) {
		// Keeps the pairs' order and any repeated item: one id for each pair.
		final List<String> ids = new ArrayList<String>(items.size());
		for (final Pair<Enrollment, CourseItem> pair : items) {
			ids.add(pair.second.getId());
		}
		return ids;
	}

	/**
	 * Tells each learner by mail of the course items the wizard could not enroll them in.
	 *
	 * @param failed the learners with the items they were not enrolled in
	 * @param succeeded the number of enrollments done
	 * @param total the number of enrollments tried
	 * @param notify whether the learners are told
	 */
	protected void notifyLearners(final TransactionContext context, final Map<User, List<CatalogEntry>> failed, final int succeeded,
			final int total, final boolean notify) {
		// Nothing is sent when notice is off or no learner has a failed item.
		if (!notify || failed.isEmpty()) {
			return;
		}
		// The system's configured sender address sends every mail of the run.
		final String sender = context.getContextManager().getSystemConfig().getMailConfig().getSenderAddress();
		for (final Map.Entry<User, List<CatalogEntry>> entry : failed.entrySet()) {
			final String email = entry.getKey().getEmail();
			// A learner without an address is passed over; the others still get their mail.
			if (email == null || email.isEmpty()) {
				continue;
			}
			final StringBuilder body = new StringBuilder();
			for (final Object item : entry.getValue()) {
				// A course item shows by its title, any other entry by its string form, one a
				// line.
				body.append(item instanceof CourseItem ? ((CourseItem) item).getTitle() : String.valueOf(item)).append('\n');
			}
			// One mail per learner, its subject the step's title in the context's bundle and
			// locale.
			context.getContextManager().getMailer().send(context.getConnection(), sender, java.util.Collections.singletonList(email),
					null, context.getBundle().getString(getTitleKey()), body.toString(), context.getLocale());
		}
	}
}
