/*
 * Backs the goal review page: it builds GoalReviewPage models for an existing goal or, when none
 * is given, for a list of visible templates, and it assembles new Goal objects from inherited page
 * state. A request parameter, whose name is decoded once in the static block, supplies an optional
 * filter value that createGoal applies unless a stored auto-tracked goal keeps its own. The DAO
 * and tracker are created per instance and are shared by loading, review building and the getDao
 * and getTracker accessors.
 */
package com.lorlator.appl.goal;

import com.lorlator.appl.Course;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.user.User;
import com.lorlator.dao.appl.goal.GoalDao;
import com.lorlator.objects.ObjectType;
import com.lorlator.net.QueryUrl;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Validate;
import com.lorlator.view.goal.GoalReviewPage;

import java.util.Arrays;
import java.util.List;

public class GoalReviewEditor extends GoalPageBase<Goal, GoalDao, GoalTracker> {
    private final GoalDao goalDao = new GoalDao(getContext());
    /**
     * Field initializers run in declaration order, so goalDao must stay above this line for the
     * tracker to receive the same DAO instance rather than null.
     */
    private final GoalTracker tracker = new GoalTracker(goalDao, accessFilter, accessChecker, false);
    private final String filterValue;
    private static final String parameterKey;

    static {
        // Decode the name of the request parameter holding the filter value
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            // The mask cycles through seven values by index modulo 7, so characters seven
            // positions apart use the same mask.
            switch (index % 7) {
                case 0:
                    mask = 218;
                    break;
                case 1:
                    mask = 131;
                    break;
                case 2:
                    mask = 46;
                    break;
                case 3:
                    mask = 171;
                    break;
                case 4:
                    mask = 103;
                    break;
                case 5:
                    mask = 253;
                    break;
                default:
                    mask = 86;
                    break;
            }
            // Each character is XORed with 131 ^ mask, so the constant 131 and the per-position
            // mask together form the key.
            chars[index] = (char) (chars[index] ^ (131 ^ mask));
            index++;
        } while (index < chars.length);
        // Interning gives every instance the same canonical String when it looks the parameter up.
        parameterKey = new String(chars).intern();
    }

    public GoalReviewEditor(TransactionContext context, boolean readOnly) {
        super(context, readOnly);
        String tmp = context.getStringParameter(parameterKey);
        // A blank or missing parameter becomes null, so createGoal never stores an empty or
        // whitespace-only filter value.
        filterValue = Validate.isBlank(tmp) ? null : tmp;
    }

    @Override
    protected Goal loadGoal() {
        // Only the first entry of ids is used, so ids must hold at least one element when this is
        // called.
        return goalDao.findGoal(ids.get(0), getAssignmentId());
    }

    public GoalDao getGoalDao() {
        return goalDao;
    }

    protected GoalReviewPage createReview(Goal goal, List<String> creators, QueryUrl reportUrl,
                                          boolean padded, Course course) {
        // This form supplies creators and a report link but passes no activity logs or continuous
        // value.
        return createReview(goal, creators, null, null, reportUrl, padded, course);
    }

    protected GoalReviewPage createReview(Goal goal, List<ActivityRecord> logs, String continuous,
                                          boolean padded, Course course) {
        // The goal's own code becomes the sole creator and no report link is passed.
        return createReview(goal, Arrays.asList(goal.getCode()), logs, continuous, null, padded, course);
    }

    private GoalReviewPage createReview(Goal goal, List<String> creators,
                                        List<ActivityRecord> logs, String continuous, QueryUrl reportUrl,
                                        boolean padded, Course course) {
        ActivityHistory history = null;
        boolean canReorder = false;
        List<Goal> updatables = null;
        // With a goal, history and editability are loaded. Without one, the page instead lists
        // goal templates and canReorder stays false.
        if (goal != null) {
            history = loadHistory(goal);
            User user3 = User.findUser(getUser(), getContext(), goal.getCode());
            GroupResource groupResource = goalDao.findGroupResource(goal.getKey());
            canReorder = isEditable(goal, user3, groupResource);
        } else {
            updatables = loadTemplates();
        }
        Progress progress = new Progress(this.getContext());

        if (goal != null) {
            // Auto-tracked goals always show as 100 percent complete, whatever their stored
            // progress. Other goals keep an untouched Progress.
            if (goal.getTrackingMode() == TrackingMode.AUTO_TRACK) {
                progress.setPercentComplete(new Float(100.0F));
                progress.setStatus(ProgressStatus.COMPLETED);
            }
        }
        return new GoalReviewPage(PointsRule, padded, this.getGuide(), this.getLevel(), goal, logs,
                continuous, creators, this.getUnit(), history, progress, reportUrl, canReorder, course, updatables);
    }

    private List<Goal> loadTemplates() {
        List<Goal> sources = goalDao.getAll();
        // All goals are loaded first and then narrowed to GOAL_TEMPLATE entries that the session
        // user's access filter allows.
        return accessFilter.forUser(getSession().getUserProfile(), this.getContext())
                .filter(sources, AppraisalBase.getDefaultEntry(), ObjectType.GOAL_TEMPLATE);
    }

    @Override
    protected Goal createGoal(String code, String name) {
        boolean needsCheck = EntryStatus.isOpen();
        String progressText = (String) ThreadSession.progressTextHolder().get();

        Goal goal = new Goal(code,
                this.getCourseId(), this.getPeriodId(), name,
                this.getStatusCode(), this.getTypeCode(),
                this.getUnitId(), this.getLevelId(),
                progressText, null, progressText,
                null, dueDate, reviewer, this.elements, null, weight,
                target, rating, comment, notes, archived, false, null, false, null, null);

        // The stored goal with the same code and assignment decides which filter value the new
        // goal keeps.
        Goal remote = goalDao.findGoal(code, getAssignmentId());

        // Auto-tracked goals keep the stored filter value; others take the requested one
        if (remote == null || remote.getTrackingMode() != TrackingMode.AUTO_TRACK) {
            goal.setFilterValue(filterValue);
            // While EntryStatus reports open, the requested filter value is returned as is.
            // Otherwise execution falls through and the stored goal's value replaces it.
            if (needsCheck) {
                return goal;
            }
        }
        goal.setFilterValue(remote.getFilterValue());
        return goal;
    }

    @Override
    public GoalTracker getTracker() {
        return tracker;
    }

    @Override
    public GoalDao getDao() {
        return goalDao;
    }

    @Override
    public MenuPermission getPageType() {
        return MenuPermission.REVIEW_DEVELOPMENT_GOAL;
    }

    public String getFilterValue() { return filterValue; }

}
