/*
 * Handles development goals inside a review. The constructor sets up a GoalDao on the current
 * database, a reminder notifier built on that same DAO, and an optional template name taken from a
 * request parameter whose key is built in the static block. Both view builders pass through
 * createView, which loads notes and an editability flag when a goal is given, or a view-filtered
 * list of goal templates when none is. createGoal builds a DevelopmentTask from inherited form
 * values and takes its template name either from the request or from the stored goal with the same
 * GUID. The base class reaches the DAO, notifier and permission through the overridden getters.
 */
package com.lorlator.appl.goal;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.user.User;
import com.lorlator.dao.appl.goal.GoalDao;
import com.lorlator.net.UrlBuilder;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Validate;
import com.lorlator.view.goal.GoalReviewView;

import java.util.Arrays;
import java.util.List;

/**
 * Manages goals during a review
 */
@SuppressWarnings("unchecked")
public class GoalReviewController extends FacilityEntry<DevelopmentTask, GoalDao, GoalReminderNotifier> {
    /**
     * Request parameter key for the template name; assigned once by the static block and read in
     * the constructor.
     */
    private static final String TEMPLATE_NAME_PARAM;

    // Decodes the parameter key at class load time
    static {
        char[] source = "".toCharArray();
        int length = source.length;
        int index = 0;
        int limit = length;
        char[] chars = source;
        // The seed stays nonzero, so the inner loop handles exactly one character per pass before
        // control returns to the bounds check.
        int seed = 178;
        int state;
        if (length <= 1) {
            state = 0;
        } else {
            state = 1;
        }
        while (true) {
            if (state == 0) {
                int currentSeed = seed;
                char[] currentChars = chars;
                int position = index;
                while (true) {
                    char[] target = currentChars;
                    int targetPosition = position;
                    int targetSeed = currentSeed;
                    char original = currentChars[position];
                    int key;
                    // The key repeats with period seven by index, so position 9 uses case 2
                    // because 9 % 7 = 2.
                    switch (index % 7) {
                        case 0:
                            key = 140;
                            break;
                        case 1:
                            key = 85;
                            break;
                        case 2:
                            key = 210;
                            break;
                        case 3:
                            key = 244;
                            break;
                        case 4:
                            key = 99;
                            break;
                        case 5:
                            key = 41;
                            break;
                        default:
                            key = 167;
                            break;
                    }
                    // Each character is overwritten in place by XOR with seed ^ key; at index 0
                    // the mask is 178 ^ 140 = 62.
                    target[targetPosition] = (char) (original ^ (targetSeed ^ key));
                    index++;
                    if (seed != 0) {
                        break;
                    }
                    currentSeed = seed;
                    currentChars = chars;
                    position = seed;
                }
                state = 1;
                continue;
            }
            int remaining = limit;
            char[] remainingChars = chars;
            int remainingSeed = seed;
            limit = remaining;
            // Once every position has been transformed, the array becomes the interned key and the
            // loop ends; otherwise state 0 sends control back to transform the next character.
            if (remaining <= index) {
                String decoded = new String(chars).intern();
                int decodedLimit = limit;
                TEMPLATE_NAME_PARAM = decoded;
                break;
            }
            state = 0;
        }
    }
    
    private final GoalDao goalDao;
    private final GoalReminderNotifier goalAccess;
    private final String templateName;

    public GoalReviewController(TransactionContext arg, boolean h) {
        super(arg, h);
        goalDao = new GoalDao(getDatabase());
        // The notifier shares this controller's DAO instance, so both work against the same
        // database.
        goalAccess = new GoalReminderNotifier(goalDao, accessManager, notificationService, false);

        String str = arg.getStringParameter(TEMPLATE_NAME_PARAM);
        // A blank value becomes null, so templateName is either null or non-blank.
        if (Validate.isBlank(str)) {
            this.templateName = null;
        } else {
            this.templateName = str; 
        }
    }

	@Override
	protected DevelopmentTask findGoal() {
		// Only the first GUID in the inherited list is used, and the list must be non-empty.
		return goalDao.findByGuid(guids.get(0), getLoadOptions());
	}
    
