package com.lorlator.navigation;

import com.lorlator.appl.content.ContentOrganization;
import com.lorlator.appl.content.Navigable;
import com.lorlator.aicc.runtime.navigation.model.NavigationDirection;
import com.lorlator.aicc.runtime.navigation.model.NavigationRequest;
import com.lorlator.aicc.runtime.status.LessonStatus;

import java.math.BigDecimal;
import java.util.List;

/**
 * Evaluates the pre, exit and post sequencing rules of a content organization.
 */
public class SequencingRules {
	private static final char blankCode = '-';

	private static final char yesCode = 'Y';

	private static final char noCode = 'N';

	private static final char unknownCode = 'U';

	private final GoalKind dataStore;

	// offsets selected by the first character of an encoded string
	private static final int[] DECODE_OFFSETS = {
		109, 202, 131, 39, 79, 123, 190, 210, 225, 11, 106, 107, 255, 166, 35, 126,
		31, 98, 148, 227, 57, 174, 179, 217, 22, 201, 27, 200, 183, 125, 247, 150,
		152, 111, 1, 25, 182, 229, 128, 4, 145, 230, 204, 189, 248, 69, 132, 170,
		173, 63, 144, 85, 5, 142, 29, 209, 215, 113, 74, 185, 130, 137, 9, 141,
		53, 108, 15, 120, 61, 205, 180, 49, 135, 155, 26, 221, 157, 102, 65, 8,
		23, 218, 238, 164, 114, 58, 223, 82, 3, 30, 18, 0, 154, 254, 188, 163,
		127, 214, 48, 176, 40, 91, 208, 52, 234, 96, 77, 140, 121, 242, 84, 34,
		149, 44, 212, 199, 28, 83, 232, 66, 94, 224, 186, 195, 119, 103, 220, 95,
		46, 68, 167, 158, 146, 37, 250, 73, 104, 13, 237, 105, 252, 81, 51, 70,
		133, 101, 147, 168, 72, 139, 134, 59, 6, 78, 60, 21, 10, 92, 64, 177,
		184, 211, 55, 172, 251, 36, 43, 115, 240, 87, 42, 216, 239, 20, 162, 192,
		243, 233, 241, 16, 38, 231, 181, 151, 178, 99, 93, 97, 14, 136, 219, 253,
		159, 88, 100, 56, 169, 213, 165, 244, 33, 198, 236, 246, 76, 118, 197, 153,
		12, 110, 193, 75, 143, 117, 86, 249, 32, 41, 67, 116, 62, 122, 203, 161,
		191, 89, 138, 235, 45, 124, 17, 171, 187, 54, 207, 129, 71, 7, 47, 160,
		2, 24, 245, 50, 112, 206, 80, 196, 90, 19, 228, 175, 222, 156, 194, 226
	};

	private static final String[] encodedStrings;

	private static final String[] decodedStrings;

