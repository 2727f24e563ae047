package com.lorlator.navigation;

import com.lorlator.appl.content.ContentOrganization;
import com.lorlator.appl.content.Navigable;
import com.lorlator.aicc.core.runtime.navigation.ActivityState;
import com.lorlator.aicc.core.runtime.navigation.NavigationRequest;
import com.lorlator.aicc.core.status.OutcomeStatus;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

/**
 * Evaluates the sequencing rules that control navigation between activities.
 */
public class NavigationRules {

  /** Marks a condition or combined result whose value is unknown. */
  private static final char UNKNOWN_MARK = 'U';

  /** Marks a combined result to which no condition has contributed yet. */
  private static final char DASH_MARK = '-';

  /** Marks a condition or combined result that is true. */
  private static final char YES_MARK = 'Y';

  /** Marks a condition or combined result that is false. */
  private static final char NO_MARK = 'N';

  /** The session. */
  private final ScoreRecord session;

  /**
   * Instantiates a new navigation rules.
   *
   * @param session the score record used to evaluate the rules
   */
  public NavigationRules(final ScoreRecord session) {
    super();
    this.session = session;
  }

  /**
   * Evaluates whether navigation to the given activity is allowed.
   *
   * @return the navigation result
   */
  public NavigationResult evaluateNavigation(
      final ContentOrganization organization,
      final String activityId,
      final String learnerId,
      final TraversalMode mode,
      final List<String> flowActivities,
      final List<String> choiceActivities,
      final boolean trackSkipped,
      final String referenceId,
      final String previousActivityId
  ) {
    // First, check the ancestors of this activity; if one of them is skipped or
    // not allowed, the same applies to this activity.
    NavigationResult status;
    final Navigable parent = organization.getDirectParentNode(activityId);
    final boolean flagged = ScoreRecord.getFlag() != 0;
    if (parent != organization) {
      status = evaluateNavigation(organization, parent.getNodeId(), learnerId, mode, flowActivities,
          choiceActivities, trackSkipped, referenceId, previousActivityId);
      if (status == NavigationResult.NOT_ALLOWED
          || status == NavigationResult.SKIPPED) {
        return status;
      }
    }

    // Get the pre-conditions for the identified activity.
    final SequencingControl seq = organization.getNode(activityId).getSequencing();

    // An activity at or before the previous activity in either list is allowed.
    if (previousActivityId != null) {
      if (flowActivities != null && !flowActivities.isEmpty() && flowActivities.indexOf(previousActivityId) > 0) {
        if (flowActivities.indexOf(activityId) <= flowActivities.indexOf(previousActivityId)) {
          return NavigationResult.ALLOWED;
        }
      }
      if (choiceActivities != null && !choiceActivities.isEmpty() && choiceActivities.indexOf(previousActivityId) > 0) {
        if (choiceActivities.indexOf(activityId) <= choiceActivities.indexOf(previousActivityId)) {
          return NavigationResult.ALLOWED;
        }
      }
    }

    // Check all pre-condition rules.
    final List<SequencingRule> rules = seq.getRules(ConfigFlags.PRE);
    for (SequencingRule rule : rules) {
      final boolean match = NavigationRules.matchesRules(this.session,
          rule.getConditions(),
          rule.getConditionCombination(), seq,
          activityId,
          learnerId, organization, flowActivities, false, choiceActivities, referenceId, previousActivityId, false);
      if (match) {
        final Object action = rule.getAction();
        if (RuleAction2.SKIP == action) {
          if (trackSkipped) {
            // Track the fact that the activity has been skipped
            this.session.markSkipped(learnerId, organization.getAllLeafNodeIds(activityId));
          }
          return NavigationResult.SKIPPED;
        } else if (RuleAction2.DISABLED == action) {
          return NavigationResult.NOT_ALLOWED;
        } else if (RuleAction2.HIDDEN_FROM_CHOICE == action) {
          if (mode == TraversalMode.CHOICE) {
            return NavigationResult.HIDDEN_FROM_CHOICE;
          } else {
            return NavigationResult.ALLOWED;
          }
        } else if (RuleAction2.STOP_FORWARD_TRAVERSAL == action) {
          return NavigationResult.STOP_FORWARD_TRAVERSAL;
        }
        break;
      }
      if (flagged) {
        break;
      }
    }

    // If there is a limit condition on the number of attempts, check it.
    final int limitCond = seq.getAttemptLimit();
    if (limitCond > 0) {
      boolean follows = false;
      if (previousActivityId == null) {
        final boolean active = choiceActivities == null || choiceActivities.contains(activityId);
        if (active) {
          follows = true;
        }
      } else if (flowActivities != null
          && flowActivities.indexOf(activityId) > flowActivities.indexOf(previousActivityId)
          || (choiceActivities != null
          && choiceActivities.indexOf(activityId) > choiceActivities.indexOf(previousActivityId))) {
        follows = true;
      }
      if (follows) {
        final int attempts = this.session.getAttemptCount(learnerId, activityId,
            organization.getNode(activityId).isLeaf());
        if (attempts >= limitCond) {
          return NavigationResult.NOT_ALLOWED;
        }
      }
    }
    return NavigationResult.ALLOWED;
  }

