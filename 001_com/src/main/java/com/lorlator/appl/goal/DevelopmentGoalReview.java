/*
 * Builds the review page for a development goal and decides which template name a goal carries.
 * The constructor creates the goal DAO and request helper and reads an optional template name from
 * the request. renderReview and renderReviewFor both feed buildReview. With a goal, buildReview
 * prepares an attribute reader and an assignment flag; with none, it loads the goal templates the
 * user may view. newGoal assembles a goal from the page's field values and takes its template name
 * either from the request or from the stored goal.
 */
package com.lorlator.appl.goal;

import com.lorlator.appl.Course;
import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.dao.appl.goal.GoalDao;
import com.lorlator.net.UrlBuilder;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Validate;
import com.lorlator.view.goal.GoalReviewView;

import java.util.Arrays;
import java.util.List;

/**
 * Ties the generic review base to development goals, and getPageType ties the page to the
 * REVIEW_DEVELOPMENT_GOAL access right.
 */
public class DevelopmentGoalReview extends ReviewPageBase<DevelopmentGoal, GoalDao, GoalRequestHelper>
{
   private static final String TEMPLATE_NAME_PARAMETER;
   private final String templateName;
   private final GoalDao goalDao;
   
   static {
      char[] chars = "".toCharArray();
      int length = chars.length;
      int index = 0;
      // the first character is always decoded, the rest while any remain
      do {
         int key;
         switch (index % 7) {
            case 0:
               key = 170;
               break;
            case 1:
               key = 74;
               break;
            case 2:
               key = 172;
               break;
            case 3:
               key = 94;
               break;
            case 4:
               key = 177;
               break;
            case 5:
               key = 50;
               break;
            default:
               key = 239;
               break;
         }
         // Each character is XORed with 113 combined with a key picked by its position, so the key
         // pattern repeats every seven characters.
         chars[index] = (char) (chars[index] ^ (113 ^ key));
         index++;
      } while (index < length);
      // The resulting interned text is the request parameter name the constructor reads the
      // template name from.
      TEMPLATE_NAME_PARAMETER = new String(chars).intern();
   }
   
   private final GoalRequestHelper helper;
   
   public DevelopmentGoalReview(final TransactionContext context,
                                final boolean         readOnly)
   {
      super(context, readOnly);
      // The DAO must exist before the helper, which receives it.
      goalDao = new GoalDao(this.getDbContext());
      helper = new GoalRequestHelper(goalDao, securityService, lookupService, false);
      final String parameter = context.getStringParameter(TEMPLATE_NAME_PARAMETER);
      // A blank parameter becomes null, so newGoal assigns null rather than an empty or whitespace
      // template name.
      templateName = Validate.isBlank(parameter)? null : parameter;
   }
   
   @Override
   protected DevelopmentGoal createGoal()
   {
      // Only the first entry of goalIds is looked up, in the current user's context.
      return goalDao.findGoal(goalIds.get(0), getUserContext());
   }
   
   public GoalDao getDao()
   {
      return (goalDao);
   }
   
   protected GoalReviewView renderReview(final DevelopmentGoal goal,
                                         final List<String>    userIds,
                                         final UrlBuilder      url,
                                         final boolean         editable,
                                         final Course     catalogItem)
   {
      // The caller's user ids and URL pass through, with no attribute pages or note.
      return (buildReview(goal, userIds, null, null, url, editable, catalogItem));
   }
   
   protected GoalReviewView renderReviewFor(final DevelopmentGoal     goal,
                                            final List<AttributePage> attributePages,
                                            final String              note,
                                            final boolean editable,
                                            final Course catalogItem)
   {
      // The owner is the only user id and no URL is passed; goal must be non-null because its
      // owner id is read before buildReview runs.
      return (buildReview(goal, Arrays.asList(new String[]{goal.getOwnerId()}), attributePages, note, null, editable, catalogItem));
   }
   