	// unpacks the encoded string table used by decode(int, int)
	static {
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char segmentLength = '\u0006';
		int position = -1;
		int key = 31;
		boolean secondPass = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 131;
					break;
				case 1:
					mask = 199;
					break;
				case 2:
					mask = 86;
					break;
				case 3:
					mask = 61;
					break;
				case 4:
					mask = 55;
					break;
				case 5:
					mask = 39;
					break;
				default:
					mask = 44;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}
			if (secondPass) {
				break;
			}
			secondPass = true;
			key = 219;
			packed = "";
			packedLength = "".length();
			segmentLength = '\u0006';
			position = -1;
		}
		encodedStrings = decoded;
		decodedStrings = new String[4];
	}


	/**
	 * Instantiates a new sequencing rules.
	 *
	 * @param blob an object to interact with to store/retrieve data elements
	 */
	public SequencingRules(final GoalKind blob) {
		dataStore = blob;
	}


	/**
	 * Check to see if "activity" can be delivered.
	 *
	 * @param tree1 the tree containing choiceNode
	 * @param choiceNode the choice node
	 * @param learner the learner
	 * @param mode whether this is part of a choice or a flow request
	 * @param choiceActivitiesClimbed nodes climbed by a choice request - or null if this is a flow request
	 * @param flowActivitiesDescended nodes descended by a flow request - or null if this is a choice request
	 * @param clearLaunchCount whether, if a skip action occurs, to call clearLaunchCount on all leaf nodes contained in choiceNode
	 * @param previousLeaf the previous leaf
	 * @param targetNode the target node
	 * @return the navigation result
	 */
	public NavigationResult checkNavigable(final ContentOrganization tree1,
			final String choiceNode, final String learner,
			final NavigationMode mode, final List<String> choiceActivitiesClimbed,
			final List<String> flowActivitiesDescended,
			final boolean clearLaunchCount, final String previousLeaf,
			final String targetNode)
	{
		// if "activity" has a parent, and the rules for the parent are not
		// "allowed", then "activity" is also not allowed
		Navigable current = tree1.getDirectParentNode(choiceNode);
		if (current != tree1)
		{
			NavigationResult result = checkNavigable(tree1, current.getNodeId(),
					learner, mode, choiceActivitiesClimbed, flowActivitiesDescended,
					clearLaunchCount, previousLeaf, targetNode);
			if (result == NavigationResult.NOT_ALLOWED
					|| result == NavigationResult.SKIPPED)
			{

				return result;
			}
		}

		SequencingControl ruleMap = tree1.getNode(choiceNode).getSequencing();

		if (targetNode != null) {
			if( choiceActivitiesClimbed != null &&
				! choiceActivitiesClimbed.isEmpty() &&
				choiceActivitiesClimbed.indexOf(targetNode) > 0 &&
				choiceActivitiesClimbed.indexOf(choiceNode) <= choiceActivitiesClimbed.indexOf(targetNode) )
			{
				return NavigationResult.ALLOWED;
			}

			if( flowActivitiesDescended != null &&
					! flowActivitiesDescended.isEmpty() &&
					flowActivitiesDescended.indexOf(targetNode) > 0 &&
					flowActivitiesDescended.indexOf(choiceNode) <= flowActivitiesDescended.indexOf(targetNode) )
			{
				return NavigationResult.ALLOWED;
			}
		}
		for (SequencingRule rule : ruleMap.getRules(RuleTiming.PRE))
		{
			if (evaluateRuleConditions(dataStore, rule.getConditions(), rule.getCombinator(),
					ruleMap, choiceNode, learner, tree1,
					choiceActivitiesClimbed, false, flowActivitiesDescended,
					previousLeaf, targetNode, false))
			{
				if(RuleAction.SKIP == rule.getAction()) {
					if (clearLaunchCount)
					{
						dataStore.clearLaunchCount(learner,
								tree1
										.getAllLeafNodeIds(choiceNode));
					}
					return NavigationResult.SKIPPED;
				}
				if(RuleAction.DISABLED == rule.getAction()) {
					return NavigationResult.NOT_ALLOWED;
				}
				if(RuleAction.HIDDEN_FROM_CHOICE == rule.getAction()) {
					return (mode == NavigationMode.CHOICE) ?
							NavigationResult.HIDDEN_FROM_CHOICE : NavigationResult.ALLOWED;
				}
				if(RuleAction.STOP_FORWARD_TRAVERSAL == rule.getAction()) {
					return NavigationResult.STOP_FORWARD_TRAVERSAL;
				}
				break;
			}
		}

		if(ruleMap.getAttemptLimit() > 0) {
			boolean checkLimit = false;

			if(targetNode!=null) {
				if((choiceActivitiesClimbed!=null && choiceActivitiesClimbed.indexOf(choiceNode) > choiceActivitiesClimbed.indexOf(targetNode))
						|| (flowActivitiesDescended!=null && flowActivitiesDescended.indexOf(choiceNode) > flowActivitiesDescended.indexOf(targetNode)))	{
					checkLimit = true;
				}
			}
			else if(flowActivitiesDescended == null || flowActivitiesDescended.contains(choiceNode))
			{
				checkLimit = true;
			}
			if(checkLimit) {
				if(dataStore.getAttemptCount(learner,choiceNode, tree1.getNode(choiceNode).isLeaf()) >=
						ruleMap.getAttemptLimit()) {
					return NavigationResult.NOT_ALLOWED;
				}
			}
		}

		return NavigationResult.ALLOWED;
	}


	/**
	 * Take the requested NavigationRequest and figure out which node should
	 * become current
	 *
	 * @return the node id or navigation direction value to continue with, null if nothing is available.
	 */
	public String resolveNavigationRequest(
			final String cachedCurrentActivity,
			final ContentOrganization tree1,
			final NavigationRequest request, final String learner)
	{
		final boolean fromExitRule = evaluateExitRules(tree1,
				request, learner);

		String result = evaluatePostConditions(
				cachedCurrentActivity, tree1, request, fromExitRule, learner);

		return result;
	}


	/**
	 * Evaluate exit rules.
	 *
	 * @param tree1 the tree
	 * @param request the request
	 * @param learner the learner
	 * @return true, if successful
	 */
	private boolean evaluateExitRules(final ContentOrganization tree1,
			final NavigationRequest request,
			final String learner)
	{
		String learnerId = request.getLearnerId();
		String requestNodeId = request.getNodeId();
		Navigable requestNode = requestNodeId == null ?
				tree1
				: tree1.getDirectParentNode(requestNodeId);

		// exit rules come from the parent of the requested node
		SequencingControl ruleMap = requestNode.getSequencing();

		List<SequencingRule> rules =
			ruleMap.getRules(RuleTiming.EXIT);

		if ( ! rules.isEmpty())
		{
			// get the active activities
			List<String> activitiesToNotDeliver = tree1.getActiveActivities(requestNodeId);

			for (SequencingRule rule : rules)
			{
				if (evaluateRuleConditions(
						dataStore,
						rule.getConditions(), rule.getCombinator(),
						ruleMap, requestNode.getNodeId(), learnerId, tree1,
						activitiesToNotDeliver, false, null,
						learner, null, false))
				{
					request.setNodeId(requestNode.getNodeId());
					return true;
				}
			}
		}

		return false;
	}


	/**
	 * Evaluate post rules.
	 *
	 * @param cachedCurrentActivity the current activity
	 * @param tree1 the tree
	 * @param request the request
	 * @param fromExitRules whether this request was triggered by an exit rule
	 * @param learner the learner
	 * @return the node id or navigation direction value to continue with, null if nothing available
	 */
	private String evaluatePostConditions(
			final String cachedCurrentActivity,
			final ContentOrganization tree1,
			final NavigationRequest request, final boolean fromExitRules, final String learner)
	{
		String requestNodeId = request.getNodeId();
		String learnerId = request.getLearnerId();
		SequencingControl ruleMap;
		if (requestNodeId == null) //if no targetNode, the rule may be assigned to the root node
		{
			ruleMap = tree1.getSequencing(); // get from the root directly
		}
		else
		{
			ruleMap = tree1.getNode(requestNodeId).getSequencing();
		}

		String targetNode = cachedCurrentActivity;
		List<SequencingRule> rules =
			ruleMap.getRules(RuleTiming.POST);

		if ( ! rules.isEmpty())
		{
			// get the active activities
			List<String> activitiesToNotDeliver = tree1.getActiveActivities(requestNodeId);

			for (SequencingRule rule : rules)
			{
				if (evaluateRuleConditions(
						dataStore,
						rule.getConditions(), rule.getCombinator(),
						ruleMap, requestNodeId, learnerId, tree1,
						activitiesToNotDeliver, false, null,
						learner, null, false))
				{
					if (PostAction.EXIT_ALL == rule.getAction())
					{
						targetNode = null;
						break;
					}
					if (PostAction.PREVIOUS == rule.getAction())
					{
						targetNode = NavigationDirection.PREVIOUS.getValue();
					}
					else if (PostAction.CONTINUE == rule.getAction())
					{
						targetNode = NavigationDirection.CONTINUE.getValue();
					}
					else if (PostAction.RETRY == rule.getAction())
					{
						targetNode = NavigationDirection.RETRY.getValue();
					}
					else if (PostAction.RETRY_ALL == rule.getAction())
					{
						// retry all activities
						resetLeafNodes(this.dataStore,
								null, request.getLearnerId(), tree1);

						targetNode = NavigationDirection.RETRY_ALL.getValue();
					}

					else if (PostAction.EXIT_PARENT == rule.getAction())
					{
						// traverse into the parent
						Navigable navNode =
							tree1.getDirectParentNode(request.getNodeId());
						request.setNodeId(navNode.getNodeId());

						// if we popped to the root..
						return request.getNodeId() == null
							? null : this.resolveNavigationRequest(
									NavigationDirection.NEXT_SIBLING.getValue(),
									tree1,
									request,
									learner);
					}

					break;
				}
			}
		}

		// after an exit rule, previous/continue stay among the siblings
		if (fromExitRules)
		{
			if (NavigationDirection.PREVIOUS.getValue().equals(targetNode))
			{
				targetNode = NavigationDirection.PREVIOUS_SIBLING.getValue();
			}
			else if (NavigationDirection.CONTINUE.getValue().equals(targetNode))
			{
				targetNode = NavigationDirection.NEXT_SIBLING.getValue();
			}
		}


		return targetNode;
	}


	/**
	 * Evaluate rule conditions.
	 *
	 * @param blob an object to get information from about the node in question
	 * @param conditions the conditions to check
	 * @param combinator how the results of the conditions are combined
	 * @param mapInfo the sequencing of the node
	 * @param tree2 the id of the node to evaluate
	 * @param learnerId the learner id
	 * @param tree1 the tree in which the node to evaluate is located
	 * @param nodesToIgnore the climbed or active nodes
	 * @param ignoreActivityStatus whether an undetermined result counts as satisfied
	 * @param checkFirstDescendant nodes descended by a flow request, or null
	 * @param sibling the previous leaf
	 * @param learner the target node, or null
	 * @param ignoreConstrainedChoice passed on to the status lookups
	 *
	 * @return whether the rules are satisfied
	 */
	public static boolean evaluateRuleConditions(final GoalKind blob,
			final List<RuleCondition> conditions,
			final ConditionCombinator combinator, final SequencingControl mapInfo,
			final String tree2, final String learnerId,
			final ContentOrganization tree1,
			final List<String> nodesToIgnore,
			final boolean ignoreActivityStatus,
			final List<String> checkFirstDescendant, final String sibling, final String learner,
			final boolean ignoreConstrainedChoice) {
		int combined = blankCode;

		ConditionEvaluator lookup = new ConditionEvaluator(
				blob, tree1);

		for (RuleCondition condition : conditions) {
			int abort = unknownCode;
			switch (ConditionTypeMap.conditionTypes[condition.getType().ordinal()]) {
			case 1:
				abort = yesCode;
				break;
			case 2: {
				boolean objectiveMet = ! mapInfo.isTracked();
				boolean objectiveSatisfied = false;
				if ( ! objectiveMet)
				{
					for (ConditionTerm currObj: mapInfo.getObjectives())
					{
						if ((condition.getObjectiveId() != null &&
								condition.getObjectiveId().equals(currObj.getId())) ||
								condition.getObjectiveId() == null && currObj.isPrimary())
						{
							objectiveSatisfied = currObj.isSatisfiedByMeasure();
							if ( ! mapInfo.isActiveMeasured()
									&& nodesToIgnore.contains(tree2))
							{
								break;
							}
							if (currObj.getMinMeasure() != null)
							{
								BigDecimal norm = lookup.getMeasure(mapInfo,
										tree2, learnerId, true, condition.getObjectiveId(), true,
										false, sibling, ignoreConstrainedChoice, false);
								if (norm != null)
								{
									if (norm.compareTo(currObj.getMinMeasure()) >= 0)
									{
										abort = yesCode;
									}
									else
									{
										abort = noCode;
									}

									objectiveMet = true;
									break;
								}
							}
						}
					}
				}

				if ( ! objectiveMet && ! objectiveSatisfied)
				{
					for (ConditionTerm currObj: mapInfo.getObjectives())
					{
						if ((condition.getObjectiveId() != null &&
								condition.getObjectiveId().equals(currObj.getId())) ||
								condition.getObjectiveId() == null && currObj.isPrimary())
						{
							String objectiveStatus = lookup.getObjectiveStatus(mapInfo,
									tree2, learnerId, condition.getObjectiveId(), false, sibling,
									ignoreConstrainedChoice);

							objectiveMet = true;

							if (objectiveStatus != null)
							{
								if (objectiveStatus.equals(decode(5564, -5076)))
								{
									continue;
								}
								if (objectiveStatus.equals(decode(5567, -7865)))
								{
									abort = yesCode;
								}
								else if (objectiveStatus.equals(decode(5565, -7384)))
								{
									abort = noCode;
								}
								break;
							}
						}
					}
				}

				if ( ! objectiveMet && ! objectiveSatisfied)
				{
					String completionStatus = lookup.getCompletionStatus(tree2, learnerId,
							condition.getOperator() == RuleOperator.NOT, nodesToIgnore, true,
							sibling, learner, ignoreConstrainedChoice, false);

					if (completionStatus != null)
					{
						if (completionStatus.equals(decode(5564, -5076)))
						{
							// this condition is left out of the combination
							continue;
						}
						if (completionStatus.equals(LessonStatus.COMPLETED.toString())
								|| completionStatus.equals(LessonStatus.PASSED.toString())
								|| completionStatus.equals(decode(5566, -17768)))
						{
							abort = yesCode;
						}
						else
						{
							abort = noCode;
						}
					}
				}
				break;
			}
			case 3:
				abort = noCode;
				if (learner != null && (nodesToIgnore == null || nodesToIgnore.indexOf(tree2) <= nodesToIgnore.indexOf(learner)) &&
						(checkFirstDescendant == null || checkFirstDescendant.indexOf(tree2) <= checkFirstDescendant.indexOf(learner)))
				{
					break;
				}
				abort = blob.getAttemptCount(learnerId,
						tree2, tree1.getNode(tree2).isLeaf()) > 0 ? yesCode : noCode;
				break;
			case 4:
				if (mapInfo.getAttemptLimit() > 0)
				{
					abort = noCode;
					boolean checkLimit = false;
					if (learner != null)
					{
						if((nodesToIgnore != null && nodesToIgnore.indexOf(tree2) > nodesToIgnore.indexOf(learner))
								|| (checkFirstDescendant != null && checkFirstDescendant.indexOf(tree2) > checkFirstDescendant.indexOf(learner))) {
							checkLimit = true;
						}
					}
					else if(checkFirstDescendant == null || checkFirstDescendant.contains(tree2))
					{
						checkLimit = true;
					}
					if(checkLimit) {
						abort = blob.getAttemptCount(learnerId,
								tree2, tree1.getNode(tree2).isLeaf()) >=
									mapInfo.getAttemptLimit() ? yesCode : noCode;
					}
				}
				break;
			case 5:
				if (mapInfo.isTracked() && condition.getThreshold() != null)
				{
					BigDecimal norm = lookup.getMeasure(mapInfo,
							tree2, learnerId, false, condition.getObjectiveId(), false,
							false, sibling, ignoreConstrainedChoice, false);

					if (norm != null)
					{
						if (norm.compareTo(condition.getThreshold()) > 0)
						{
							abort = yesCode;
						}
						else
						{
							abort = noCode;
						}
					}
				}
				break;
			case 6:
				if (mapInfo.isTracked() && condition.getThreshold() != null)
				{
					BigDecimal norm = lookup.getMeasure(mapInfo,
							tree2, learnerId, true, condition.getObjectiveId(), false,
							false, sibling, ignoreConstrainedChoice, false);

					if (norm != null)
					{
						if (norm.compareTo(condition.getThreshold()) < 0)
						{
							abort = yesCode;
						}
						else
						{
							abort = noCode;
						}
					}
				}
				break;
			case 7:
				if (mapInfo.isTracked())
				{
					if (lookup.getMeasure(mapInfo,
							tree2, learnerId, false, condition.getObjectiveId(), false,
							false, sibling, ignoreConstrainedChoice, false) != null)
					{
						abort = yesCode;
					}
					else
					{
						abort = noCode;
					}
				}
				break;
			case 8:
				if (mapInfo.isTracked())
				{
					if (lookup.getAttemptStatus(tree2, learnerId,
							condition.getOperator() == RuleOperator.NOT, nodesToIgnore, false,
							sibling, learner, ignoreConstrainedChoice, false) != null)
					{
						abort = yesCode;
					}
					else
					{
						abort = noCode;
					}
				}
				break;
			case 9: {
				boolean objectiveMet = ! mapInfo.isTracked();
				if ( ! objectiveMet)
				{
					for (ConditionTerm currObj: mapInfo.getObjectives())
					{
						if ((condition.getObjectiveId() != null &&
								condition.getObjectiveId().equals(currObj.getId())) ||
								condition.getObjectiveId() == null && currObj.isPrimary())
						{
							String norm = lookup.getObjectiveStatus(mapInfo,
									tree2, learnerId, condition.getObjectiveId(), false, sibling,
									ignoreConstrainedChoice);

							if (norm == null)
							{
								abort = noCode;
							}
							else if (norm.equals(decode(5564, -5076)))
							{
								continue;
							}
							else if (norm.equals(decode(5567, -7865))
									|| norm.equals(decode(5565, -7384)))
							{
								abort = yesCode;
							}
							else
							{
								abort = noCode;
							}
							objectiveMet = true;
						}
					}
				}

				if ( ! objectiveMet)
				{
					String completionStatus = lookup.getCompletionStatus(tree2, learnerId,
							condition.getOperator() == RuleOperator.NOT, nodesToIgnore, false, sibling,
							learner, ignoreConstrainedChoice, false);

					if (completionStatus != null)
					{
						if (completionStatus.equals(decode(5564, -5076)))
						{
							continue;
						}
						abort = yesCode;
					}
					else
					{
						abort = noCode;
					}
				}
				break;
			}
			case 10: {
				String completionStatus = lookup.getAttemptStatus(tree2, learnerId,
						condition.getOperator() == RuleOperator.NOT, nodesToIgnore, true,
						sibling, learner, ignoreConstrainedChoice, false);

				if (completionStatus == null)
				{
					break;
				}
				if (completionStatus.equals(decode(5564, -5076)))
				{
					continue;
				}
				if (completionStatus.equals(LessonStatus.COMPLETED.toString())
						|| completionStatus.equals(LessonStatus.PASSED.toString()))
				{
					abort = yesCode;
				}
				else
				{
					abort = noCode;
				}
				break;
			}
			case 11:
			case 12:
			default:
				abort = noCode;
				break;
			}

			if (condition.getOperator() == RuleOperator.NOT)
			{
				if (abort == yesCode)
				{
					abort = noCode;
				}
				else if (abort == noCode)
				{
					abort = yesCode;
				}
			}

			// combine the result of this condition with the previous ones
			if (abort == noCode)
			{
				if (combinator == ConditionCombinator.ALL)
				{
					combined = noCode;
					break;
				}
				if (combined == blankCode)
				{
					combined = noCode;
				}
			}
			else if (abort == yesCode)
			{
				if (combinator == ConditionCombinator.ANY)
				{
					combined = yesCode;
					break;
				}
				if (combined == blankCode)
				{
					combined = yesCode;
				}
			}
			else if (combinator == ConditionCombinator.ANY)
			{
				if (combined == blankCode || combined == noCode)
				{
					combined = unknownCode;
				}
			}
			else if (combined == blankCode || combined == yesCode)
			{
				combined = unknownCode;
			}
		}
		return combined == yesCode || combined == unknownCode && ignoreActivityStatus;
	}

	/**
	 * Resets all leaf nodes below the given node for the learner.
	 *
	 * @param blob the interface object that will reset data
	 * @param ignore the node whose leaf nodes are reset
	 * @param learner the learner
	 * @param tree1 The tree to reset the leaf nodes of
	 */
	public static void resetLeafNodes(final GoalKind blob,
			final String ignore, final String learner, final ContentOrganization tree1)
	{
		for (String currentInstructional: tree1.getAllLeafNodeIds(ignore))
		{
			blob.resetAttempts(learner, currentInstructional, true);
		}
	}

	private static String decode(int id, int seed) {
		int slot = (id ^ 0x15bf) & 0xffff;
		if (decodedStrings[slot] == null) {
			char[] chars = encodedStrings[slot].toCharArray();
			int offset = DECODE_OFFSETS[chars[0] & 0xff];
			int evenKey = (seed & 0xff) - offset;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - offset;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int index = 0; index < chars.length; index++) {
				if (index % 2 == 0) {
					chars[index] = (char) (chars[index] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[index]) & 0xff;
				} else {
					chars[index] = (char) (chars[index] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[index]) & 0xff;
				}
			}
			decodedStrings[slot] = new String(chars).intern();
		}
		return decodedStrings[slot];
	}
}