  /**
   * Resolves a navigation request against the exit and post-condition rules.
   *
   * @return the resolved request, or null to exit
   */
  public String resolveNavigationRequest(
      String request,
      final ContentOrganization organization,
      final ActivityState state,
      final String referenceId
  ) {
    final boolean pop = this.checkExitRules(organization, state, referenceId);
    return this.resolvePostRules(request, organization, state, pop, referenceId);
  }

  /**
   * Checks the exit rules of the current activity's parent and, if one matches,
   * moves the state to that parent.
   *
   * @return true, if an exit rule matched
   */
  private boolean checkExitRules(final ContentOrganization organization,
      final ActivityState state, final String referenceId) {
    final String learnerId = state.getLearnerId();
    final boolean flagged = ScoreRecord.getFlag() != 0;
    final String activityId = state.getActivityId();
    final Navigable node = activityId == null ? organization : organization.getDirectParentNode(activityId);
    final SequencingControl sequencing = node.getSequencing();
    final List<SequencingRule> rules = sequencing.getRules(ConfigFlags.EXIT);
    if (!rules.isEmpty()) {
      List<String> activeActivities = organization.getActiveActivities(activityId);
      for (SequencingRule rule : rules) {
        final boolean match = matchesRules(this.session,
            rule.getConditions(),
            rule.getConditionCombination(), sequencing,
            node.getNodeId(),
            learnerId, organization, activeActivities, false, null, referenceId, null, false);
        if (match) {
          state.setActivityId(node.getNodeId());
          return true;
        }
        if (flagged) {
          break;
        }
      }
    }
    return false;
  }

  /**
   * Applies the post-condition rules of the current activity to the request.
   *
   * @return the resolved request, or null to exit
   */
  private String resolvePostRules(
      String request,
      final ContentOrganization organization,
      final ActivityState state,
      final boolean exitRuleMatched,
      final String referenceId
  ) {
    final boolean isContent = ScoreRecord.getFlag() != 0;
    final String activityId = state.getActivityId();
    final String learnerId = state.getLearnerId();
    final SequencingControl sequencing = activityId == null ? organization.getSequencing()
        : organization.getNode(activityId).getSequencing();
    // First, check the post-conditions on the specified activity.
    final List<SequencingRule> rules = sequencing.getRules(ConfigFlags.POST);
    if (!rules.isEmpty()) {
      final List<String> activeLeaves = organization.getActiveActivities(activityId);
      for (SequencingRule rule : rules) {
        final boolean match = matchesRules(this.session,
            rule.getConditions(),
            rule.getConditionCombination(), sequencing, activityId,
            learnerId, organization, activeLeaves, false, null, referenceId, null, false);
        if (match) {
          final Object action = rule.getAction();
          if (Entity.EXIT_ALL == action) {
            request = null;
          } else if (Entity.PREVIOUS == action) {
            request = NavigationRequest.PREVIOUS.getCode();
          } else if (Entity.CONTINUE == action) {
            request = NavigationRequest.CONTINUE.getCode();
          } else if (Entity.RETRY == action) {
            request = NavigationRequest.RETRY.getCode();
          } else if (Entity.RETRY_ALL == action) {
            applyToLeafNodes(this.session, null, state.getLearnerId(), organization);
            request = NavigationRequest.RETRY_ALL.getCode();
          } else if (Entity.EXIT_PARENT == action) {
            state.setActivityId(organization.getDirectParentNode(state.getActivityId()).getNodeId());
            if (null == state.getActivityId()) {
              request = null;
            } else {
              // Continue from the parent with a next-sibling request.
              return this.resolveNavigationRequest(NavigationRequest.NEXT_SIBLING.getCode(),
                  organization, state, referenceId);
            }
          }
          break;
        }
        if (isContent) {
          break;
        }
      }
    }

    // Map NEXT and PREVIOUS navigation requests to their sibling counterparts.
    // This is done only if the logic initiating this method was after an Exit
    // Rule was satisfied.
    if (exitRuleMatched) {
      if (NavigationRequest.PREVIOUS.getCode().equals(request)) {
        request = NavigationRequest.PREVIOUS_SIBLING.getCode();
      } else if (NavigationRequest.CONTINUE.getCode().equals(request)) {
        request = NavigationRequest.NEXT_SIBLING.getCode();
      }
    }
    return request;
  }

