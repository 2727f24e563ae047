/*
 * Adapts the generic user review page in UserSelector to personal goals. The constructor fixes the
 * scope to GoalScope.PERSONAL, and the overridden hooks supply labels, mode names, access checks,
 * a goal controller and the review view. Each access check picks its right from the reviewMode
 * flag: REVIEW_PERFORMANCE_AND_ORGANIZATION_GOAL in review mode and
 * PERFORMANCE_AND_ORGANIZATION_GOAL otherwise. The goal list given through setGoals is kept in a
 * field and handed to each GoalReviewView built afterwards, so a view created before setGoals runs
 * receives null.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.goal.DefaultGoalController;
import com.lorlator.appl.goal.EditMode;
import com.lorlator.appl.goal.Goal;
import com.lorlator.appl.goal.GoalController;
import com.lorlator.appl.goal.GoalLabel;
import com.lorlator.appl.goal.GoalObjective;
import com.lorlator.appl.goal.GoalRuleHelper;
import com.lorlator.appl.goal.GoalScope;
import com.lorlator.appl.goal.ViewMode;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RequestContext;
import com.lorlator.dao.appl.goal.GoalDAO;
import com.lorlator.dao.user.UserDAO;
import com.lorlator.util.CalendarFactory;
import com.lorlator.view.appraisal.GoalReviewView;
import com.lorlator.view.appraisal.ReviewFilter;
import com.lorlator.view.appraisal.ReviewRow;
import com.lorlator.view.appraisal.ReviewView;

import java.sql.Connection;
import java.util.List;
import java.util.ResourceBundle;

public class PersonalGoalReviewPage extends UserSelector<GoalObjective> {


    /**
     * Goals shown alongside the objectives. Only setGoals writes it and only createReviewView
     * reads it, and no copy is taken.
     */
    private List<Goal> goals;

    /**
     * All arguments pass straight to the base class; only the scope is chosen here.
     */
    public PersonalGoalReviewPage(String reviewName, String period,
                                  String periodKeyStart,
                                  String periodKeyMidPoint,
                                  int appraisalId,
                                  List<ObjectiveDefinition> objectiveDefinitionList,
                                  String status,
                                  AppraisalController appraisalController) {
        super(reviewName, period, periodKeyStart, periodKeyMidPoint, appraisalId, objectiveDefinitionList, status, appraisalController, GoalScope.PERSONAL);
    }

    @Override
    protected ReviewView<GoalObjective> createReviewView(
                                     ResourceBundle labels, CalendarFactory calendars,
                                     List<GoalObjective> objectives,
                                     String appraisalStatus,
                                     List<ReviewChange> changes,
                                     ReviewFilter filter,
                                     boolean startedEdit,
                                     boolean showSelfRatings) {
        // The wrapped rows go into a raw List, so their element type is not checked at this point.
        List viewData = ReviewRow.wrapAll(objectives);
        // The goals field is passed as it stands, so a later setGoals call that replaces the field
        // does not change the list already given to this view.
        return new GoalReviewView(labels, calendars, viewData, appraisalStatus,
            changes, filter, startedEdit, showSelfRatings, goals);
    }

    @Override
    protected String getGoalTitle(boolean isSingular, boolean lowercase) {
        // Both forms come from the PERSONAL_GOAL label, with lowercase passed through unchanged.
        return isSingular ? GoalLabel.PERSONAL_GOAL.getSingularLabel(lowercase) :
            GoalLabel.PERSONAL_GOAL.getPluralLabel(lowercase);
    }

    @Override
    protected String getModeName(boolean startedEdit) {
        // Gives the name of the edit mode once editing has started and the name of the view mode
        // otherwise.
        return startedEdit ? EditMode.EDIT.name() : ViewMode.VIEW.name();
    }

    @Override
    protected AccessRight getGoalType() {
        // Always the review right, whatever mode the page is in, unlike the checks below that
        // switch on reviewMode.
        return AccessRight.REVIEW_PERFORMANCE_AND_ORGANIZATION_GOAL;
    }

    @Override
    protected boolean canReviewGoal(AccessRights access, boolean reviewMode) {
        // Example: with reviewMode true, only the review-goal right counts, so holding just the
        // PERFORMANCE_AND_ORGANIZATION_GOAL review right yields false.
        return (reviewMode && access.canReview(AccessRight.REVIEW_PERFORMANCE_AND_ORGANIZATION_GOAL))
            || (!reviewMode && access.canReview(AccessRight.PERFORMANCE_AND_ORGANIZATION_GOAL));
    }

    @Override
    protected boolean canViewGoal(AccessRights access, boolean reviewMode) {
        return (reviewMode && access.canView(AccessRight.REVIEW_PERFORMANCE_AND_ORGANIZATION_GOAL))
            || (!reviewMode && access.canView(AccessRight.PERFORMANCE_AND_ORGANIZATION_GOAL));
    }
    @Override
    protected boolean isGoalLocked(AccessRights access, boolean reviewMode) {
        // Locked means the right for the current mode cannot be edited; e.g. reviewMode false and
        // canEdit(PERFORMANCE_AND_ORGANIZATION_GOAL) false gives true.
        return   (reviewMode && !( access.canEdit(AccessRight.REVIEW_PERFORMANCE_AND_ORGANIZATION_GOAL)))
            || (!reviewMode && !( access.canEdit(AccessRight.PERFORMANCE_AND_ORGANIZATION_GOAL)));
    }
    @Override
    protected GoalController<?, ?> createController(ContextManager userContext,
                                                               Connection conn, RequestContext dataSource) {
        // The three helpers and the controller are all built on the caller's connection, so the
        // controller works through that same connection.
        GoalDAO goalDAO = new GoalDAO(conn);
        GoalRuleHelper ruleHelper = new GoalRuleHelper(conn);
        UserDAO userDAO = new UserDAO(conn, dataSource);


        return new DefaultGoalController(goalDAO,  userContext,  conn, userDAO,  ruleHelper, false);
    }


    @Override
    public void setGoals(List<Goal> goals) {
       // Stores the reference; the next createReviewView call passes it to the view.
       this.goals = goals;
    }
}
