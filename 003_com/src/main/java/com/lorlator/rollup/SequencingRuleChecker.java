package com.lorlator.rollup;

import com.lorlator.appl.content.ContentOrganization;
import com.lorlator.appl.content.Navigable;
import com.lorlator.aicc.a.a.listfunctions.NavigationCommand;
import com.lorlator.aicc.a.a.listfunctions.NavigationRequest;
import com.lorlator.aicc.runtime.status.AttemptStatus;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

/**
 * This class checks the sequencing rules at a given content node during a learner's navigation of a course.
 * It evaluates pre-condition, post-condition and exit rules as well as attempt limits.
 */
public class SequencingRuleChecker
{
	private static final char DASH_FLAG = '-';
	private static final char YES_FLAG = 'Y';
	private static final char NO_FLAG = 'N';
	private static final char UNKNOWN_FLAG = 'U';
	
	private final Record engine;
	
	private static final String[] ENCODED_STRINGS;
	private static final String[] DECODED_STRINGS;
	
	// Loads the encoded string table.
	static
	{
		String[] strings = new String[4];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = 9;
		int position = -1;
		int seed = 5;
		boolean lastBlock = false;
		while (true)
		{
			position++;
			char[] chars = data.substring(position, position + partLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
					case 0: mask = 111; break;
					case 1: mask = 127; break;
					case 2: mask = 231; break;
					case 3: mask = 127; break;
					case 4: mask = 67; break;
					case 5: mask = 49; break;
					default: mask = 184; break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			}
			while (index < chars.length);
			strings[count++] = new String(chars).intern();
			
			position += partLength;
			if (position < dataLength)
			{
				partLength = data.charAt(position);
				continue;
			}
			if (lastBlock)
			{
				break;
			}
			data = "";
			dataLength = data.length();
			partLength = 6;
			position = -1;
			seed = 172;
			lastBlock = true;
		}
		ENCODED_STRINGS = strings;
		DECODED_STRINGS = new String[4];
	}
	
	/**
	 * Public constructor.
	 * 
	 * @param engine The rollup engine used to read and record attempt data.
	 *
	 */
	public SequencingRuleChecker(Record engine)
	{
		this.engine = engine;
	}
	