  /**
   * Evaluates the rule conditions and combines their results.
   *
   * @param unknownResult the value returned when the combined result is unknown
   * @return true, if the conditions are met
   */
  public static boolean matchesRules(
      final ScoreRecord scoreRecord,
      final List<RuleCheck> conditions,
      final RuleCombinator combination,
      final SequencingControl sequencing,
      final String activityId,
      final String learnerId,
      final ContentOrganization organization,
      final List<String> flowActivities,
      final boolean unknownResult,
      final List<String> choiceActivities,
      final String referenceId,
      final String previousActivityId,
      final boolean rollupFlag
  ) {
    // The combined result stays DASH_MARK until a condition has been evaluated.
    int result = DASH_MARK;
    final boolean condTest = ScoreRecord.getFlag() != 0;
    final RollupEvaluator s = new RollupEvaluator(scoreRecord, organization);
    for (RuleCheck check : conditions) {
      // The value of this condition; UNKNOWN_MARK until it is decided.
      int value = UNKNOWN_MARK;
      final boolean negated = check.getOperator() == ConditionOperator2.NOT;
      switch (check.getCondition()) {
        case ALWAYS:
          value = YES_MARK;
          break;
        case SATISFIED: {
          boolean decided = !sequencing.isTracked();
          boolean satisfiedByMeasure = false;
          if (!decided) {
            for (ObjectiveRule objRule : sequencing.getObjectives()) {
              if (check.getReferencedObjective() != null && check.getReferencedObjective().equals(objRule.getObjectiveId())
                  || check.getReferencedObjective() == null && objRule.isPrimary()) {
                satisfiedByMeasure = objRule.isSatisfiedByMeasure();
                if (!sequencing.useCurrentAttemptInfo() && flowActivities.contains(activityId)) {
                  break;
                }
                if (objRule.getMinNormalizedMeasure() != null) {
                  final BigDecimal measure = s.getRollupMeasure(sequencing, activityId, learnerId, true,
                      check.getReferencedObjective(), true, false, referenceId, rollupFlag, false);
                  if (measure != null) {
                    value = measure.compareTo(objRule.getMinNormalizedMeasure()) >= 0 ? YES_MARK : NO_MARK;
                    decided = true;
                    break;
                  }
                }
              }
              if (condTest) {
                break;
              }
            }
          }
          if (!decided && !satisfiedByMeasure) {
            for (ObjectiveRule objRule : sequencing.getObjectives()) {
              if (check.getReferencedObjective() != null && check.getReferencedObjective().equals(objRule.getObjectiveId())
                  || check.getReferencedObjective() == null && objRule.isPrimary()) {
                final String objectiveStatus = s.getPassFailStatus(sequencing, activityId, learnerId,
                    check.getReferencedObjective(), false, referenceId, rollupFlag);
                decided = true;
                if (objectiveStatus != null) {
                  if (objectiveStatus.equals(decodeString(-19443, 12067))) {
                    continue;
                  }
                  if (objectiveStatus.equals(decodeString(-19441, 21924))) {
                    value = YES_MARK;
                    break;
                  }
                  if (!objectiveStatus.equals(decodeString(-19444, -2127))) {
                    break;
                  }
                  value = NO_MARK;
                  break;
                }
              }
              if (condTest) {
                break;
              }
            }
          }
          if (decided || satisfiedByMeasure) {
            break;
          }
          final String successStatus = s.getSuccessStatus(activityId, learnerId, negated, flowActivities, true,
              referenceId, previousActivityId, rollupFlag, false);
          if (successStatus != null) {
            if (successStatus.equals(decodeString(-19443, 12067))) {
              // The condition is left out of the combined result.
              continue;
            }
            if (successStatus.equals(OutcomeStatus.COMPLETED.toString())
                || successStatus.equals(OutcomeStatus.PASSED.toString())
                || successStatus.equals(decodeString(-19442, -1758))) {
              value = YES_MARK;
            } else {
              value = NO_MARK;
            }
          }
          break;
        }
        case ATTEMPTED:
          value = NO_MARK;
          if (previousActivityId != null
              && (flowActivities == null || flowActivities.indexOf(activityId) <= flowActivities.indexOf(previousActivityId))
              && (choiceActivities == null || choiceActivities.indexOf(activityId) <= choiceActivities.indexOf(previousActivityId))) {
            break;
          }
          value = scoreRecord.getAttemptCount(learnerId, activityId,
              organization.getNode(activityId).isLeaf()) > 0 ? YES_MARK : NO_MARK;
          break;
        case LIMIT_CONDITION: {
          if (sequencing.getAttemptLimit() <= 0) {
            break;
          }
          value = NO_MARK;
          boolean follows = false;
          if (previousActivityId == null) {
            final boolean active = choiceActivities == null || choiceActivities.contains(activityId);
            if (active) {
              follows = true;
            }
          } else if (flowActivities != null
              && flowActivities.indexOf(activityId) > flowActivities.indexOf(previousActivityId)
              || (choiceActivities != null
              && choiceActivities.indexOf(activityId) > choiceActivities.indexOf(previousActivityId))) {
            follows = true;
          }
          if (follows) {
            final int attempts = scoreRecord.getAttemptCount(learnerId, activityId,
                organization.getNode(activityId).isLeaf());
            value = attempts >= sequencing.getAttemptLimit() ? YES_MARK : NO_MARK;
          }
          break;
        }
        case OBJECTIVE_MEASURE_GREATER_THAN: {
          if (!sequencing.isTracked() || check.getMeasureThreshold() == null) {
            break;
          }
          final BigDecimal measure = s.getRollupMeasure(sequencing, activityId, learnerId, false,
              check.getReferencedObjective(), false, false, referenceId, rollupFlag, false);
          if (measure != null) {
            value = measure.compareTo(check.getMeasureThreshold()) > 0 ? YES_MARK : NO_MARK;
          }
          break;
        }
        case OBJECTIVE_MEASURE_LESS_THAN: {
          if (!sequencing.isTracked() || check.getMeasureThreshold() == null) {
            break;
          }
          final BigDecimal measure = s.getRollupMeasure(sequencing, activityId, learnerId, true,
              check.getReferencedObjective(), false, false, referenceId, rollupFlag, false);
          if (measure != null) {
            value = measure.compareTo(check.getMeasureThreshold()) < 0 ? YES_MARK : NO_MARK;
          }
          break;
        }
        case OBJECTIVE_MEASURE_KNOWN:
          if (!sequencing.isTracked()) {
            break;
          }
          value = s.getRollupMeasure(sequencing, activityId, learnerId, false, check.getReferencedObjective(),
              false, false, referenceId, rollupFlag, false) != null ? YES_MARK : NO_MARK;
          break;
        case ACTIVITY_PROGRESS_KNOWN:
          if (!sequencing.isTracked()) {
            break;
          }
          value = s.getCompletionStatus(activityId, learnerId, negated, flowActivities, false, referenceId,
              previousActivityId, rollupFlag, false) != null ? YES_MARK : NO_MARK;
          break;
        case OBJECTIVE_STATUS_KNOWN: {
          boolean decided = !sequencing.isTracked();
          if (!decided) {
            for (ObjectiveRule objRule : sequencing.getObjectives()) {
              if (check.getReferencedObjective() != null && check.getReferencedObjective().equals(objRule.getObjectiveId())
                  || check.getReferencedObjective() == null && objRule.isPrimary()) {
                final String objectiveStatus = s.getPassFailStatus(sequencing, activityId, learnerId,
                    check.getReferencedObjective(), false, referenceId, rollupFlag);
                if (objectiveStatus == null) {
                  value = NO_MARK;
                } else {
                  if (objectiveStatus.equals(decodeString(-19443, 12067))) {
                    continue;
                  }
                  if (objectiveStatus.equals(decodeString(-19441, 21924))
                      || objectiveStatus.equals(decodeString(-19444, -2127))) {
                    value = YES_MARK;
                  } else {
                    value = NO_MARK;
                  }
                }
                decided = true;
              }
              if (condTest) {
                break;
              }
            }
          }
          if (decided) {
            break;
          }
          final String successStatus = s.getSuccessStatus(activityId, learnerId, negated, flowActivities, false,
              referenceId, previousActivityId, rollupFlag, false);
          if (successStatus != null) {
            if (successStatus.equals(decodeString(-19443, 12067))) {
              // The condition is left out of the combined result.
              continue;
            }
            value = YES_MARK;
          } else {
            value = NO_MARK;
          }
          break;
        }
        case COMPLETED: {
          final String completionStatus = s.getCompletionStatus(activityId, learnerId, negated, flowActivities,
              true, referenceId, previousActivityId, rollupFlag, false);
          if (completionStatus == null) {
            break;
          }
          if (completionStatus.equals(decodeString(-19443, 12067))) {
            // The condition is left out of the combined result.
            continue;
          }
          if (completionStatus.equals(OutcomeStatus.COMPLETED.toString())
              || completionStatus.equals(OutcomeStatus.PASSED.toString())) {
            value = YES_MARK;
          } else {
            value = NO_MARK;
          }
          break;
        }
        case TIMED_OUT:
          value = NO_MARK;
          break;
        case OUTSIDE_AVAILABLE_TIME_RANGE:
          value = NO_MARK;
          break;
        default:
          value = NO_MARK;
          break;
      }
      if (negated) {
        if (value == YES_MARK) {
          value = NO_MARK;
        } else if (value == NO_MARK) {
          value = YES_MARK;
        }
      }
      // If ANY, then stop as soon as any condition is true.
      // If ALL, then stop as soon as any condition is false.
      if (value == NO_MARK) {
        if (combination == RuleCombinator.ALL) {
          result = NO_MARK;
          break;
        }
        if (result == DASH_MARK) {
          result = NO_MARK;
        }
      } else if (value == YES_MARK) {
        if (combination == RuleCombinator.ANY) {
          result = YES_MARK;
          break;
        }
        if (result == DASH_MARK) {
          result = YES_MARK;
        }
      } else {
        if (combination == RuleCombinator.ANY) {
          if (result == DASH_MARK || result == NO_MARK) {
            result = UNKNOWN_MARK;
          }
        } else {
          if (result == DASH_MARK || result == YES_MARK) {
            result = UNKNOWN_MARK;
          }
        }
      }
      if (condTest) {
        break;
      }
    }
    if (result == YES_MARK) {
      return true;
    }
    return result == UNKNOWN_MARK && unknownResult;
  }

