/*
 * Personal-goal section, built on GoalSectionBase with GoalScope.PERSONAL. It fills in the base
 * class hooks for the view, type label, mode, access checks and goal service. Goals handed to
 * setGoals are stored and passed into each PersonalGoalView that createView builds, so setGoals
 * must run before createView, or the view receives null.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.goal.DefaultGoalService;
import com.lorlator.appl.goal.EditAction;
import com.lorlator.appl.goal.Goal;
import com.lorlator.appl.goal.GoalRepository;
import com.lorlator.appl.goal.GoalScope;
import com.lorlator.appl.goal.GoalService;
import com.lorlator.appl.goal.GoalType;
import com.lorlator.appl.goal.PersonalTask;
import com.lorlator.appl.goal.ViewAction;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RequestContext;
import com.lorlator.dao.appl.goal.GoalDao;
import com.lorlator.dao.entries.SuperAppraiserDAO;
import com.lorlator.util.CalendarFactory;
import com.lorlator.view.section.PersonalGoalView;
import com.lorlator.view.section.SectionView;
import com.lorlator.view.section.TypeMap;
import com.lorlator.view.section.ViewLists;

import java.sql.Connection;
import java.util.List;
import java.util.ResourceBundle;

public class EntryTransform extends GoalSectionBase<PersonalTask> {

	/**
	 * Set only through setGoals; until then it is null.
	 */
	private List<Goal> goals;

	public EntryTransform(String workflowRef, String dateRangeIndex, String schedule,
			String status, int index, List<Participant> participants, String href, SectionSettings settings) {
		super(workflowRef, dateRangeIndex, schedule, status, index, participants, href, settings,GoalScope.PERSONAL);
	}

	@Override
	protected SectionView<PersonalTask> createView(
			ResourceBundle rb,
			CalendarFactory cFactory,
			List<PersonalTask> parentCat,
			String cssSuffix,
			List<Schedule> dateList,
			TypeMap typMap,
			boolean showComment,
			boolean hasApprover) {
		// The parent categories go through ViewLists.prepare before reaching the view, and the
		// view receives the goals field as it stands at this moment.
		return new PersonalGoalView(
				rb, cFactory, ViewLists.prepare(parentCat), cssSuffix, dateList, typMap,
				showComment, hasApprover,goals);
	}

	@Override
	protected String getTypeLabel(boolean isReviewer,boolean reviewable) {
		// Reviewers get the reviewer label and everyone else the plain label; both come from
		// PERSONAL_GOAL.
		return isReviewer ? GoalType.PERSONAL_GOAL.getReviewerLabel(reviewable) : GoalType.PERSONAL_GOAL.getLabel(reviewable);
	}
	@Override
	protected String getMode(boolean hasWritePermission) {
		// Returns an enum name, "EDIT" or "VIEW", rather than the enum itself.
		return hasWritePermission ? EditAction.EDIT.name() : ViewAction.VIEW.name();
	}

	@Override
	protected AccessRight getReviewPermission() {
		return AccessRight.REVIEW_PERFORMANCE_AND_ORGANIZATION_GOAL;
	}
	
	@Override
	protected boolean isViewable(AccessRights checker,boolean reviewable) { 
		// The && terms bind tighter than ||, so reviewable chooses which right is checked. For
		// example, with reviewable true and only the plain PERFORMANCE_AND_ORGANIZATION_GOAL view
		// right, the result is false.
		return (reviewable && checker.hasViewRight(AccessRight.REVIEW_PERFORMANCE_AND_ORGANIZATION_GOAL)
				|| (!reviewable && checker.hasViewRight(AccessRight.PERFORMANCE_AND_ORGANIZATION_GOAL)));
	}

	@Override
	protected boolean isEditable(AccessRights checker,boolean reviewable) {
		// The same right is chosen by reviewable as in isViewable, but checked for edit.
		return (reviewable && checker.hasEditRight(AccessRight.REVIEW_PERFORMANCE_AND_ORGANIZATION_GOAL)
				|| (!reviewable && checker.hasEditRight(AccessRight.PERFORMANCE_AND_ORGANIZATION_GOAL)));
	}
	
	@Override
	protected boolean isAccessible(AccessRights checker,boolean reviewable) {
		// Accessible means the chosen right is not restricted, so this can be true even without a
		// view or edit right.
		return (reviewable && !checker.isRestricted(AccessRight.REVIEW_PERFORMANCE_AND_ORGANIZATION_GOAL)
				|| (!reviewable && !checker.isRestricted(AccessRight.PERFORMANCE_AND_ORGANIZATION_GOAL)));
	}




	@Override
	protected GoalService<?, ?> createGoalService(ContextManager app, Connection con,
			RequestContext context) {
		
		// Every DAO here shares the given connection, and each call builds a new service.
		GoalDao goalDao = new GoalDao(con);
		GoalRepository bwDAO = new GoalRepository(con);

		SuperAppraiserDAO saDAO = new SuperAppraiserDAO(con,context);
		DefaultGoalService emptyGService=new DefaultGoalService(goalDao, app, con, saDAO,bwDAO,false);
		return emptyGService;
	}


	@Override
	public void setGoals(List<Goal> goals) {
		// This stores the reference, not a copy, so later changes to the list show up in views
		// built afterwards.
		this.goals = goals;
		
	}

	
}