   private GoalReviewView buildReview(final DevelopmentGoal goal,
                                final List<String>    userIds,
                                final List<AttributePage> attributePages,
                                final String           note,
                                final UrlBuilder      url,
                                final boolean         editable,
                                final Course     catalogItem)
   {
      AttributeReader          attributeReader = null;
      boolean userAssignment = false;
      List<DevelopmentGoal> goalTemplates   = null;
      
      // Without a goal, the view gets the template list instead of an attribute reader and an
      // assignment flag.
      if (goal != null) {
         attributeReader = getAttributeReader(goal);
         // The check receives the current user's assignment to the goal's owner together with
         // every assignee stored for the goal.
         userAssignment =
            checkAssignment(goal, UserAssignment.find(this.getCurrentUser(), this.getDbContext(), goal.getOwnerId()), this.goalDao.findAssignees(goal.getId()));
      }
      else {
         goalTemplates = findGoalTemplates();
      }
      
      // Progress keeps the values its constructor sets unless the goal is auto-tracked.
      final GoalProgress progress = new GoalProgress(this.getDbContext());
      
      // Auto-tracked goals are always shown as 100 percent and COMPLETED, whatever progress has
      // been recorded.
      if (((goal != null) && (goal.getTrackingType() == CohortLimit.AUTO_TRACK))) {
         progress.setProgress(Float.valueOf(100.0F));
         progress.setStatus(GoalStatus.COMPLETED);
      }
      
      return (new GoalReviewView(pageContext, editable, getPageTitle(), getPageMessage(),
                                         goal, attributePages, note, userIds, getPageMode(), attributeReader, progress,
                                         url, userAssignment, catalogItem, goalTemplates));
   }
   
   private List<DevelopmentGoal> findGoalTemplates()
   {
      final List<DevelopmentGoal> templates      =
         goalDao.findTemplates();
      final SecurityOracle     securityOracle =
         securityService.getOracle(getRequest().getUser(), getDbContext());
      
      // Only templates for which the user holds the view permission on GOAL_TEMPLATE objects are
      // returned.
      return (securityOracle.filter(templates, GoalPermission.view(), ObjectType.GOAL_TEMPLATE));
   }
   
   @Override
   protected DevelopmentGoal newGoal(final String goalId,
                                            final String title)
   {
      final int[]          flags  = ControlFlags.get();
      // The current user is used as owner in two constructor positions.
      final String                             ownerId = (String) session.currentUserId().get();
      final DevelopmentGoal goal   = new DevelopmentGoal(
                                                     goalId, getGoalName(),  getGoalDescription(),
                                                     title, getPriority(), getCategoryId(),
                                                     getVisibility(), getWeight(),
                                                     ownerId,
                                                     null,
                                                     ownerId,
                                                     null,
                                                     devStartDate,
                                                     devEndDate,
                                                     expectedStartDate,
                                                     null,
                                                     expectedEndDate,
                                                     actualEndDate,
                                                     reviewDate,
                                                     parentGoal,
                                                     transactionId,
                                                     developmentProgress,
                                                     false,
                                                     null,
                                                     false,
                                                     null,
                                                     null);
      // The stored copy decides where the template name comes from; the new goal itself is built
      // only from page values.
      final DevelopmentGoal goalInDatabase = goalDao.findGoal(goalId, getUserContext());

      // A goal that is not yet stored, or is stored but not auto-tracked, gets the template name
      // from the request, and is returned as is when ControlFlags.get() yields null.
      if ((goalInDatabase == null) || (goalInDatabase.getTrackingType() != CohortLimit.AUTO_TRACK))
      {
          goal.setTemplateName(templateName);
          if (flags == null)
          {
              return goal;
          }
      }
      // An auto-tracked stored goal keeps its stored template name. When flags are present, this
      // line also replaces a name set just above with the stored goal's name.
      goal.setTemplateName(goalInDatabase.getTemplateName());
      
      return goal;
   }
   
   public String getTemplateName()
   {
      return templateName;
   }

    @Override
    public GoalRequestHelper getHelper() {
       return helper;
    }

    @Override
    public GoalDao getGoalDao() {
        return goalDao;
    }

    @Override
    public AccessRight getPageType() {
        return AccessRight.REVIEW_DEVELOPMENT_GOAL;
    }

}
