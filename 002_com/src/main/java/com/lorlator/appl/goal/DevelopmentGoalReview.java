/*
 * Builds review views for development goals and creates goal objects from the review's form
 * values. The constructor reads a default label from a request parameter. createGoal applies that
 * label unless the stored goal with the same id is auto-tracked, in which case the stored label is
 * kept. The buildReview overloads all end in one private method, which prepares either the goal's
 * track and first-review flag or, when there is no goal, the course's goal templates. The review
 * is backed by a single GoalDao, which the handler and the getters share.
 */
package com.lorlator.appl.goal;

import com.lorlator.appl.Course;
import com.lorlator.appl.permission.Permission;
import com.lorlator.appl.user.UserUtils;
import com.lorlator.dao.appl.goal.GoalDao;
import com.lorlator.net.NavigationManager;
import com.lorlator.task.ScheduledTaskType;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Validate;
import com.lorlator.view.review.DaoReview;

import java.util.Arrays;
import java.util.List;

public class DevelopmentGoalReview
    extends GoalReviewBase<Goal, GoalDao, DevelopmentGoalHandler>
{
    /**
     * Field initializers run after the superclass constructor, so getContext() already has the
     * context passed to super.
     */
    private final GoalDao goalDao = new GoalDao(getContext());
    /**
     * Declared after goalDao so that the DAO is already assigned when the handler receives it; the
     * handler and this review work on the same DAO instance.
     */
    private final DevelopmentGoalHandler goalHandler =
        new DevelopmentGoalHandler(goalDao, goalTemplateSource, courseTasks, false);
    
    /**
     * Holds null, never a blank string, when the request gives no usable label.
     */
    private final String defaultLabel;
    
    private static final String DEFAULT_LABEL_PARAMETER;
    
    // the parameter name is kept encoded and decoded once on class load
    static
    {
        char[] chars = "".toCharArray();
        int index = 0;
        do
        {
            int key;
            switch (index % 7)
            {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 174;
                    break;
                case 2:
                    key = 195;
                    break;
                case 3:
                    key = 216;
                    break;
                case 4:
                    key = 57;
                    break;
                case 5:
                    key = 202;
                    break;
                default:
                    key = 248;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (55 ^ key));
            index++;
        }
        while (index < chars.length);
        DEFAULT_LABEL_PARAMETER = new String(chars).intern();
    }
    
    public DevelopmentGoalReview(TransactionContext context, boolean readOnly)
    {
        super(context, readOnly);
        String label = context.getStringParameter(
            DEFAULT_LABEL_PARAMETER);
        // A blank parameter is stored as null, so createGoal then assigns a null label rather than
        // an empty one.
        defaultLabel = (Validate.isBlank(label) ? null : label);
    }
    
    @Override
    protected Goal findGoal()
    {
        // Only the first selected id is looked up, so at least one id must be selected before this
        // is called.
        return goalDao.findById(selectedIds.get(0), getPeriod());
    }
    
    public GoalDao getDevelopmentGoalDao()
    {
        return goalDao;
    }
    
    protected DaoReview buildReview(Goal goal, List<String> errors, NavigationManager nm,
        boolean readOnly, Course course)
    {
        // Passes null for cause and message but keeps the navigation manager.
        return buildReview(goal, errors, null, null, nm, readOnly, course);
    }
    
    protected DaoReview buildReview(Goal goal, List<GoalTask> cause, String message, boolean readOnly,
        Course course)
    {
        // The goal's name becomes the only error entry; Arrays.asList returns a fixed-size list,
        // so later code cannot add to it. The navigation manager is passed as null here.
        List<String> errors = Arrays.asList(goal.getName());
        return buildReview(goal, errors, cause, message, null, readOnly, course);
    }
    
    private DaoReview buildReview(Goal goal, List<String> errors, List<GoalTask> cause,
        String message, NavigationManager nm, boolean readOnly, Course course)
    {
        GoalTrack track = null;
        boolean isFirstReview = false;
        List<Goal> goalTemplates = null;
        // With a goal, the track and first-review flag are computed; without one, the template
        // list is loaded instead, so exactly one of track or goalTemplates is non-null.
        if (goal != null)
        {
            track = getGoalTrack(goal);
            isFirstReview = isFirstReview(goal,
                UserUtils.getActiveName(getUser(), getContext(), goal.getName()),
                goalDao.findReviews(goal.getId()));
        }
        else
        {
            goalTemplates = findGoalTemplates();
        }
        
        ReviewOptions options = new ReviewOptions(getContext());
        // Auto-tracked goals open with their options preset to 100 percent and COMPLETED.
        if ((goal != null) && (goal.getTaskSource() == TaskSource.AUTO_TRACK))
        {
            options.setPercentage(new Float(100f));
            options.setStatus(TaskStatus.COMPLETED);
        }
        
        return new DaoReview(config, readOnly, getViewUser(),
            getViewCourse(), goal, cause, message,
            errors, getSelectedIds(), track, options, nm, isFirstReview, course, goalTemplates);
    }
    
    private List<Goal> findGoalTemplates()
    {
        // Every goal is loaded and then narrowed to the current course's templates, matched by the
        // template key and the GOAL_TEMPLATE task type.
        List<Goal> goals = goalDao.findAll();
        return goalTemplateSource
            .forCourse(getCourse().getId(), getContext()).filter(goals, GoalItem.getTemplateKey(),
                ScheduledTaskType.GOAL_TEMPLATE);
    }
    
    @Override
    protected Goal createGoal(String id, String name)
    {
        // The session user name is passed in two positions of the constructor below.
        String user = (String) sessionHolder.getUserName().get();
        Goal goal = new Goal(id, getName(), getOwner(), name,
            getPriority(), getStartDate(), getEndDate(), getDueDate(),
            user, null, user, null, startDateHint, endDateHint,
            ownerHint, null, statusHint, labelHint, remindHint,
            noteHint, tagHint, flagHint, false, null, false, null, null);
        
        int[] guard = IterationGuard.current();
        
        Goal oldGoal = goalDao.findById(id, getPeriod());
        // An existing auto-tracked goal keeps its stored label, so editing it does not replace the
        // label with the default.
        if ((oldGoal != null) && (oldGoal.getTaskSource() == TaskSource.AUTO_TRACK))
        {
            goal.setLabel(oldGoal.getLabel());
        }
        else
        {
            goal.setLabel(defaultLabel);
            // with a guard present the previous goal's label is applied as well
            if (guard != null)
            {
                goal.setLabel(oldGoal.getLabel());
            }
        }
        
        return goal;
    }
    
    @Override
    public DevelopmentGoalHandler getHandler()
    {
        return goalHandler;
    }
    
    @Override
    public GoalDao getGoalDao()
    {
        return goalDao;
    }
    
    @Override
    public Permission getPermission()
    {
        // Every instance requires the same fixed permission, whatever goal is being reviewed.
        return Permission.REVIEW_DEVELOPMENT_GOAL;
    }
    
    public String getDefaultLabel()
    {
        return defaultLabel;
    }
}