	/**
	 * This method uses sequencing data to determine if a Navigable node can be delivered at this point in the
	 * course. It checks the ancestors, the pre-condition rules and the attempt limit to determine
	 * if a node can be delivered. It may also skip a node by recording it as skipped.
	 * 
	 * @param organization The organization that defines the structure of the course.
	 * @param nodeId The node ID of the node to check for proper navigation.
	 * @param sessionId The session ID of the node to check for proper navigation.
	 * @param navMode The current navigation mode.
	 * @param preferredPath The preferred ordered path.
	 * @param alternatePath An alternate ordered path.
	 * @param recordSkipCondition Indicates if the skipped leaf nodes should be recorded or not.
	 * @param activityId Identifies the activity being navigated.
	 * @param choiceTargetId The target node ID of a choice or jump request.
	 * @return The navigation result indicating if the node should be skipped, is not allowed, or can be delivered.
	 * 
	 */
	public NavigationResult checkNavigation(ContentOrganization organization, String nodeId, String sessionId,
			NavigationMode navMode, List<String> preferredPath, List<String> alternatePath, boolean recordSkipCondition,
			String activityId, String choiceTargetId)
	{
		// Check parent hierarchy using recursive call.
		Navigable parent = organization.getDirectParentNode(nodeId);
		if (parent != organization)
		{
			NavigationResult parentResult = checkNavigation(organization, parent.getNodeId(), sessionId, navMode,
				preferredPath, alternatePath, recordSkipCondition, activityId, choiceTargetId);
			if (NavigationResult.NOT_ALLOWED == parentResult || NavigationResult.SKIPPED == parentResult)
			{
				return parentResult;
			}
		}
	
		// Process this node.
		Navigable node = organization.getNode(nodeId);
		SequencingControl sequencing = node.getSequencing();
		
		// If current node is jump target, allow nodes before in ordered path to be delivered.
		if (choiceTargetId != null)
		{
			if ((preferredPath != null && !preferredPath.isEmpty() && preferredPath.indexOf(choiceTargetId) > 0 && 
				preferredPath.indexOf(nodeId) <= preferredPath.indexOf(choiceTargetId)) || 
				(alternatePath != null && !alternatePath.isEmpty() && alternatePath.indexOf(choiceTargetId) > 0 && 
				alternatePath.indexOf(nodeId) <= alternatePath.indexOf(choiceTargetId)))
			{
				return NavigationResult.ALLOWED;
			}
		}

		// Check pre-condition rules for skip, restrict, and stop.
		for (SequencingRule rule : sequencing.getRules(SequencingPhase.PRE))
		{
			if (evaluateRules(engine, rule.getConditions(), rule.getConditionMode(),
				sequencing, nodeId, sessionId, organization, preferredPath, false,
				alternatePath, activityId, choiceTargetId, false))
			{
				if (PreRuleAction.SKIP == rule.getAction())
				{
					// Mark the node as skipped.
					if (recordSkipCondition)
					{
						engine.recordSkipped(sessionId, organization.getAllLeafNodeIds(nodeId));
					}
					
					return NavigationResult.SKIPPED;
				}
				else if (PreRuleAction.DISABLED == rule.getAction())
				{
					return NavigationResult.NOT_ALLOWED;
				}
				else if (PreRuleAction.HIDDEN_FROM_CHOICE == rule.getAction())
				{
					return (NavigationMode.CHOICE == navMode) ? NavigationResult.HIDDEN_FROM_CHOICE :
							NavigationResult.ALLOWED;
				}
				else if (PreRuleAction.STOP_FORWARD_TRAVERSAL == rule.getAction())
				{
					return NavigationResult.STOP_FORWARD_TRAVERSAL;
				}
				break;
			}
		}
		
		// Check attempt limit.
		if (sequencing.getAttemptLimit() > 0)
		{
			boolean limitOk = false;
			if (choiceTargetId == null)
			{
				// No target is specified, so the limit applies on the alternate path.
				if (alternatePath == null || alternatePath.contains(nodeId))
				{
					limitOk = true;
				}
			}
			if (choiceTargetId != null)
			{
				if ((preferredPath != null && preferredPath.indexOf(nodeId) > preferredPath.indexOf(choiceTargetId)) ||
					(alternatePath != null && alternatePath.indexOf(nodeId) > alternatePath.indexOf(choiceTargetId)))
				{
					limitOk = true;
				}
			}
			
			if (limitOk)
			{
				if (engine.countAttempts(sessionId, nodeId, organization.getNode(nodeId).isLeaf()) >=
						sequencing.getAttemptLimit())
				{
					return NavigationResult.NOT_ALLOWED;
				}
			}
		}
		return NavigationResult.ALLOWED;
	}

	/**
	 * Checks the exit and post-condition rules associated with the current node, and modifies the
	 * navigation command to correspond appropriately with the rules.
	 * 
	 * @param controlMode The requested navigation command.
	 * @param organization The organization that defines the structure of the course.
	 * @param request The request encapsulating the input and output parameters of a navigation request, including the target node ID.
	 * @param activityId The ID of the node as delivered in the current activity.
	 * @return The resulting navigation command, or null to exit all.
	 */
	public String resolveNavigation(String controlMode, ContentOrganization organization, NavigationRequest request,
		String activityId)
	{
		boolean hasExit = applyExitRules(organization, request, activityId);
		
		String newControl = applyPostRules(controlMode, organization, request, hasExit, activityId);

		return newControl;
	}
	
	/**
	 * Processes the EXIT condition rules of the parent of the request's target node, or of the organization if there is
	 * no target node. If a rule matches, then the request's target node is set to that node.
	 * 
	 * @param organization The organization that defines the structure of the course.
	 * @param request The request encapsulating the input and output parameters of a navigation request, including the target node ID.
	 * @param activityId The ID of the node as delivered in the current activity.
	 * @return Flag indicating if an exit rule condition is satisfied, and request has been updated to reflect it.
	 */
	private boolean applyExitRules(ContentOrganization organization, NavigationRequest request, String activityId)
	{
		String sessionId = request.getSessionId();
		
		// Find the node whose exit rules apply.
		Navigable recentNode = null;
		if (request.getTargetNodeId() == null)
		{
			recentNode = organization;
		}
		else
		{
			recentNode = organization.getDirectParentNode(request.getTargetNodeId());
		}
		boolean found = false;
		SequencingControl sequencing = recentNode.getSequencing();
		
		// Check the exit rules of that node.
		List<SequencingRule> rules = sequencing.getRules(SequencingPhase.EXIT);
		if (!rules.isEmpty())
		{
			List<String> purposeList = organization.getActiveActivities(request.getTargetNodeId());
			for (Iterator finder = rules.iterator(); finder.hasNext(); )
			{
				SequencingRule detail = (SequencingRule) finder.next();
				if (evaluateRules(engine, detail.getConditions(), detail.getConditionMode(),
					sequencing, recentNode.getNodeId(), sessionId, organization,
					purposeList, false, null, activityId, null, false))
				{
					// Rule matches.
					request.setTargetNodeId(recentNode.getNodeId());
					found = true;
					break;
				}
			}
		}
		
		return found;
	}
	