  /**
   * Applies the reset to every leaf node below the given activity.
   */
  public static void applyToLeafNodes(final ScoreRecord scoreRecord,
      final String activityId, final String learnerId, final ContentOrganization organization) {
    final boolean isContent = ScoreRecord.getFlag() != 0;
    final Collection<String> leafIds = organization.getAllLeafNodeIds(activityId);
    for (String leafId : leafIds) {
      // Apply to leaf node.
      scoreRecord.reset(learnerId, leafId, true);
      if (isContent) {
        break;
      }
    }
  }

  private static final String[] decodedStrings;
  private static final String[] decodeCache;

  // Decodes the encoded string table when the class is loaded.
  static {
    String[] strings = new String[4];
    int stringsIndex = 0;
    String encodedString = "";
    int encodedLength = "".length();
    char keyLength = '\u0006';
    int offset = -1;
    outer:
    while (true) {
      int key = 107;
      offset++;
      String segment = encodedString.substring(offset, offset + keyLength);
      int mode = -1;
      while (true) {
        char[] segChars = segment.toCharArray();
        int segCharCount = segChars.length;
        int segCharIndex = 0;
        do {
          int mask;
          switch (segCharIndex % 7) {
            case 0:
              mask = 66;
              break;
            case 1:
              mask = 191;
              break;
            case 2:
              mask = 44;
              break;
            case 3:
              mask = 103;
              break;
            case 4:
              mask = 68;
              break;
            case 5:
              mask = 166;
              break;
            default:
              mask = 74;
              break;
          }
          segChars[segCharIndex] = (char) (segChars[segCharIndex] ^ (key ^ mask));
          segCharIndex++;
        } while (segCharIndex < segCharCount);
        String value = new String(segChars).intern();
        switch (mode) {
          case 0:
            strings[stringsIndex++] = value;
            if ((offset += keyLength) < encodedLength) {
              keyLength = encodedString.charAt(offset);
              break;
            }
            decodedStrings = strings;
            decodeCache = new String[4];
            break outer;
          default:
            strings[stringsIndex++] = value;
            if ((offset += keyLength) < encodedLength) {
              keyLength = encodedString.charAt(offset);
              continue outer;
            }
            encodedString = "";
            encodedLength = "".length();
            keyLength = '\t';
            offset = -1;
            break;
        }
        key = 47;
        offset++;
        segment = encodedString.substring(offset, offset + keyLength);
        mode = 0;
      }
    }
  }