    public GoalDao getGoalDao() {
		return goalDao;
	}

    protected GoalReviewView buildReviewView(DevelopmentTask goal, List<String> c, UrlBuilder u, boolean eac, Enrollment profile) {
    	// Review views carry no task list or status, but they do pass the URL builder through.
    	return createView(goal, c, null, null, u, eac, profile);
    }
    
	protected GoalReviewView buildTemplateView(DevelopmentTask template, List<GoalTask> tasks, String status, boolean eac, Enrollment profile) {
		// Template views use the template owner's GUID as the only entry of c and pass no URL
		// builder.
		return createView(template, Arrays.asList(template.getOwnerGuid()), tasks, status, null, eac, profile);
	}
	
    private GoalReviewView createView(DevelopmentTask goal, List<String> c, List<GoalTask> tasks, String status, UrlBuilder u, boolean eac, Enrollment profile) {
        GoalNotes notes = null;
        List<DevelopmentTask> goalTemplates = null;
        boolean goalEditable = false;
        // With a goal, notes and editability are worked out from the goal, its owner and its
        // assignment, and goalTemplates stays null. Without a goal, only the template list is
        // loaded and goalEditable stays false.
        if (goal != null) {
            notes = loadNotes(goal);
            goalEditable = isEditable(goal, User.findByGuid(getSessionUser(), getDatabase(), goal.getOwnerGuid()), goalDao.findAssignment(goal.getId()));
        } else {
            goalTemplates = loadTemplateGoals();
        }
        GoalProgress density = new GoalProgress(getDatabase());
        // Auto-tracked goals always show as 100 percent complete with COMPLETED status.
        if (goal != null && goal.getSource() == GoalSource.AUTO_TRACK) {
        	density.setPercentComplete(new Float(100));
        	density.setStatus(GoalStatus.COMPLETED);
        }
		return new GoalReviewView(context, eac, getTitle(), getSubtitle(), goal, tasks, status, c, getReviewGuid(), notes, density, u, goalEditable, profile, goalTemplates);
	}
	
	private List<DevelopmentTask> loadTemplateGoals() {
		List queries = goalDao.findTemplates();
		// Templates are narrowed to those the session user may view as GOAL_TEMPLATE objects.
		return accessManager.forUser(getSession().getUserId(), getDatabase()).filter(queries, GoalAction.view(), ObjectType.GOAL_TEMPLATE);
	}

    @Override
    protected DevelopmentTask createGoal(String guid, String goalGuid) {

                String tagGuid = GoalTags.currentTagGuid();

                String ownerOid = user.getOid().get();
                DevelopmentTask dev = new DevelopmentTask(guid, getGoalName(), getDescription(), goalGuid, Integer.valueOf(getWeight()), getStartDate(), getDueDate(), getCategory(), ownerOid, null, ownerOid, null, weighting, rating, comments,
                                                           null, visible, mandatory, classification, 
                                                          competency, measure, reminderDays, false, null, false, null, null);
                
                // A stored goal with the same GUID decides where the template name comes from.
                DevelopmentTask tmp = goalDao.findByGuid(guid, getLoadOptions());
                // New or non-auto-tracked goals first get the request's template name, and the
                // task is returned at once when a current tag GUID exists.
                if (tmp == null || tmp.getSource() != GoalSource.AUTO_TRACK) {
                	dev.setTemplateName(templateName);
                	if (tagGuid != null) {
                		return dev;
                	}
                }
                // This line is reached for auto-tracked goals, or when there is no current tag
                // GUID. The stored goal's template name then replaces any value taken from the
                // request.
                dev.setTemplateName(tmp.getTemplateName());
                return dev;
        }

	@Override
	public GoalReminderNotifier getNotifier() {
		return goalAccess;
	}

	@Override
	public GoalDao getDao() {
		return goalDao;
	}
	
	@Override
	public Permission getPermission() {
		return Permission.REVIEW_DEVELOPMENT_GOAL;
	}
	
	public String getTemplateName() {
		return templateName;
	}
}