	/**
	 * Processes the POST condition rules that apply to the current node. If a rule matches the current request,
	 * then the navigation command is updated to reflect the result of the post rule action.
	 * 
	 * @param controlMode The requested navigation command.
	 * @param organization The organization that defines the structure of the course.
	 * @param request The request encapsulating the input and output parameters of a navigation request, including the target node ID.
	 * @param hasExit Flag indicating if an exit rule matched.
	 * @param activityId The ID of the node as delivered in the current activity.
	 * @return The resulting navigation command, or null to exit all.
	 */
	private String applyPostRules(String controlMode, ContentOrganization organization, NavigationRequest request,
		boolean hasExit, String activityId)
	{
		// Find post rules.
		String recentNodeId = request.getTargetNodeId();
		String sessionId = request.getSessionId();
		SequencingControl sequencing = (recentNodeId == null) ? organization.getSequencing() : 
			organization.getNode(recentNodeId).getSequencing();
		String newControl = controlMode;
		List<SequencingRule> rules = sequencing.getRules(SequencingPhase.POST);
		if (!rules.isEmpty())
		{
			List<String> purposeList = organization.getActiveActivities(recentNodeId);
			for (Iterator finder = rules.iterator(); finder.hasNext(); )
			{
				SequencingRule detail = (SequencingRule) finder.next();
				if (evaluateRules(engine, detail.getConditions(), detail.getConditionMode(),
					sequencing, recentNodeId, sessionId, organization, purposeList, false,
					null, activityId, null, false))
				{
					// Process action.
					if (ExitRuleAction.EXIT_ALL == detail.getAction())
					{
						newControl = null;
						break;
					}
					else if (ExitRuleAction.PREVIOUS == detail.getAction())
					{
						newControl = NavigationCommand.PREVIOUS.getValue();
						break;
					}
					else if (ExitRuleAction.CONTINUE == detail.getAction())
					{
						newControl = NavigationCommand.CONTINUE.getValue();
						break;
					}
					else if (ExitRuleAction.RETRY == detail.getAction())
					{
						newControl = NavigationCommand.RETRY.getValue();
						break;
					}
					else if (ExitRuleAction.RETRY_ALL == detail.getAction())
					{
						// Flag all leaf nodes of the organization for the retry.
						markLeafNodes(engine, null, request.getSessionId(), organization);

						newControl = NavigationCommand.RETRY_ALL.getValue();
						break;
					}
					else if (ExitRuleAction.EXIT_PARENT == detail.getAction())
					{
						request.setTargetNodeId(organization.getDirectParentNode(request.getTargetNodeId()).getNodeId());
						if (request.getTargetNodeId() == null)
						{
							return null;
						}
						else
						{
							return resolveNavigation(NavigationCommand.NEXT_SIBLING.getValue(),
								organization, request, activityId);
						}
					}
					break;
				}
			}
		}
		
		// If an exit rule triggered, use the sibling forms of previous and continue.
		if (hasExit)
		{
			if (NavigationCommand.PREVIOUS.getValue().equals(newControl))
			{
				newControl = NavigationCommand.PREVIOUS_SIBLING.getValue();
			}
			else if (NavigationCommand.CONTINUE.getValue().equals(newControl))
			{
				newControl = NavigationCommand.NEXT_SIBLING.getValue();
			}
		}
		return newControl;
	}
	
