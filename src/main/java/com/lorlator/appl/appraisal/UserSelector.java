package com.lorlator.appl.appraisal;

import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.goal.Goal;
import com.lorlator.appl.goal.GoalController;
import com.lorlator.appl.goal.GoalScope;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RequestContext;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.CalendarFactory;
import com.lorlator.view.BookingKind;
import com.lorlator.view.ViewContext;
import com.lorlator.view.appraisal.ReviewFilter;
import com.lorlator.view.appraisal.ReviewView;

import java.sql.Connection;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The page of an appraisal's review of the appraisee's goals of one scope: where the user may see them,
 * the goals as the appraisal reviews them (editable once the user may review them and they are not
 * locked), the appraisee's own ratings shown to a reviewer; the request's "filter" names which rows show.
 *
 * @param <T> the goals as reviewed
 */
public abstract class UserSelector<T> extends BookingKind {

	/** The parameter naming the rows shown (see {@link ReviewFilter}). */
	public static final String FILTER_PARAMETER = "filter";

	private final String reviewName;
	private final String period;
	private final String periodKeyStart;
	private final String periodKeyMidPoint;
	private final int appraisalId;
	private final List<ObjectiveDefinition> objectiveDefinitions;
	private final String status;
	private final AppraisalController appraisalController;
	private final GoalScope scope;

	protected UserSelector(String reviewName, String period, String periodKeyStart, String periodKeyMidPoint, int appraisalId,
			List<ObjectiveDefinition> objectiveDefinitions, String status, AppraisalController appraisalController, GoalScope scope) {
		super(false);
		this.reviewName = reviewName;
		this.period = period;
		this.periodKeyStart = periodKeyStart;
		this.periodKeyMidPoint = periodKeyMidPoint;
		this.appraisalId = appraisalId;
		this.objectiveDefinitions = objectiveDefinitions;
		this.status = status;
		this.appraisalController = appraisalController;
		this.scope = scope;
	}

	protected abstract ReviewView<T> createReviewView(ResourceBundle labels, CalendarFactory calendars, List<T> objectives,
			String appraisalStatus, List<ReviewChange> changes, ReviewFilter filter, boolean startedEdit, boolean showSelfRatings);

	/** The name of the goals, one or several, capitalised or in lower case. */
	protected abstract String getGoalTitle(boolean isSingular, boolean lowercase);

	/** The name of the page's mode. */
	protected abstract String getModeName(boolean startedEdit);

	/** The right the goals are reviewed under. */
	protected abstract AccessRight getGoalType();

	protected abstract boolean canReviewGoal(AccessRights access, boolean reviewMode);

	protected abstract boolean canViewGoal(AccessRights access, boolean reviewMode);

	protected abstract boolean isGoalLocked(AccessRights access, boolean reviewMode);

	protected abstract GoalController<?, ?> createController(ContextManager userContext, Connection conn, RequestContext dataSource);

	/** Takes the appraisee's goals of the scope. */
	public abstract void setGoals(List<Goal> goals);

	@Override
	protected String getPageTitle(ViewContext context) {
		// Uses the plural, capitalised goal name. For example, review "Mid-year" with goal title
		// "Goals" gives "Mid-year - Goals".
		return reviewName + " - " + getGoalTitle(false, false);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void renderContent(ViewContext context) {
		StringBuilder page = context.getPageBuffer();
		AccessRights access = context.getUserSession().getAccessRights();
		boolean reviewMode = appraisalController.isReviewMode();
		// Without the view right, the page gets only the noAccess marker, and no goals or
		// objectives are loaded.
		if (!canViewGoal(access, reviewMode)) {
			page.append("<div class=\"noAccess\"></div>");
			return;
		}
		// Editing needs both the review right and an unlocked goal. Otherwise the goals are shown
		// read-only.
		boolean startedEdit = canReviewGoal(access, reviewMode) && !isGoalLocked(access, reviewMode);
		// Only a TransactionContext supplies the ID manager; any other context gives the
		// controller null.
		RequestContext request = context instanceof TransactionContext ? ((TransactionContext) context).getIDManager() : null;
		GoalController<?, ?> controller = createController(context.getContextManager(), context.getConnection(), request);
		String appraiseeId = appraisalController.getAppraiseeId();
		// Unchecked casts: the controller must return Goal elements here and T elements below.
		// Otherwise a ClassCastException surfaces later, where an element is first used. Both
		// loads use this page's appraisee and scope.
		setGoals((List<Goal>) controller.loadGoals(appraiseeId, scope));
		List<T> objectives = (List<T>) controller.loadObjectives(appraisalId, appraiseeId, scope);
		// The wrapper carries the mode name, the right's constant name and the escaped period as
		// data attributes.
		page.append("<div class=\"goalReview\" data-mode=\"").append(getModeName(startedEdit)).append("\" data-right=\"")
				.append(getGoalType().name()).append("\" data-period=\"").append(StringEscapeUtils.escapeHtml4(period)).append("\">");
		// The rows shown follow the "filter" parameter through ReviewFilter.fromName. Review mode
		// is passed as showSelfRatings, so the appraisee's own ratings show only to a reviewer.
		createReviewView(context.getBundle(), context.calendarFactory(), objectives, status, appraisalController.getChanges(),
				ReviewFilter.fromName(context.getStringParameter(FILTER_PARAMETER)), startedEdit, reviewMode).render(context);
		// Closes the goalReview wrapper opened before the view was rendered.
		page.append("</div>");
	}
}
