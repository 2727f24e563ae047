package com.lorlator.sequencing.rollup;

import com.lorlator.aicc.runtime.navigation.model.NavigationRequest;
import com.lorlator.aicc.runtime.navigation.model.NavigationState;
import com.lorlator.aicc.runtime.status.LessonStatus;
import com.lorlator.appl.content.ContentOrganization;
import com.lorlator.appl.content.Navigable;

import java.math.BigDecimal;
import java.util.List;

public class CourseUserFinder {

	private static final char DASH = '-';
	private static final char YES_FLAG = 'Y';
	private static final char NO_FLAG = 'N';
	private static final char UNKNOWN_FLAG = 'U';
	
	private final ActivityTracker tracker;

	private static final String[] ENCRYPTED_STRINGS;
	private static final String[] DECRYPTED_STRINGS;

	// Unpacks the encrypted string table; the entries are decrypted on first use
	static {
		String[] strings = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0006';
		int position = -1;
		int seed = 13;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0: mask = 145; break;
				case 1: mask = 46; break;
				case 2: mask = 169; break;
				case 3: mask = 195; break;
				case 4: mask = 247; break;
				case 5: mask = 151; break;
				default: mask = 69; break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0006';
			position = -1;
			seed = 134;
			lastPart = true;
		}
		ENCRYPTED_STRINGS = strings;
		DECRYPTED_STRINGS = new String[4];
	}
	
	public CourseUserFinder(ActivityTracker tracker) {
		this.tracker = tracker;
	}
	
	public NavigationResult checkNavigationAllowed(ContentOrganization course, String nodeId,
			String learnerId, NavigationMode mode,
			List<String> nodeIdFilter, List<String> skippedItemIds, boolean trackSkippedItems,
			String choiceNodeId, String currentActivityId) {

		//Check parents
		Navigable parent = course.getDirectParentNode(nodeId);
		boolean failOnFirstFailedRuleSet = !ActivityTracker.evaluatesAllRules();
		
		if (parent != course) {
			NavigationResult parentResult = checkNavigationAllowed(course, parent.getNodeId(), learnerId, mode, 
					nodeIdFilter, skippedItemIds, trackSkippedItems, 
					choiceNodeId, currentActivityId);
			if (parentResult == NavigationResult.NOT_ALLOWED) {
				return NavigationResult.NOT_ALLOWED;
			}
			if (parentResult == NavigationResult.SKIPPED) {
				return NavigationResult.SKIPPED;
			}
		}

		Navigable node = course.getNode(nodeId);

		SequencingControls sequencingControls = node.getSequencing();
		
		//Nodes at or before the current activity are allowed
		if (currentActivityId != null) {
			if (nodeIdFilter != null && !nodeIdFilter.isEmpty()) {
				if (nodeIdFilter.indexOf(currentActivityId) > 0) {
					if (nodeIdFilter.indexOf(nodeId) <= nodeIdFilter.indexOf(currentActivityId)) {
						return NavigationResult.ALLOWED;
					}
				}
			}
			if (skippedItemIds != null && !skippedItemIds.isEmpty()) {
				int index = skippedItemIds.indexOf(currentActivityId);
				if (index > 0 && skippedItemIds.indexOf(nodeId) <= index) {
					return NavigationResult.ALLOWED;
				}
			}
		}
		
		//Check Pre-Conditions
		List<SequencingRule> rules = sequencingControls.getRules(RuleType.PRE);
		if (!rules.isEmpty()) {					
			for (SequencingRule rule : rules) {
				boolean pass = evaluateRuleConditions(tracker, rule.getConditions(), rule.getCombination(), 
						sequencingControls, nodeId, learnerId, 
						course, nodeIdFilter,
						false, skippedItemIds, choiceNodeId, currentActivityId,
						false);
				if (pass) {
					if (RuleAction.SKIP == rule.getAction()) {
						if (trackSkippedItems) {
							tracker.clearAttempts(learnerId, course.getAllLeafNodeIds(nodeId));
						}
						return NavigationResult.SKIPPED;
					}
					if (RuleAction.DISABLED == rule.getAction()) {
						return NavigationResult.NOT_ALLOWED;
					}
					if (RuleAction.HIDDEN_FROM_CHOICE == rule.getAction()) {
						return mode == NavigationMode.CHOICE ? NavigationResult.HIDDEN_FROM_CHOICE : NavigationResult.ALLOWED;
					}
					if (RuleAction.STOP_FORWARD_TRAVERSAL == rule.getAction()) {
						return NavigationResult.STOP_FORWARD_TRAVERSAL;
					}
					break;
				}
				if (failOnFirstFailedRuleSet) {
					break;
				}
			}
		}

		if (sequencingControls.getLimit() > 0) {
			boolean checkLimit;
			if (currentActivityId == null) {
				checkLimit = skippedItemIds == null || skippedItemIds.contains(nodeId);
			} else {
				checkLimit = (nodeIdFilter != null && nodeIdFilter.indexOf(nodeId) > nodeIdFilter.indexOf(currentActivityId))
						 || (skippedItemIds != null && skippedItemIds.indexOf(nodeId) > skippedItemIds.indexOf(currentActivityId));
			}
			if (checkLimit) {
				if (tracker.countAttempts(learnerId, nodeId, course.getNode(nodeId).isLeaf()) >= sequencingControls.getLimit()) {
					return NavigationResult.NOT_ALLOWED;
				}
			}
		}
		
		return NavigationResult.ALLOWED;
	}
	
	/**
	 * Apply exit rules and post-condition rules and determine the request to use next.
	 * 
	 * @param requestValue - the requestValue we are starting with
	 * @return - the resulting request value - null if no further request applies
	 */
	public String resolveNavigationRequest(String requestValue, ContentOrganization course, NavigationState navigationState, String userId) {
		//Apply exit rules, then post-condition rules
		boolean checkExit = hasExitRule(course, navigationState, userId);		
		return applyPostConditionRules(requestValue, course, navigationState, checkExit, userId);
	}

	private boolean hasExitRule(ContentOrganization course, NavigationState navigationState, String userId) {
		boolean testAllRules = ActivityTracker.evaluatesAllConditions();
		boolean hasConditions = false;
		
		String userId2 = navigationState.getLearnerId();

		String sourceActivityId = navigationState.getActivityId();
		Navigable sourceNode = sourceActivityId == null ? course : course.getDirectParentNode(sourceActivityId); //For Exit - use the direct parent
		SequencingControls sequencing = sourceNode.getSequencing();

		List<SequencingRule> rules = sequencing.getRules(RuleType.EXIT);
		if (!rules.isEmpty()) {
			List<String> filterList = course.getActiveActivities(sourceActivityId);
			
			for (SequencingRule rule : rules) {
				boolean pass = evaluateRuleConditions(tracker, rule.getConditions(), rule.getCombination(), 
						sequencing, sourceNode.getNodeId(), userId2, 
						course, filterList,
						false, null, userId, null,
						false);
				if (pass) {
					navigationState.setActivityId(sourceNode.getNodeId()); //Back up to the Parent
					hasConditions = true;
					break;
				}
				if (testAllRules) {
					break;
				}
			}
		}		
		return hasConditions;
	}
	
	private String applyPostConditionRules(String requestValue, ContentOrganization course, NavigationState navigationState, 
			boolean isExit, String userId) {
		boolean testAllRules = ActivityTracker.evaluatesAllRules();
		String next = requestValue;
		
		String currentId = navigationState.getActivityId();
		String userId2 = navigationState.getLearnerId();

		Navigable sourceNode = currentId == null ? course : course.getNode(currentId);
		SequencingControls sequencing = sourceNode.getSequencing();

		List<SequencingRule> rules = sequencing.getRules(RuleType.POST);
		if (!rules.isEmpty()) {
			List<String> filterList = course.getActiveActivities(currentId);
			for (SequencingRule rule : rules) {
				boolean pass = evaluateRuleConditions(tracker, rule.getConditions(), rule.getCombination(), 
						sequencing, currentId, userId2, 
						course, filterList,
						false, null, userId, null,
						false);

				if (pass) {
					if (PostConditionAction.EXIT_ALL.equals(rule.getAction())) {
						next = null;
					} else if (PostConditionAction.PREVIOUS.equals(rule.getAction())) {
						next = NavigationRequest.PREVIOUS.getValue();
					} else if (PostConditionAction.CONTINUE.equals(rule.getAction())) {
						next = NavigationRequest.CONTINUE.getValue();
					} else if (PostConditionAction.RETRY.equals(rule.getAction())) {
						next = NavigationRequest.RETRY.getValue();
					} else if (PostConditionAction.RETRY_ALL.equals(rule.getAction())) {
						applyToAllLeaves(tracker, null, navigationState.getLearnerId(), course);
						next = NavigationRequest.RETRY_ALL.getValue();
					} else if (PostConditionAction.EXIT_PARENT.equals(rule.getAction())) {
						navigationState.setActivityId(course.getDirectParentNode(navigationState.getActivityId()).getNodeId());
						return navigationState.getActivityId() == null ? null
								: resolveNavigationRequest(NavigationRequest.NEXT_SIBLING.getValue(), course, navigationState, userId);
					}
					break;
				}
				if (!testAllRules) {
					break;
				}
			}
		}
		
		if (isExit) {
			if (NavigationRequest.PREVIOUS.getValue().equals(next)) {
				next = NavigationRequest.PREVIOUS_SIBLING.getValue();
				if (testAllRules) {
					return next;			
				}
			}
			
			if (NavigationRequest.CONTINUE.getValue().equals(next)) {
				next = NavigationRequest.NEXT_SIBLING.getValue();
			}
		}
		return next;
	}
	
	
	public static boolean evaluateRuleConditions(ActivityTracker tracker, 
			List<EvaluationRequest> ruleConditions, ConditionCombination operator, 
			SequencingControls sequencingControls, 
			String activeNodeId, String userId, ContentOrganization course, List<String> activeActivityIds, 
			boolean returnOnFirstMatch, List<String> skippedItemIds, String choiceNodeId, String currentActivityId, boolean ignorePretest) {
			
		char result = DASH;
		final char TRUE = YES_FLAG;
		final char FALSE = NO_FLAG;
		
		boolean testAllConditions = ActivityTracker.evaluatesAllConditions();
		RollupEvaluator rollupEvaluator = new RollupEvaluator(tracker, course);
		
		for (EvaluationRequest req : ruleConditions) {
			char conditionResult = UNKNOWN_FLAG;
			// When testAllConditions is set, each case continues into the next one
			switch (req.getType()) {
			case ALWAYS:
				conditionResult = TRUE;
				if (!testAllConditions) {
					break;
				}
			case SATISFIED: {
				boolean objectiveChecked = !sequencingControls.usesMeasure();
				boolean satisfiedByMeasure = false;
				if (!objectiveChecked) {
					for (ConditionRule rule : sequencingControls.getConditionRules()) {
						if ((null != req.getObjectiveId() && req.getObjectiveId().equals(rule.getObjectiveId())) || (null == req.getObjectiveId() && rule.isDefaultRule())) {
							satisfiedByMeasure = rule.isSatisfiedByMeasure();
							if (!sequencingControls.isMeasureSatisfactionIfActive() && activeActivityIds.contains(activeNodeId) && !testAllConditions) {
								break;
							}
							if (rule.getMinMeasure() != null) {
								BigDecimal value = rollupEvaluator.getRolledUpMeasure(sequencingControls, activeNodeId,
										userId, true, req.getObjectiveId(), true, 
										false, choiceNodeId, ignorePretest, false);
								if (value != null) {
									if (value.compareTo(rule.getMinMeasure()) >= 0) {
										conditionResult = testAllConditions ? FALSE : TRUE;
									} else {
										conditionResult = FALSE;
									}
									objectiveChecked = true;
									if (!testAllConditions) {
										break;
									}
								}
							}
						}
						if (testAllConditions) {
							break;
						}
					}
				}
				if (!objectiveChecked && !satisfiedByMeasure) {
					for (ConditionRule rule : sequencingControls.getConditionRules()) {
						if ((null != req.getObjectiveId() && req.getObjectiveId().equals(rule.getObjectiveId())) || (null == req.getObjectiveId() && rule.isDefaultRule())) {
							String value = rollupEvaluator.getNodeSuccessStatus(sequencingControls, activeNodeId,
									userId, req.getObjectiveId(), false,
									choiceNodeId, ignorePretest);
							objectiveChecked = true;
							if (value != null) {
								if (value.equals(decryptString(14835, 7125)) && !testAllConditions) {
									continue;
								}
								if (value.equals(decryptString(14834, -27350))) {
									conditionResult = TRUE;
									if (!testAllConditions) {
										break;
									}
								}
								if (!value.equals(decryptString(14833, 23136))) {
									break;
								}
								conditionResult = FALSE;
								if (!testAllConditions) {
									break;
								}
							}
						}
						if (testAllConditions) {
							break;
						}
					}
				}
				if (objectiveChecked || satisfiedByMeasure) {
					break;
				}
				String status = rollupEvaluator.getRolledUpSuccessStatus(activeNodeId, userId, req.getOperator() == ConditionOperator.NOT, 
						activeActivityIds, true, choiceNodeId, currentActivityId, ignorePretest, false);
				if (status != null) {
					if (status.equals(decryptString(14835, 7125)) && !testAllConditions) {
						continue;
					}
					if (status.equals(LessonStatus.COMPLETED.toString()) || status.equals(LessonStatus.PASSED.toString())
							|| status.equals(decryptString(14832, 16326))) {
						conditionResult = testAllConditions ? FALSE : TRUE;
					} else {
						conditionResult = FALSE;
					}
				}
				if (!testAllConditions) {
					break;
				}
			}
			case ATTEMPTED:
				conditionResult = FALSE;
				if (currentActivityId != null
						&& (activeActivityIds == null || activeActivityIds.indexOf(activeNodeId) <= activeActivityIds.indexOf(currentActivityId))
						&& (skippedItemIds == null || skippedItemIds.indexOf(activeNodeId) <= skippedItemIds.indexOf(currentActivityId))) {
					break;
				}
				conditionResult = tracker.countAttempts(userId, activeNodeId, course.getNode(activeNodeId).isLeaf()) > 0 ? TRUE : FALSE;
				if (!testAllConditions) {
					break;
				}
			case ATTEMPT_LIMIT_EXCEEDED: {
				if (sequencingControls.getLimit() <= 0) {
					break;
				}
				conditionResult = FALSE;
				boolean checkLimit;
				if (currentActivityId == null) {
					checkLimit = skippedItemIds == null || skippedItemIds.contains(activeNodeId);
				} else {
					checkLimit = (activeActivityIds != null && activeActivityIds.indexOf(activeNodeId) > activeActivityIds.indexOf(currentActivityId))
							 || (skippedItemIds != null && skippedItemIds.indexOf(activeNodeId) > skippedItemIds.indexOf(currentActivityId));
				}
				if (checkLimit) {
					conditionResult = tracker.countAttempts(userId, activeNodeId, course.getNode(activeNodeId).isLeaf()) >= sequencingControls.getLimit() 
							? TRUE : FALSE;
				}
				if (!testAllConditions) {
					break;
				}
			}
			case MEASURE_GT_THRESHOLD: {
				if (!sequencingControls.usesMeasure() || req.getMeasureThreshold() == null) {
					break;
				}
				BigDecimal value = rollupEvaluator.getRolledUpMeasure(sequencingControls, activeNodeId,
						userId, false, req.getObjectiveId(), false, 
						false, choiceNodeId, ignorePretest, false);
				if (null != value) {
					if (value.compareTo(req.getMeasureThreshold()) > 0) {
						conditionResult = testAllConditions ? FALSE : TRUE;
					} else {
						conditionResult = FALSE;
					}
				}
				if (!testAllConditions) {
					break;
				}
			}
			case MEASURE_LT_THRESHOLD: {
				if (!sequencingControls.usesMeasure() || req.getMeasureThreshold() == null) {
					break;
				}
				BigDecimal value = rollupEvaluator.getRolledUpMeasure(sequencingControls, activeNodeId,
						userId, true, req.getObjectiveId(), false, 
						false, choiceNodeId, ignorePretest, false);
				if (null != value) {
					if (value.compareTo(req.getMeasureThreshold()) < 0) {
						conditionResult = testAllConditions ? FALSE : TRUE;
					} else {
						conditionResult = FALSE;
					}
				}
				if (!testAllConditions) {
					break;
				}
			}
			case MEASURE_THRESHOLD:
				if (!sequencingControls.usesMeasure()) {
					break;
				}
				if (rollupEvaluator.getRolledUpMeasure(sequencingControls, activeNodeId,
						userId, false, req.getObjectiveId(), false, 
						false, choiceNodeId, ignorePretest, false) != null) {
					conditionResult = TRUE;
					if (!testAllConditions) {
						break;
					}
				}
				conditionResult = FALSE;
				if (!testAllConditions) {
					break;
				}
			case ACTIVITY_PROGRESS_KNOWN:
				if (!sequencingControls.usesMeasure()) {
					break;
				}
				if (rollupEvaluator.getRolledUpCompletionStatus(activeNodeId,
						userId, req.getOperator() == ConditionOperator.NOT, activeActivityIds, false, 
						choiceNodeId, currentActivityId, ignorePretest, false) != null) {
					conditionResult = TRUE;
					if (!testAllConditions) {
						break;
					}
				}
				conditionResult = FALSE;
				if (!testAllConditions) {
					break;
				}
			case SUCCESS_STATUS: {
				boolean objectiveChecked = !sequencingControls.usesMeasure();
				if (!objectiveChecked) {
					for (ConditionRule rule : sequencingControls.getConditionRules()) {
						if ((null != req.getObjectiveId() && req.getObjectiveId().equals(rule.getObjectiveId())) || (null == req.getObjectiveId() && rule.isDefaultRule())) {
							String value = rollupEvaluator.getNodeSuccessStatus(sequencingControls, activeNodeId,
									userId, req.getObjectiveId(), false,
									choiceNodeId, ignorePretest);
							statusCheck: {
								if (null == value) {
									conditionResult = FALSE;
									if (!testAllConditions) {
										break statusCheck;
									}
								}
								if (value.equals(decryptString(14835, 7125)) && !testAllConditions) {
									continue;
								}
								if (value.equals(decryptString(14834, -27350)) || value.equals(decryptString(14833, 23136))) {
									conditionResult = testAllConditions ? FALSE : TRUE;
								} else {
									conditionResult = FALSE;
								}
							}
							objectiveChecked = true;
						}
						if (testAllConditions) {
							break;
						}
					}
				}
				if (objectiveChecked) {
					break;
				}
				String status = rollupEvaluator.getRolledUpSuccessStatus(activeNodeId, userId, req.getOperator() == ConditionOperator.NOT, 
						activeActivityIds, false, choiceNodeId, currentActivityId, ignorePretest, false);
				if (status != null) {
					if (status.equals(decryptString(14835, 7125)) && !testAllConditions) {
						continue;
					}
					conditionResult = TRUE;
					if (!testAllConditions) {
						break;
					}
				}
				conditionResult = FALSE;
				if (!testAllConditions) {
					break;
				}
			}
			case COMPLETED_STATUS: {
				String status = rollupEvaluator.getRolledUpCompletionStatus(activeNodeId,
						userId, req.getOperator() == ConditionOperator.NOT, activeActivityIds, true, 
						choiceNodeId, currentActivityId, ignorePretest, false);
				if (status == null) {
					break;
				}
				if (status.equals(decryptString(14835, 7125)) && !testAllConditions) {
					continue;
				}
				if (status.equals(LessonStatus.COMPLETED.toString()) || status.equals(LessonStatus.PASSED.toString())) {
					conditionResult = TRUE;
					if (!testAllConditions) {
						break;
					}
				}
				conditionResult = FALSE;
				if (!testAllConditions) {
					break;
				}
			}
			default:
				conditionResult = FALSE;
				break;
			}
			
			//Reverse Result
			if (req.getOperator() == ConditionOperator.NOT) {
				if (conditionResult == TRUE) {
					conditionResult = testAllConditions ? TRUE : FALSE;
				} else if (conditionResult == FALSE) {
					conditionResult = TRUE;
				}
			}
			
			//Combine with the results so far
			combine: {
				if (conditionResult == FALSE) {
					if (operator == ConditionCombination.ALL) {
						result = FALSE;
						if (!testAllConditions) {
							break;
						}
					}
					if (result != DASH) {
						break combine;
					}
					result = FALSE;
					if (!testAllConditions) {
						break combine;
					}
				}
				if (conditionResult == TRUE) {
					if (operator == ConditionCombination.ANY) {
						result = TRUE;
						if (!testAllConditions) {
							break;
						}
					}
					if (result != DASH) {
						break combine;
					}
					result = TRUE;
					if (!testAllConditions) {
						break combine;
					}
				}
				if (operator == ConditionCombination.ANY) {
					if (result != DASH && result != FALSE) {
						break combine;
					}
					result = UNKNOWN_FLAG;
					if (!testAllConditions) {
						break combine;
					}
				}
				if (result == DASH || result == TRUE) {
					result = UNKNOWN_FLAG;
				}
			}
			if (testAllConditions) {
				break;
			}
		}
		
		if (result == TRUE) {
			return true;
		}
		return result == UNKNOWN_FLAG && returnOnFirstMatch;
	}

	public static void applyToAllLeaves(ActivityTracker tracker, String lessonId,
			String userId, ContentOrganization course) {
		
		boolean testAll = ActivityTracker.evaluatesAllConditions();
		
		for (Object id : course.getAllLeafNodeIds(lessonId)) {
			tracker.setLeafActive(userId, (String) id, true);
			if (testAll) {
				break;
			}
		}
	}

	private static String decryptString(int id, int key) {
		int index = (id ^ 0x39f3) & 0xffff;
		if (DECRYPTED_STRINGS[index] == null) {
			char[] chars = ENCRYPTED_STRINGS[index].toCharArray();
			int seed;
			switch (chars[0] & 0xff) {
			case 0: seed = 207; break;
			case 1: seed = 164; break;
			case 2: seed = 193; break;
			case 3: seed = 221; break;
			case 4: seed = 55; break;
			case 5: seed = 196; break;
			case 6: seed = 168; break;
			case 7: seed = 23; break;
			case 8: seed = 50; break;
			case 9: seed = 20; break;
			case 10: seed = 77; break;
			case 11: seed = 151; break;
			case 12: seed = 249; break;
			case 13: seed = 242; break;
			case 14: seed = 66; break;
			case 15: seed = 237; break;
			case 16: seed = 184; break;
			case 17: seed = 153; break;
			case 18: seed = 65; break;
			case 19: seed = 175; break;
			case 20: seed = 209; break;
			case 21: seed = 154; break;
			case 22: seed = 30; break;
			case 23: seed = 178; break;
			case 24: seed = 222; break;
			case 25: seed = 24; break;
			case 26: seed = 163; break;
			case 27: seed = 152; break;
			case 28: seed = 101; break;
			case 29: seed = 155; break;
			case 30: seed = 32; break;
			case 31: seed = 102; break;
			case 32: seed = 27; break;
			case 33: seed = 63; break;
			case 34: seed = 70; break;
			case 35: seed = 125; break;
			case 36: seed = 250; break;
			case 37: seed = 59; break;
			case 38: seed = 53; break;
			case 39: seed = 116; break;
			case 40: seed = 4; break;
			case 41: seed = 123; break;
			case 42: seed = 5; break;
			case 43: seed = 148; break;
			case 44: seed = 115; break;
			case 45: seed = 180; break;
			case 46: seed = 236; break;
			case 47: seed = 29; break;
			case 48: seed = 133; break;
			case 49: seed = 88; break;
			case 50: seed = 40; break;
			case 51: seed = 49; break;
			case 52: seed = 129; break;
			case 53: seed = 162; break;
			case 54: seed = 194; break;
			case 55: seed = 157; break;
			case 56: seed = 111; break;
			case 57: seed = 136; break;
			case 58: seed = 187; break;
			case 59: seed = 118; break;
			case 60: seed = 100; break;
			case 61: seed = 183; break;
			case 62: seed = 197; break;
			case 63: seed = 144; break;
			case 64: seed = 143; break;
			case 65: seed = 13; break;
			case 66: seed = 167; break;
			case 67: seed = 240; break;
			case 68: seed = 89; break;
			case 69: seed = 47; break;
			case 70: seed = 117; break;
			case 71: seed = 72; break;
			case 72: seed = 188; break;
			case 73: seed = 0; break;
			case 74: seed = 75; break;
			case 75: seed = 182; break;
			case 76: seed = 91; break;
			case 77: seed = 119; break;
			case 78: seed = 69; break;
			case 79: seed = 92; break;
			case 80: seed = 253; break;
			case 81: seed = 220; break;
			case 82: seed = 19; break;
			case 83: seed = 43; break;
			case 84: seed = 45; break;
			case 85: seed = 138; break;
			case 86: seed = 146; break;
			case 87: seed = 139; break;
			case 88: seed = 218; break;
			case 89: seed = 87; break;
			case 90: seed = 36; break;
			case 91: seed = 28; break;
			case 92: seed = 170; break;
			case 93: seed = 132; break;
			case 94: seed = 46; break;
			case 95: seed = 134; break;
			case 96: seed = 214; break;
			case 97: seed = 190; break;
			case 98: seed = 195; break;
			case 99: seed = 255; break;
			case 100: seed = 44; break;
			case 101: seed = 93; break;
			case 102: seed = 204; break;
			case 103: seed = 9; break;
			case 104: seed = 108; break;
			case 105: seed = 98; break;
			case 106: seed = 86; break;
			case 107: seed = 37; break;
			case 108: seed = 31; break;
			case 109: seed = 11; break;
			case 110: seed = 21; break;
			case 111: seed = 112; break;
			case 112: seed = 60; break;
			case 113: seed = 62; break;
			case 114: seed = 238; break;
			case 115: seed = 79; break;
			case 116: seed = 213; break;
			case 117: seed = 216; break;
			case 118: seed = 198; break;
			case 119: seed = 205; break;
			case 120: seed = 244; break;
			case 121: seed = 34; break;
			case 122: seed = 3; break;
			case 123: seed = 217; break;
			case 124: seed = 113; break;
			case 125: seed = 96; break;
			case 126: seed = 227; break;
			case 127: seed = 158; break;
			case 128: seed = 58; break;
			case 129: seed = 81; break;
			case 130: seed = 223; break;
			case 131: seed = 247; break;
			case 132: seed = 142; break;
			case 133: seed = 107; break;
			case 134: seed = 156; break;
			case 135: seed = 179; break;
			case 136: seed = 95; break;
			case 137: seed = 202; break;
			case 138: seed = 137; break;
			case 139: seed = 186; break;
			case 140: seed = 201; break;
			case 141: seed = 18; break;
			case 142: seed = 185; break;
			case 143: seed = 219; break;
			case 144: seed = 78; break;
			case 145: seed = 235; break;
			case 146: seed = 121; break;
			case 147: seed = 230; break;
			case 148: seed = 254; break;
			case 149: seed = 74; break;
			case 150: seed = 15; break;
			case 151: seed = 140; break;
			case 152: seed = 174; break;
			case 153: seed = 124; break;
			case 154: seed = 83; break;
			case 155: seed = 54; break;
			case 156: seed = 90; break;
			case 157: seed = 241; break;
			case 158: seed = 126; break;
			case 159: seed = 26; break;
			case 160: seed = 206; break;
			case 161: seed = 172; break;
			case 162: seed = 135; break;
			case 163: seed = 8; break;
			case 164: seed = 199; break;
			case 165: seed = 166; break;
			case 166: seed = 208; break;
			case 167: seed = 149; break;
			case 168: seed = 231; break;
			case 169: seed = 35; break;
			case 170: seed = 131; break;
			case 171: seed = 17; break;
			case 172: seed = 114; break;
			case 173: seed = 176; break;
			case 174: seed = 76; break;
			case 175: seed = 181; break;
			case 176: seed = 189; break;
			case 177: seed = 105; break;
			case 178: seed = 239; break;
			case 179: seed = 245; break;
			case 180: seed = 16; break;
			case 181: seed = 191; break;
			case 182: seed = 73; break;
			case 183: seed = 127; break;
			case 184: seed = 6; break;
			case 185: seed = 234; break;
			case 186: seed = 82; break;
			case 187: seed = 169; break;
			case 188: seed = 106; break;
			case 189: seed = 22; break;
			case 190: seed = 67; break;
			case 191: seed = 25; break;
			case 192: seed = 147; break;
			case 193: seed = 203; break;
			case 194: seed = 61; break;
			case 195: seed = 14; break;
			case 196: seed = 71; break;
			case 197: seed = 248; break;
			case 198: seed = 159; break;
			case 199: seed = 33; break;
			case 200: seed = 145; break;
			case 201: seed = 38; break;
			case 202: seed = 212; break;
			case 203: seed = 42; break;
			case 204: seed = 246; break;
			case 205: seed = 225; break;
			case 206: seed = 141; break;
			case 207: seed = 110; break;
			case 208: seed = 12; break;
			case 209: seed = 215; break;
			case 210: seed = 232; break;
			case 211: seed = 200; break;
			case 212: seed = 1; break;
			case 213: seed = 192; break;
			case 214: seed = 41; break;
			case 215: seed = 229; break;
			case 216: seed = 173; break;
			case 217: seed = 233; break;
			case 218: seed = 80; break;
			case 219: seed = 103; break;
			case 220: seed = 210; break;
			case 221: seed = 224; break;
			case 222: seed = 7; break;
			case 223: seed = 48; break;
			case 224: seed = 109; break;
			case 225: seed = 52; break;
			case 226: seed = 161; break;
			case 227: seed = 252; break;
			case 228: seed = 228; break;
			case 229: seed = 64; break;
			case 230: seed = 104; break;
			case 231: seed = 2; break;
			case 232: seed = 56; break;
			case 233: seed = 39; break;
			case 234: seed = 211; break;
			case 235: seed = 97; break;
			case 236: seed = 85; break;
			case 237: seed = 128; break;
			case 238: seed = 171; break;
			case 239: seed = 243; break;
			case 240: seed = 120; break;
			case 241: seed = 10; break;
			case 242: seed = 177; break;
			case 243: seed = 51; break;
			case 244: seed = 160; break;
			case 245: seed = 57; break;
			case 246: seed = 150; break;
			case 247: seed = 84; break;
			case 248: seed = 130; break;
			case 249: seed = 99; break;
			case 250: seed = 226; break;
			case 251: seed = 122; break;
			case 252: seed = 68; break;
			case 253: seed = 94; break;
			case 254: seed = 165; break;
			default: seed = 251; break;
			}
			int evenKey = (key & 0xff) - seed;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((key & 0xffff) >>> 8) - seed;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int i = 0; i < chars.length; i++) {
				char c = chars[i];
				if (i % 2 == 0) {
					chars[i] = (char) (c ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (c ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			DECRYPTED_STRINGS[index] = new String(chars).intern();
		}
		return DECRYPTED_STRINGS[index];
	}
	
}