	/**
	 * This method evaluates a set of rule conditions to determine if the joined result of all terms is true or false.
	 * 
	 * @param engine The rollup engine that calculates rolledup values such as objectives, attempts, and progress.
	 * @param conditions The list of conditions that must be evaluated as a set.
	 * @param combinationType A value specifying how to combine each term of the rule logically. ANY means that a logical
	 *          OR is used, while ALL means that a logical AND is used.
	 * @param sequencing The sequencing control info containing rollup rules and objectives.
	 * @param nodeId The node ID of the node that contains the condition rules.
	 * @param sessionId Identifies the session used to track attempts.
	 * @param organization The organization that defines the structure of the course.
	 * @param ordinalPath The ordered path through the organizational hierarchy.
	 * @param restrictionAllowedIfEmptyActivityList The result returned when the combined result is unknown.
	 * @param alternatePath An alternate ordered path.
	 * @param activityId The ID of the node as delivered in the current activity.
	 * @param choiceTarget The target node of the current choice or jump navigation request, used to check if limit
	 *          conditions apply or not.
	 * @param titleCategoryMissing Flag passed on to the rollup computations.
	 * @return A return value of true means that the rule evaluated to true, and a return value of false means
	 *          the rule evaluated to false.
	 */
	public static boolean evaluateRules(Record engine, List<RuleCondition> conditions, RuleConditionMode combinationType,
		SequencingControl sequencing, String nodeId, String sessionId,
		ContentOrganization organization, List<String> ordinalPath, boolean restrictionAllowedIfEmptyActivityList,
		List<String> alternatePath, String activityId, String choiceTarget, boolean titleCategoryMissing)
	{
		// Evaluate each term and combine the results.
		char output = DASH_FLAG;
		RollupProcessor rollup = new RollupProcessor(engine, organization);
		for (Iterator iter = conditions.iterator(); iter.hasNext(); )
		{
			RuleCondition condition = (RuleCondition) iter.next();
			
			char term = UNKNOWN_FLAG;
			switch (condition.getConditionType())
			{
				case ALWAYS:
				{
					term = YES_FLAG;
					break;
				}
				
				case SATISFIED:
				{
					if (!sequencing.usesMeasures())
					{
						break;
					}
					
					// Check primary rolledup objective first.
					boolean found = false;
					boolean lock = false;
					for (Iterator objIter = sequencing.getObjectives().iterator(); objIter.hasNext(); )
					{
						ConditionalObjective objective = (ConditionalObjective) objIter.next();
						if ((condition.getObjectiveId() != null && condition.getObjectiveId().equals(objective.getObjectiveId())) ||
							(condition.getObjectiveId() == null && objective.isDefault()))
						{
							lock = objective.isForced();
							
							// Nodes on the ordinal path skip the measure check unless overridden locally.
							if (!sequencing.isLocalOverride() && ordinalPath.contains(nodeId))
							{
								break;
							}
							if (objective.getMeasureThreshold() != null)
							{
								BigDecimal measure = rollup.computeMeasure(sequencing, nodeId, sessionId, true,
									condition.getObjectiveId(), true, false, activityId, titleCategoryMissing, false);
								if (measure != null)
								{
									if (measure.compareTo(objective.getMeasureThreshold()) >= 0)
									{
										term = YES_FLAG;
									}
									else
									{
										term = NO_FLAG;
									}
									
									found = true;
									break;
								}
							}
						}
					}
					if (found || lock)
					{
						break;
					}
					
					// Check the rolledup objective status.
					for (ConditionalObjective objective : sequencing.getObjectives())
					{
						if ((condition.getObjectiveId() != null && condition.getObjectiveId().equals(objective.getObjectiveId())) ||
								(condition.getObjectiveId() == null && objective.isDefault()))
						{
							found = true;
							
							String status = rollup.getRollupStatus(sequencing, nodeId, sessionId,
								condition.getObjectiveId(), false, activityId, titleCategoryMissing);
							if (status != null)
							{
								if (status.equals(decodeString(-2829, -22568)))
								{
									continue;
								}
								if (status.equals(decodeString(-2830, 24309)))
								{
									term = YES_FLAG;
								}
								else if (status.equals(decodeString(-2831, 26938)))
								{
									term = NO_FLAG;
								}
								break;
							}
						}
					}
					if (found)
					{
						break;
					}
					
					// Check completion rules.
					String status = rollup.getSatisfiedStatus(nodeId, sessionId,
						(condition.getOperator() == ConditionOperator.NOT), ordinalPath, true, activityId,
						choiceTarget, titleCategoryMissing, false);
					if (status != null)
					{
						if (status.equals(decodeString(-2829, -22568)))
						{
							continue;
						}
						if (status.equals(AttemptStatus.COMPLETED.toString()) ||
							status.equals(AttemptStatus.PASSED.toString()) ||
							status.equals(decodeString(-2832, 32172)))
						{
							term = YES_FLAG;
						}
						else
						{
							term = NO_FLAG;
						}
					}
					break;
				}
				
				case CONSTRAINED_CHOICE:
				{
					term = NO_FLAG;
					
					// Nodes up to the choice target count as not attempted.
					if (choiceTarget != null &&
						(ordinalPath == null ||
						ordinalPath.indexOf(nodeId) <= ordinalPath.indexOf(choiceTarget)) &&
						(alternatePath == null ||
						alternatePath.indexOf(nodeId) <= alternatePath.indexOf(choiceTarget)))
					{
						break;
					}
					
					// Check for attempts on current.
					if (engine.countAttempts(sessionId, nodeId, organization.getNode(nodeId).isLeaf()) > 0)
					{
						term = YES_FLAG;
						break;
					}
					
					term = NO_FLAG;
					break;
				}
				
				case ATTEMPT_LIMIT_EXCEEDED:
				{
					if (sequencing.getAttemptLimit() <= 0)
					{
						break;
					}
					
					term = NO_FLAG;
					
					boolean limitOk = false;
					if (choiceTarget == null)
					{
						// No target is specified, so the limit applies on the alternate path.
						if (alternatePath == null || alternatePath.contains(nodeId))
						{
							limitOk = true;
						}
					}
					if (choiceTarget != null)
					{
						if ((alternatePath != null && alternatePath.indexOf(nodeId) > alternatePath.indexOf(choiceTarget)) ||
							(ordinalPath != null && ordinalPath.indexOf(nodeId) > ordinalPath.indexOf(choiceTarget)))
						{
							limitOk = true;
						}
					}
					
					if (limitOk)
					{
						if (engine.countAttempts(sessionId, nodeId, 
							organization.getNode(nodeId).isLeaf()) >= 
								sequencing.getAttemptLimit())
						{
							term = YES_FLAG;
						}
					}
					break;
				}
				
				case OBJECTIVE_MEASURE_GREATER_THAN:
				{
					if (!sequencing.usesMeasures() || condition.getMeasure() == null)
					{
						break;
					}
					
					BigDecimal measure = rollup.computeMeasure(sequencing, nodeId, sessionId,
						false, condition.getObjectiveId(), false, false, activityId, titleCategoryMissing, false);
					if (measure != null)
					{
						if (measure.compareTo(condition.getMeasure()) > 0)
						{
							term = YES_FLAG;
						}
						else
						{
							term = NO_FLAG;
						}
					}
					break;
				}
				
				case OBJECTIVE_MEASURE_LESS_THAN:
				{
					if (!sequencing.usesMeasures() || condition.getMeasure() == null)
					{
						break;
					}
					
					BigDecimal measure = rollup.computeMeasure(sequencing, nodeId, sessionId,
						true, condition.getObjectiveId(), false, false, activityId, titleCategoryMissing, false);
					if (measure != null)
					{
						if (measure.compareTo(condition.getMeasure()) < 0)
						{
							term = YES_FLAG;
						}
						else
						{
							term = NO_FLAG;
						}
					}
					break;
				}
				
				case PROGRESSED:
				{
					if (!sequencing.usesMeasures())
					{
						break;
					}
					
					if (rollup.computeMeasure(sequencing, nodeId, sessionId, false,
						condition.getObjectiveId(), false, false, activityId, titleCategoryMissing, false) != null)
					{
						term = YES_FLAG;
					}
					else
					{
						term = NO_FLAG;
					}
					break;
				}
				
				case ATTEMPTED:
				{
					if (!sequencing.usesMeasures())
					{
						break;
					}
					
					if (rollup.getCompletedStatus(nodeId, sessionId,
						(condition.getOperator() == ConditionOperator.NOT), ordinalPath, false, activityId,
						choiceTarget, titleCategoryMissing, false) != null)
					{
						term = YES_FLAG;
					}
					else
					{
						term = NO_FLAG;
					}
					break;
				}
				
				case ACTIVITY_PROGRESS_KNOWN:
				{
					if (!sequencing.usesMeasures())
					{
						break;
					}
					
					// Check the rolledup objective status of every matching objective.
					boolean found = false;
					for (ConditionalObjective objective : sequencing.getObjectives())
					{
						if ((condition.getObjectiveId() != null && condition.getObjectiveId().equals(objective.getObjectiveId())) ||
								(condition.getObjectiveId() == null && objective.isDefault()))
						{
							String status = rollup.getRollupStatus(sequencing, nodeId, sessionId,
								condition.getObjectiveId(), false, activityId, titleCategoryMissing);
							if (status == null)
							{
								term = NO_FLAG;
							}
							else if (status.equals(decodeString(-2829, -22568)))
							{
								continue;
							}
							else if (status.equals(decodeString(-2830, 24309)) ||
									status.equals(decodeString(-2831, 26938)))
							{
								term = YES_FLAG;
							}
							else
							{
								term = NO_FLAG;
							}
							found = true;
						}
					}
					if (found)
					{
						break;
					}
					
					// Check completion rules.
					String status = rollup.getSatisfiedStatus(nodeId, sessionId,
						(condition.getOperator() == ConditionOperator.NOT), ordinalPath, false, activityId,
						choiceTarget, titleCategoryMissing, false);
					if (status != null)
					{
						if (status.equals(decodeString(-2829, -22568)))
						{
							continue;
						}
						term = YES_FLAG;
					}
					else
					{
						term = NO_FLAG;
					}
					break;
				}
				
				case COMPLETED:
				{
					String status = rollup.getCompletedStatus(nodeId, sessionId,
						(condition.getOperator() == ConditionOperator.NOT), ordinalPath, true, activityId,
						choiceTarget, titleCategoryMissing, false);
					if (status == null)
					{
						break;
					}
					if (status.equals(decodeString(-2829, -22568)))
					{
						continue;
					}
					if (status.equals(AttemptStatus.COMPLETED.toString()) ||
						status.equals(AttemptStatus.PASSED.toString()))
					{
						term = YES_FLAG;
					}
					else
					{
						term = NO_FLAG;
					}
					break;
				}
				
				case ACTIVITY_ABSOLUTE_DURATION_LT:
				case ACTIVITY_EXPERIENCED_DURATION_LT:
				default:
				{
					term = NO_FLAG;
					break;
				}
			}
			
			// Handle NOT operator wrapping a single conjunct term condition here.
			if (condition.getOperator() == ConditionOperator.NOT)
			{
				if (term == YES_FLAG)
				{
					term = NO_FLAG;
				}
				else if (term == NO_FLAG)
				{
					term = YES_FLAG;
				}
			}
			// Handle join operator between this condition and the previous ones.
			if (term == NO_FLAG)
			{
				if (combinationType == RuleConditionMode.ALL)
				{
					output = NO_FLAG;
					break;
				}
				
				if (output == DASH_FLAG)
				{
					output = NO_FLAG;
				}
			}
			else if (term == YES_FLAG)
			{
				if (combinationType == RuleConditionMode.ANY)
				{
					output = YES_FLAG;
					break;
				}
				
				if (output == DASH_FLAG)
				{
					output = YES_FLAG;
				}
			}
			else if (combinationType == RuleConditionMode.ANY)
			{
				if (output != DASH_FLAG && output != NO_FLAG)
				{
					continue;
				}
				
				output = UNKNOWN_FLAG;
			}
			else if (output == DASH_FLAG || output == YES_FLAG)
			{
				output = UNKNOWN_FLAG;
			}
		}
		
		// An unknown result resolves to the given default.
		if (output == YES_FLAG)
		{
			return true;
		}
		else
		{
			return (output == UNKNOWN_FLAG ? restrictionAllowedIfEmptyActivityList : false);
		}
	}
	