  private static String decodeString(int key, int seedPair) {
    int i = (key ^ 0xffffb40c) & 0xffff;
    if (decodeCache[i] == null) {
      char[] chars = decodedStrings[i].toCharArray();
      int seed;
      switch (chars[0] & 255) {
      case 0:
        seed = 172;
        break;
      case 1:
        seed = 96;
        break;
      case 2:
        seed = 248;
        break;
      case 3:
        seed = 151;
        break;
      case 4:
        seed = 97;
        break;
      case 5:
        seed = 165;
        break;
      case 6:
        seed = 128;
        break;
      case 7:
        seed = 64;
        break;
      case 8:
        seed = 19;
        break;
      case 9:
        seed = 39;
        break;
      case 10:
        seed = 215;
        break;
      case 11:
        seed = 30;
        break;
      case 12:
        seed = 198;
        break;
      case 13:
        seed = 251;
        break;
      case 14:
        seed = 65;
        break;
      case 15:
        seed = 79;
        break;
      case 16:
        seed = 127;
        break;
      case 17:
        seed = 122;
        break;
      case 18:
        seed = 4;
        break;
      case 19:
        seed = 46;
        break;
      case 20:
        seed = 114;
        break;
      case 21:
        seed = 41;
        break;
      case 22:
        seed = 191;
        break;
      case 23:
        seed = 206;
        break;
      case 24:
        seed = 118;
        break;
      case 25:
        seed = 196;
        break;
      case 26:
        seed = 197;
        break;
      case 27:
        seed = 110;
        break;
      case 28:
        seed = 119;
        break;
      case 29:
        seed = 56;
        break;
      case 30:
        seed = 28;
        break;
      case 31:
        seed = 183;
        break;
      case 32:
        seed = 169;
        break;
      case 33:
        seed = 37;
        break;
      case 34:
        seed = 109;
        break;
      case 35:
        seed = 218;
        break;
      case 36:
        seed = 236;
        break;
      case 37:
        seed = 252;
        break;
      case 38:
        seed = 86;
        break;
      case 39:
        seed = 23;
        break;
      case 40:
        seed = 225;
        break;
      case 41:
        seed = 51;
        break;
      case 42:
        seed = 161;
        break;
      case 43:
        seed = 72;
        break;
      case 44:
        seed = 145;
        break;
      case 45:
        seed = 254;
        break;
      case 46:
        seed = 195;
        break;
      case 47:
        seed = 205;
        break;
      case 48:
        seed = 207;
        break;
      case 49:
        seed = 136;
        break;
      case 50:
        seed = 45;
        break;
      case 51:
        seed = 142;
        break;
      case 52:
        seed = 246;
        break;
      case 53:
        seed = 131;
        break;
      case 54:
        seed = 5;
        break;
      case 55:
        seed = 91;
        break;
      case 56:
        seed = 141;
        break;
      case 57:
        seed = 203;
        break;
      case 58:
        seed = 61;
        break;
      case 59:
        seed = 147;
        break;
      case 60:
        seed = 162;
        break;
      case 61:
        seed = 29;
        break;
      case 62:
        seed = 101;
        break;
      case 63:
        seed = 44;
        break;
      case 64:
        seed = 156;
        break;
      case 65:
        seed = 178;
        break;
      case 66:
        seed = 68;
        break;
      case 67:
        seed = 208;
        break;
      case 68:
        seed = 112;
        break;
      case 69:
        seed = 27;
        break;
      case 70:
        seed = 116;
        break;
      case 71:
        seed = 62;
        break;
      case 72:
        seed = 168;
        break;
      case 73:
        seed = 219;
        break;
      case 74:
        seed = 182;
        break;
      case 75:
        seed = 210;
        break;
      case 76:
        seed = 221;
        break;
      case 77:
        seed = 67;
        break;
      case 78:
        seed = 102;
        break;
      case 79:
        seed = 52;
        break;
      case 80:
        seed = 43;
        break;
      case 81:
        seed = 83;
        break;
      case 82:
        seed = 242;
        break;
      case 83:
        seed = 70;
        break;
      case 84:
        seed = 222;
        break;
      case 85:
        seed = 111;
        break;
      case 86:
        seed = 231;
        break;
      case 87:
        seed = 228;
        break;
      case 88:
        seed = 199;
        break;
      case 89:
        seed = 158;
        break;
      case 90:
        seed = 160;
        break;
      case 91:
        seed = 74;
        break;
      case 92:
        seed = 18;
        break;
      case 93:
        seed = 239;
        break;
      case 94:
        seed = 12;
        break;
      case 95:
        seed = 104;
        break;
      case 96:
        seed = 244;
        break;
      case 97:
        seed = 20;
        break;
      case 98:
        seed = 135;
        break;
      case 99:
        seed = 106;
        break;
      case 100:
        seed = 113;
        break;
      case 101:
        seed = 55;
        break;
      case 102:
        seed = 185;
        break;
      case 103:
        seed = 13;
        break;
      case 104:
        seed = 214;
        break;
      case 105:
        seed = 42;
        break;
      case 106:
        seed = 144;
        break;
      case 107:
        seed = 129;
        break;
      case 108:
        seed = 54;
        break;
      case 109:
        seed = 98;
        break;
      case 110:
        seed = 211;
        break;
      case 111:
        seed = 60;
        break;
      case 112:
        seed = 152;
        break;
      case 113:
        seed = 63;
        break;
      case 114:
        seed = 154;
        break;
      case 115:
        seed = 130;
        break;
      case 116:
        seed = 38;
        break;
      case 117:
        seed = 26;
        break;
      case 118:
        seed = 190;
        break;
      case 119:
        seed = 233;
        break;
      case 120:
        seed = 189;
        break;
      case 121:
        seed = 237;
        break;
      case 122:
        seed = 50;
        break;
      case 123:
        seed = 105;
        break;
      case 124:
        seed = 186;
        break;
      case 125:
        seed = 187;
        break;
      case 126:
        seed = 6;
        break;
      case 127:
        seed = 47;
        break;
      case 128:
        seed = 92;
        break;
      case 129:
        seed = 95;
        break;
      case 130:
        seed = 15;
        break;
      case 131:
        seed = 220;
        break;
      case 132:
        seed = 58;
        break;
      case 133:
        seed = 216;
        break;
      case 134:
        seed = 143;
        break;
      case 135:
        seed = 103;
        break;
      case 136:
        seed = 100;
        break;
      case 137:
        seed = 175;
        break;
      case 138:
        seed = 250;
        break;
      case 139:
        seed = 89;
        break;
      case 140:
        seed = 14;
        break;
      case 141:
        seed = 57;
        break;
      case 142:
        seed = 117;
        break;
      case 143:
        seed = 31;
        break;
      case 144:
        seed = 71;
        break;
      case 145:
        seed = 24;
        break;
      case 146:
        seed = 21;
        break;
      case 147:
        seed = 134;
        break;
      case 148:
        seed = 230;
        break;
      case 149:
        seed = 150;
        break;
      case 150:
        seed = 75;
        break;
      case 151:
        seed = 121;
        break;
      case 152:
        seed = 193;
        break;
      case 153:
        seed = 241;
        break;
      case 154:
        seed = 217;
        break;
      case 155:
        seed = 249;
        break;
      case 156:
        seed = 17;
        break;
      case 157:
        seed = 120;
        break;
      case 158:
        seed = 3;
        break;
      case 159:
        seed = 48;
        break;
      case 160:
        seed = 40;
        break;
      case 161:
        seed = 179;
        break;
      case 162:
        seed = 82;
        break;
      case 163:
        seed = 153;
        break;
      case 164:
        seed = 176;
        break;
      case 165:
        seed = 78;
        break;
      case 166:
        seed = 36;
        break;
      case 167:
        seed = 16;
        break;
      case 168:
        seed = 234;
        break;
      case 169:
        seed = 35;
        break;
      case 170:
        seed = 9;
        break;
      case 171:
        seed = 240;
        break;
      case 172:
        seed = 76;
        break;
      case 173:
        seed = 247;
        break;
      case 174:
        seed = 108;
        break;
      case 175:
        seed = 87;
        break;
      case 176:
        seed = 93;
        break;
      case 177:
        seed = 25;
        break;
      case 178:
        seed = 180;
        break;
      case 179:
        seed = 194;
        break;
      case 180:
        seed = 123;
        break;
      case 181:
        seed = 212;
        break;
      case 182:
        seed = 174;
        break;
      case 183:
        seed = 157;
        break;
      case 184:
        seed = 80;
        break;
      case 185:
        seed = 94;
        break;
      case 186:
        seed = 88;
        break;
      case 187:
        seed = 146;
        break;
      case 188:
        seed = 8;
        break;
      case 189:
        seed = 84;
        break;
      case 190:
        seed = 73;
        break;
      case 191:
        seed = 107;
        break;
      case 192:
        seed = 227;
        break;
      case 193:
        seed = 10;
        break;
      case 194:
        seed = 201;
        break;
      case 195:
        seed = 223;
        break;
      case 196:
        seed = 255;
        break;
      case 197:
        seed = 229;
        break;
      case 198:
        seed = 155;
        break;
      case 199:
        seed = 85;
        break;
      case 200:
        seed = 209;
        break;
      case 201:
        seed = 159;
        break;
      case 202:
        seed = 177;
        break;
      case 203:
        seed = 245;
        break;
      case 204:
        seed = 243;
        break;
      case 205:
        seed = 11;
        break;
      case 206:
        seed = 0;
        break;
      case 207:
        seed = 66;
        break;
      case 208:
        seed = 132;
        break;
      case 209:
        seed = 59;
        break;
      case 210:
        seed = 200;
        break;
      case 211:
        seed = 126;
        break;
      case 212:
        seed = 81;
        break;
      case 213:
        seed = 69;
        break;
      case 214:
        seed = 133;
        break;
      case 215:
        seed = 49;
        break;
      case 216:
        seed = 164;
        break;
      case 217:
        seed = 137;
        break;
      case 218:
        seed = 33;
        break;
      case 219:
        seed = 148;
        break;
      case 220:
        seed = 204;
        break;
      case 221:
        seed = 77;
        break;
      case 222:
        seed = 32;
        break;
      case 223:
        seed = 53;
        break;
      case 224:
        seed = 124;
        break;
      case 225:
        seed = 173;
        break;
      case 226:
        seed = 238;
        break;
      case 227:
        seed = 166;
        break;
      case 228:
        seed = 140;
        break;
      case 229:
        seed = 213;
        break;
      case 230:
        seed = 224;
        break;
      case 231:
        seed = 1;
        break;
      case 232:
        seed = 184;
        break;
      case 233:
        seed = 99;
        break;
      case 234:
        seed = 115;
        break;
      case 235:
        seed = 192;
        break;
      case 236:
        seed = 226;
        break;
      case 237:
        seed = 232;
        break;
      case 238:
        seed = 171;
        break;
      case 239:
        seed = 139;
        break;
      case 240:
        seed = 138;
        break;
      case 241:
        seed = 90;
        break;
      case 242:
        seed = 188;
        break;
      case 243:
        seed = 167;
        break;
      case 244:
        seed = 235;
        break;
      case 245:
        seed = 202;
        break;
      case 246:
        seed = 170;
        break;
      case 247:
        seed = 163;
        break;
      case 248:
        seed = 2;
        break;
      case 249:
        seed = 149;
        break;
      case 250:
        seed = 125;
        break;
      case 251:
        seed = 253;
        break;
      case 252:
        seed = 22;
        break;
      case 253:
        seed = 34;
        break;
      case 254:
        seed = 7;
        break;
      default:
        seed = 181;
      }

      int evenMask;
      if ((evenMask = (seedPair & 255) - seed) < 0) {
        evenMask += 256;
      }

      int oddMask;
      if ((oddMask = ((seedPair & '\uffff') >>> 8) - seed) < 0) {
        oddMask += 256;
      }

      for (int index = 0; index < chars.length; ++index) {
        if (index % 2 == 0) {
          chars[index] = (char) (chars[index] ^ evenMask);
          evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[index]) & 255;
        } else {
          chars[index] = (char) (chars[index] ^ oddMask);
          oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[index]) & 255;
        }
      }

      decodeCache[i] = (new String(chars)).intern();
    }

    return decodeCache[i];
  }
}