	public static void markLeafNodes(Record engine, String nodeId, String sessionId, ContentOrganization organization)
	{
		// Apply changes to leaf nodes.
		for (Iterator leafIter = organization.getAllLeafNodeIds(nodeId).iterator();
			leafIter.hasNext(); )
		{
			String leafNodeId = (String) leafIter.next();
			engine.setLeafFlag(sessionId, leafNodeId, true);
		}
	}
	
	// Decodes an entry of the encoded string table.
	private static String decodeString(int id, int key)
	{
		int index = (id ^ 0xfffff4f0) & 0xffff;
		if (DECODED_STRINGS[index] == null)
		{
			char[] chars = ENCODED_STRINGS[index].toCharArray();
			int shift;
			switch (chars[0] & 0xff)
			{
				case 0: shift = 76; break;
				case 1: shift = 208; break;
				case 2: shift = 135; break;
				case 3: shift = 53; break;
				case 4: shift = 205; break;
				case 5: shift = 226; break;
				case 6: shift = 181; break;
				case 7: shift = 91; break;
				case 8: shift = 93; break;
				case 9: shift = 132; break;
				case 10: shift = 224; break;
				case 11: shift = 19; break;
				case 12: shift = 192; break;
				case 13: shift = 217; break;
				case 14: shift = 67; break;
				case 15: shift = 87; break;
				case 16: shift = 18; break;
				case 17: shift = 97; break;
				case 18: shift = 85; break;
				case 19: shift = 125; break;
				case 20: shift = 231; break;
				case 21: shift = 37; break;
				case 22: shift = 159; break;
				case 23: shift = 198; break;
				case 24: shift = 223; break;
				case 25: shift = 250; break;
				case 26: shift = 206; break;
				case 27: shift = 171; break;
				case 28: shift = 89; break;
				case 29: shift = 84; break;
				case 30: shift = 237; break;
				case 31: shift = 236; break;
				case 32: shift = 12; break;
				case 33: shift = 114; break;
				case 34: shift = 137; break;
				case 35: shift = 184; break;
				case 36: shift = 39; break;
				case 37: shift = 38; break;
				case 38: shift = 121; break;
				case 39: shift = 5; break;
				case 40: shift = 145; break;
				case 41: shift = 156; break;
				case 42: shift = 31; break;
				case 43: shift = 113; break;
				case 44: shift = 46; break;
				case 45: shift = 1; break;
				case 46: shift = 3; break;
				case 47: shift = 190; break;
				case 48: shift = 75; break;
				case 49: shift = 64; break;
				case 50: shift = 104; break;
				case 51: shift = 230; break;
				case 52: shift = 195; break;
				case 53: shift = 215; break;
				case 54: shift = 154; break;
				case 55: shift = 33; break;
				case 56: shift = 96; break;
				case 57: shift = 138; break;
				case 58: shift = 193; break;
				case 59: shift = 126; break;
				case 60: shift = 235; break;
				case 61: shift = 129; break;
				case 62: shift = 218; break;
				case 63: shift = 196; break;
				case 64: shift = 32; break;
				case 65: shift = 29; break;
				case 66: shift = 244; break;
				case 67: shift = 55; break;
				case 68: shift = 253; break;
				case 69: shift = 21; break;
				case 70: shift = 45; break;
				case 71: shift = 77; break;
				case 72: shift = 117; break;
				case 73: shift = 207; break;
				case 74: shift = 210; break;
				case 75: shift = 90; break;
				case 76: shift = 48; break;
				case 77: shift = 133; break;
				case 78: shift = 11; break;
				case 79: shift = 182; break;
				case 80: shift = 213; break;
				case 81: shift = 57; break;
				case 82: shift = 36; break;
				case 83: shift = 240; break;
				case 84: shift = 120; break;
				case 85: shift = 6; break;
				case 86: shift = 246; break;
				case 87: shift = 143; break;
				case 88: shift = 197; break;
				case 89: shift = 61; break;
				case 90: shift = 243; break;
				case 91: shift = 204; break;
				case 92: shift = 168; break;
				case 93: shift = 187; break;
				case 94: shift = 95; break;
				case 95: shift = 112; break;
				case 96: shift = 216; break;
				case 97: shift = 28; break;
				case 98: shift = 100; break;
				case 99: shift = 60; break;
				case 100: shift = 162; break;
				case 101: shift = 202; break;
				case 102: shift = 241; break;
				case 103: shift = 74; break;
				case 104: shift = 27; break;
				case 105: shift = 172; break;
				case 106: shift = 239; break;
				case 107: shift = 47; break;
				case 108: shift = 110; break;
				case 109: shift = 49; break;
				case 110: shift = 102; break;
				case 111: shift = 8; break;
				case 112: shift = 78; break;
				case 113: shift = 2; break;
				case 114: shift = 163; break;
				case 115: shift = 94; break;
				case 116: shift = 65; break;
				case 117: shift = 72; break;
				case 118: shift = 149; break;
				case 119: shift = 35; break;
				case 120: shift = 200; break;
				case 121: shift = 146; break;
				case 122: shift = 161; break;
				case 123: shift = 118; break;
				case 124: shift = 214; break;
				case 125: shift = 152; break;
				case 126: shift = 23; break;
				case 127: shift = 140; break;
				case 128: shift = 185; break;
				case 129: shift = 153; break;
				case 130: shift = 139; break;
				case 131: shift = 212; break;
				case 132: shift = 155; break;
				case 133: shift = 108; break;
				case 134: shift = 189; break;
				case 135: shift = 92; break;
				case 136: shift = 176; break;
				case 137: shift = 40; break;
				case 138: shift = 101; break;
				case 139: shift = 83; break;
				case 140: shift = 26; break;
				case 141: shift = 147; break;
				case 142: shift = 17; break;
				case 143: shift = 225; break;
				case 144: shift = 177; break;
				case 145: shift = 128; break;
				case 146: shift = 9; break;
				case 147: shift = 71; break;
				case 148: shift = 22; break;
				case 149: shift = 73; break;
				case 150: shift = 54; break;
				case 151: shift = 25; break;
				case 152: shift = 127; break;
				case 153: shift = 180; break;
				case 154: shift = 173; break;
				case 155: shift = 119; break;
				case 156: shift = 4; break;
				case 157: shift = 144; break;
				case 158: shift = 203; break;
				case 159: shift = 14; break;
				case 160: shift = 157; break;
				case 161: shift = 88; break;
				case 162: shift = 249; break;
				case 163: shift = 62; break;
				case 164: shift = 70; break;
				case 165: shift = 0; break;
				case 166: shift = 16; break;
				case 167: shift = 136; break;
				case 168: shift = 82; break;
				case 169: shift = 80; break;
				case 170: shift = 169; break;
				case 171: shift = 248; break;
				case 172: shift = 191; break;
				case 173: shift = 20; break;
				case 174: shift = 251; break;
				case 175: shift = 42; break;
				case 176: shift = 233; break;
				case 177: shift = 166; break;
				case 178: shift = 141; break;
				case 179: shift = 151; break;
				case 180: shift = 134; break;
				case 181: shift = 211; break;
				case 182: shift = 174; break;
				case 183: shift = 103; break;
				case 184: shift = 183; break;
				case 185: shift = 69; break;
				case 186: shift = 124; break;
				case 187: shift = 50; break;
				case 188: shift = 158; break;
				case 189: shift = 242; break;
				case 190: shift = 232; break;
				case 191: shift = 109; break;
				case 192: shift = 148; break;
				case 193: shift = 116; break;
				case 194: shift = 247; break;
				case 195: shift = 30; break;
				case 196: shift = 10; break;
				case 197: shift = 238; break;
				case 198: shift = 86; break;
				case 199: shift = 229; break;
				case 200: shift = 178; break;
				case 201: shift = 201; break;
				case 202: shift = 209; break;
				case 203: shift = 24; break;
				case 204: shift = 170; break;
				case 205: shift = 165; break;
				case 206: shift = 98; break;
				case 207: shift = 227; break;
				case 208: shift = 52; break;
				case 209: shift = 199; break;
				case 210: shift = 44; break;
				case 211: shift = 194; break;
				case 212: shift = 51; break;
				case 213: shift = 99; break;
				case 214: shift = 164; break;
				case 215: shift = 81; break;
				case 216: shift = 41; break;
				case 217: shift = 150; break;
				case 218: shift = 58; break;
				case 219: shift = 106; break;
				case 220: shift = 34; break;
				case 221: shift = 79; break;
				case 222: shift = 160; break;
				case 223: shift = 219; break;
				case 224: shift = 142; break;
				case 225: shift = 66; break;
				case 226: shift = 175; break;
				case 227: shift = 254; break;
				case 228: shift = 59; break;
				case 229: shift = 115; break;
				case 230: shift = 179; break;
				case 231: shift = 56; break;
				case 232: shift = 123; break;
				case 233: shift = 63; break;
				case 234: shift = 245; break;
				case 235: shift = 188; break;
				case 236: shift = 15; break;
				case 237: shift = 68; break;
				case 238: shift = 131; break;
				case 239: shift = 130; break;
				case 240: shift = 111; break;
				case 241: shift = 107; break;
				case 242: shift = 255; break;
				case 243: shift = 228; break;
				case 244: shift = 167; break;
				case 245: shift = 186; break;
				case 246: shift = 13; break;
				case 247: shift = 252; break;
				case 248: shift = 222; break;
				case 249: shift = 105; break;
				case 250: shift = 7; break;
				case 251: shift = 221; break;
				case 252: shift = 220; break;
				case 253: shift = 234; break;
				case 254: shift = 43; break;
				default: shift = 122; break;
			}
			int low = (key & 0xff) - shift;
			if (low < 0)
			{
				low += 256;
			}
			int high = ((key & 0xffff) >>> 8) - shift;
			if (high < 0)
			{
				high += 256;
			}
			for (int i = 0; i < chars.length; i++)
			{
				if (i % 2 == 0)
				{
					chars[i] = (char) (chars[i] ^ low);
					low = ((low >>> 3 | low << 5) ^ chars[i]) & 0xff;
				}
				else
				{
					chars[i] = (char) (chars[i] ^ high);
					high = ((high >>> 3 | high << 5) ^ chars[i]) & 0xff;
				}
			}
			DECODED_STRINGS[index] = new String(chars).intern();
		}
		return DECODED_STRINGS[index];
	}
}
