package com.lorlator.rollup;

import com.lorlator.aicc.data.model.LessonStatus;
import com.lorlator.appl.content.ContentOrganization;
import com.lorlator.appl.content.ContentOrganizationNode;
import com.lorlator.appl.content.Navigable;
import com.lorlator.tracking.data.model.CompletionStatus;
import com.lorlator.tracking.data.model.SuccessStatus;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Rolls up success status, completion status and measures from the leaf activities of a content organization
 * to their parent activities. Measures are rolled up as the weighted average of the tracked children; statuses
 * are rolled up through the rollup rules of a node or, when no rule applies, from the statuses of its children.
 */
public class RollupEvaluator {

	/** The data store. */
	private ActivityTracker dataStore;
	
	/** The organization. */
	private ContentOrganization organization;

	/** Partly decoded string table, filled by the static initializer. */
	private static final String[] STRING_TABLE;

	/** Fully decoded strings, filled on first use. */
	private static final String[] STRING_CACHE;

	static {
		String[] strings = new String[6];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char segmentLength = '\u0006';
		int position = -1;
		int mask = 143;
		boolean secondPass = false;
		while (true) {
			position++;
			String segment = data.substring(position, position + segmentLength);
			char[] chars = segment.toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0: key = 203; break;
				case 1: key = 224; break;
				case 2: key = 143; break;
				case 3: key = 90; break;
				case 4: key = 206; break;
				case 5: key = 171; break;
				default: key = 238; break;
				}
				chars[index] = (char) (chars[index] ^ (mask ^ key));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			if ((position += segmentLength) < dataLength) {
				segmentLength = data.charAt(position);
				continue;
			}
			if (secondPass) {
				break;
			}
			// continue with the second block of segments
			data = "";
			dataLength = "".length();
			segmentLength = '\t';
			position = -1;
			mask = 16;
			secondPass = true;
		}
		STRING_TABLE = strings;
		STRING_CACHE = new String[6];
	}
	
	/**
	 * Instantiates a new rollup evaluator.
	 *
	 * @param dataStore the data store
	 * @param organization the organization
	 */
	public RollupEvaluator(ActivityTracker dataStore, ContentOrganization organization) {

		this.dataStore = dataStore;
		this.organization = organization;
	}

	/**
	 * Gets the node success status.
	 *
	 * @param sequencing the sequencing
	 * @param nodeId the node id
	 * @param learnerId the learner id
	 * @param conditionKey the condition key
	 * @param applyandMeasureThresholds the apply and measure thresholds
	 * @param objectiveId the objective id
	 * @param continueOnWriteOnlyObjective the continue on write only objective
	 * @return the node success status
	 */
	public String getNodeSuccessStatus(SequencingControls sequencing, String nodeId, String learnerId, String conditionKey, boolean applyandMeasureThresholds, String objectiveId, boolean continueOnWriteOnlyObjective) {

		boolean keepLooping = ActivityTracker.keepLooping();
		Navigable node;
		boolean soFarSoGood = false;

		if (nodeId == null) {
			node = organization;
		} else {
			node = organization.getNode(nodeId);
		}

		if (!node.getSequencing().isTracked()) {
			// untracked node
			return decodeString(1115, -9270);

		} else if (node.isLeaf()) {
			return getLeafSuccessStatus(sequencing, learnerId, node, conditionKey, organization.getObjectivesGlobalToSystem(), objectiveId, continueOnWriteOnlyObjective);
		} else {
			if (applyandMeasureThresholds) {
				for (String nodeIdentifier : node.getChildNodes().getNodeIdList()) {
					ContentOrganizationNode childNode = this.organization.getNode(nodeIdentifier);
					String primitiveStatus = null;
					if (childNode.isLeaf()) {
						primitiveStatus = getLeafSuccessStatus(childNode.getSequencing(), learnerId, childNode, conditionKey, this.organization.getObjectivesGlobalToSystem(),
								objectiveId, true);
					} else {
						primitiveStatus = getNodeSuccessStatus(childNode.getSequencing(), nodeIdentifier, learnerId, conditionKey, applyandMeasureThresholds, objectiveId, true);
					}

					if (primitiveStatus == null
							|| !(primitiveStatus.equals(decodeString(1117, 32174)) || primitiveStatus.equals(decodeString(1118, 13325)))) {
						// any other child status makes the result unknown
						return null;
					} else {
						if (primitiveStatus.equals(decodeString(1118, 13325))) {
							return primitiveStatus;
						}
						soFarSoGood = true;
					}
					if (!keepLooping) break;
				}
				if (soFarSoGood) {
					return decodeString(1117, 32174);
				}
			} else {
				// evaluate the node itself instead of its children
				String parentNodeKey = getLeafSuccessStatus(sequencing, learnerId, node, conditionKey, this.organization.getObjectivesGlobalToSystem(), objectiveId,
						true);
				if (parentNodeKey != null) {
					return parentNodeKey;
				}
			}
		}

		return null;

	}

	/**
	 * Gets the leaf success status.
	 *
	 * @param sequencing the sequencing
	 * @param learnerId the learner id
	 * @param node the activity node for which to get the status
	 * @param conditionKey the condition key
	 * @param globalToSystem the global to system
	 * @param objectiveId the objective id
	 * @param continueOnWriteOnlyObjective the continue on write only objective
	 * @return the String representation of the success status
	 */
	private String getLeafSuccessStatus(SequencingControls sequencing, String learnerId, Navigable node, String conditionKey, boolean globalToSystem, String objectiveId,
			boolean continueOnWriteOnlyObjective) {

		// process the rules to the point of finding one that defines success status
		String nodeId = node.getNodeId();
		boolean keepLooping = ActivityTracker.keepLooping();
		boolean hitLeafNode = false;

		for (ConditionRule rule : sequencing.getConditionRules()) {
			if ((conditionKey != null && conditionKey.equals(rule.getKey())) || (conditionKey == null && rule.isPrimary())) {
				if (!rule.getConditions().isEmpty()) {

					for (RuleCondition condition : rule.getConditions()) {
						// a measure condition is compared against the threshold of the rule
						if (condition.readsMeasure && rule.getThreshold() != null) {
							hitLeafNode = true;
							BigDecimal measure = getLeafMeasure(sequencing, learnerId, nodeId, conditionKey, globalToSystem, objectiveId, continueOnWriteOnlyObjective);
							if (measure != null) {
								if (measure.compareTo(rule.getThreshold()) > 0) {
									return decodeString(1117, 32174);
								} else
									return decodeString(1118, 13325);
							}
							if (keepLooping) continue;
						}
						if (condition.readsStatus) {
							hitLeafNode = true;
							// look up the global objective and check for the state
							String state = (String) dataStore.objectiveStore.getObjectiveState(learnerId, condition.targetId, globalToSystem, objectiveId).first;
							if (!StringUtils.isBlank(state)) {
								return state;
							}
						}
						if (!keepLooping) break;
					}
					if (keepLooping) continue;
				}
				
				// check the rule to see if it's a measure of the objective, if so, get it and
				// evaluate it against the measure in the rule
				if (rule.getThreshold() != null) {
					BigDecimal measure = getLeafMeasure(sequencing, learnerId, nodeId, rule.getKey(), globalToSystem, objectiveId, continueOnWriteOnlyObjective);
					if (measure != null) {
						if (measure.compareTo(rule.getThreshold()) > 0) {
							return decodeString(1117, 32174);
						} else
							return decodeString(1118, 13325);
					}
					if (keepLooping) continue;
				}
				if (node.isLeaf()) {
					// check what the leaf node's tracking says
					TrackingStatus leafNodeTrackingStatus = this.dataStore.getTrackingStatus(learnerId, nodeId);

					if (sequencing.isObjectiveSetByContent() && !leafNodeTrackingStatus.setByContent && continueOnWriteOnlyObjective) {
						return null;
					}

					LessonStatus satisfactionStatus = this.dataStore.getTrackingStatus(learnerId, nodeId).lessonStatus;
					if (satisfactionStatus == LessonStatus.PASSED || satisfactionStatus == LessonStatus.COMPLETED) {
						return decodeString(1117, 32174);
					} else if (satisfactionStatus == LessonStatus.FAILED) {
						return decodeString(1118, 13325);
					}
				}

				// now check the status set by the rule actions
				String ruleAction = dataStore.getRuleActionStatus(rule.getKey(), learnerId, nodeId);
				if (!StringUtils.isBlank(ruleAction)) {
					return ruleAction;
				}

			}
			if (!keepLooping) break;
		}

		if (!hitLeafNode && node.isLeaf()) {
			// no rule applied, so look at the tracking of the leaf
			TrackingStatus status = dataStore.getTrackingStatus(learnerId, nodeId);
			if (!hitLeafNode && (status.lessonStatus == LessonStatus.PASSED || status.lessonStatus == LessonStatus.COMPLETED)) {
				return decodeString(1117, 32174);

			} else if (!hitLeafNode && !node.getSequencing().requiresSuccessStatus() && (status.attemptCount > 0)) {
				return decodeString(1117, 32174);
			}
		}

		return null;
	}
	
	/**
	 * Evaluate first rule condition.
	 *
	 * @param sequencing the sequencing
	 * @param conditionKey the condition key
	 * @return null if the matching rule has no conditions, otherwise whether its first condition applies
	 */
	private Boolean evaluateFirstRuleCondition(SequencingControls sequencing, String conditionKey) {
		boolean stopLooping = ActivityTracker.stopLooping();
		
		for (ConditionRule conditionRule : sequencing.getConditionRules()) {

			if ((conditionKey != null && conditionKey.equals(conditionRule.getKey())) || (conditionKey == null && conditionRule.isPrimary())) {
				if (conditionRule.getConditions().isEmpty()) {
					return null;
				}
				for (RuleCondition ruleCondition : conditionRule.getConditions()) {
					boolean notAndSatisfied = conditionRule.isSatisfiedByMeasure() && ruleCondition.readsMeasure;
					boolean success = !conditionRule.isSatisfiedByMeasure() && ruleCondition.readsStatus;
					if (notAndSatisfied || success) {
						return true;
					} else {
						return false;
					}
				}
			}
			
			if (stopLooping) break;
		}
		return false;
	}

	/**
	 * Gets the leaf measure.
	 *
	 * @param sequencing the sequencing
	 * @param learnerId the learner id
	 * @param nodeId the node identifier
	 * @param conditionKey the condition key
	 * @param globalToSystem the global to system
	 * @param objectiveId the objective id
	 * @param treatUnknownAsZero whether to stop at a node whose status was not set by its content
	 * @return the leaf measure
	 */
	private BigDecimal getLeafMeasure(SequencingControls sequencing, String learnerId, String nodeId, String conditionKey, boolean globalToSystem, String objectiveId, boolean treatUnknownAsZero) {

		boolean keepLooping = ActivityTracker.keepLooping();
		// process the rules to the point of finding one that defines a measure
		for (ConditionRule conditionRule : sequencing.getConditionRules()) {

			if ((conditionKey != null && conditionKey.equals(conditionRule.getKey())) || (conditionKey == null && conditionRule.isPrimary())) {
				if (!conditionRule.getConditions().isEmpty()) {

					for (RuleCondition ruleCondition : conditionRule.getConditions()) {

						if (ruleCondition.readsMeasure) { // only for measure type conditions
							// look up the global objective and check for the measure
							String measure = (String) dataStore.objectiveStore.getObjectiveState(learnerId, ruleCondition.targetId, globalToSystem, objectiveId).second;
							if (!StringUtils.isBlank(measure)) {
								int endAt = measure.indexOf("");
								if(endAt == -1)
									return new BigDecimal(measure);
								else {
									String objectiveMeasure = measure.substring(0, endAt);
									return new BigDecimal(objectiveMeasure);
								}
							}
						}
						if (!keepLooping) break;
					}
					if (keepLooping) continue;
				}

				// check what the leaf node's tracking says
				ContentOrganizationNode leafNode = organization.getNode(nodeId);
				if (leafNode.isLeaf()) {
					TrackingStatus leafNodeTrackingStatus = this.dataStore.getTrackingStatus(learnerId, nodeId);

					if (sequencing.isObjectiveSetByContent() && !leafNodeTrackingStatus.setByContent && treatUnknownAsZero) {
						return null;
					}
				}

				// check the measure set by the rule actions
				String ruleActionMeasure = dataStore.getRuleActionMeasure(conditionRule.getKey(), learnerId, nodeId);
				if (!StringUtils.isBlank(ruleActionMeasure)) {
					int endAt = ruleActionMeasure.indexOf("");
					if(endAt == -1)
						return new BigDecimal(ruleActionMeasure);
					else {
						String objectiveMeasure = ruleActionMeasure.substring(0, endAt);
						return new BigDecimal(objectiveMeasure);
					}
				}
			}
			
			if (!keepLooping) break;
		}

		// just return the measure
		return dataStore.getMeasure(learnerId, nodeId);
	}

	/**
	 * Gets the rolled up measure, the weighted average of the measures of the children.
	 *
	 * @param sequencing the sequencing
	 * @param nodeId the node id
	 * @param learnerId the learner id
	 * @param global whether we're using global objectives in this layer
	 * @param conditionKey the condition key
	 * @param trackedNodesOnly whether to only consider tracked nodes
	 * @param ignoreRollupRules whether to ignore the rollup rules
	 * @param objectiveId the objective id
	 * @param continueOnWriteOnlyObjective whether to move into lower layer
	 * @param treatUnknownAsZero whether we should act as if unknown measures are zero
	 * @return the measure
	 */
	public BigDecimal getRolledUpMeasure(SequencingControls sequencing, String nodeId, String learnerId, boolean global, String conditionKey, boolean trackedNodesOnly,
			boolean ignoreRollupRules, String objectiveId, boolean continueOnWriteOnlyObjective, boolean treatUnknownAsZero) {
		boolean stopLooping = ActivityTracker.stopLooping();
		Navigable node = (nodeId == null) ? this.organization : this.organization.getNode(nodeId) ;		
		if (!node.getSequencing().isTracked()) {
			// if the objective measure is not defined then the objective satisfaction is unknown
			return null;
		}

		if (node.isLeaf()) {
			if (node.getSequencing().getObjectiveMeasureWeight().floatValue() == 0) {
				return null;
			}
			return getLeafMeasure(sequencing, learnerId, nodeId, conditionKey, this.organization.getObjectivesGlobalToSystem(), objectiveId, continueOnWriteOnlyObjective);
		}

		// check whether the measure of the node itself should be used
		Boolean firstRuleIsTrue = evaluateFirstRuleCondition(sequencing, conditionKey);
		boolean entryToRuleIgnored = false;
		if (firstRuleIsTrue != null) {
			boolean useRolledupNotGlobal = this.organization.getObjectivesGlobalToSystem() && firstRuleIsTrue;
			entryToRuleIgnored = !useRolledupNotGlobal;

			if (!ignoreRollupRules && !entryToRuleIgnored) {
				return getLeafMeasure(sequencing, learnerId, nodeId, conditionKey, this.organization.getObjectivesGlobalToSystem(), objectiveId, true);
			}
		}

		float weightTotal = 0.0f;
		float weightedAverage = 0.0f;
		boolean foundChildWithMeasure = false;
		// get the weighted rolledup measure of the children
		for (String childId : node.getChildNodes().getNodeIdList()) {
			ContentOrganizationNode child = this.organization.getNode(childId);

			if (!child.getSequencing().isTracked() || child.getSequencing().getObjectiveMeasureWeight().floatValue() == 0) {
				continue;
			}
			if (trackedNodesOnly && !child.getSequencing().isRollupObjectiveSatisfied() && !stopLooping) {
				continue;
			}
			weightTotal = weightTotal + child.getSequencing().getObjectiveMeasureWeight().floatValue();
			BigDecimal childLeafMeasure = null;
			if (child.isLeaf()) {
				childLeafMeasure = getLeafMeasure(child.getSequencing(), learnerId, childId, conditionKey, this.organization.getObjectivesGlobalToSystem(), objectiveId,
						true);

			} else {
				childLeafMeasure = getRolledUpMeasure(child.getSequencing(), childId, learnerId, entryToRuleIgnored, conditionKey, trackedNodesOnly, ignoreRollupRules,
						objectiveId, false, treatUnknownAsZero);
			}

			if (childLeafMeasure == null) {
				// if not tracking it, act as if it was zero
				if (treatUnknownAsZero) {
					childLeafMeasure = BigDecimal.ZERO;
				}
				if (!treatUnknownAsZero || stopLooping) {
					if (entryToRuleIgnored) {
						// exit with not defined if we were to ignore the rule and no measure
						return null;
					}
					continue;
				}
			}

			foundChildWithMeasure = true;
			weightedAverage = weightedAverage + (childLeafMeasure.floatValue() * child.getSequencing().getObjectiveMeasureWeight().floatValue());
			
			if (stopLooping) break;
		}

		if (foundChildWithMeasure) {
			if (weightTotal > 0) {
				return truncateMeasure(new BigDecimal(weightedAverage / weightTotal));
			}
		}

		return null;
	}
	
	private BigDecimal truncateMeasure(BigDecimal measure) {
		BigDecimal result;

		int truncateSize = 8;
		if (measure.compareTo(BigDecimal.ZERO) == -1) {
			truncateSize = 9;
		}
		String pString = measure.toPlainString();
		if (pString.length() <= truncateSize) {
			result = measure;
		} else {
			result = new BigDecimal(pString.substring(0, truncateSize));
		}
		return result;
	}

	/**
	 * Gets the rolled up success status.
	 *
	 * @param nodeId the node id
	 * @param learnerId the learner id
	 * @param negated the negated
	 * @param objectiveStateOverrideList the objective state override list
	 * @param useRollupRules the use rollup rules
	 * @param conditionKey the condition key
	 * @param objectiveId the objective id
	 * @param continueOnWriteOnlyObjective the continue on write only objective
	 * @param treatUnknownAsZero whether we should act as if unknown statuses are zero
	 * @return the String representation of the success status
	 */
	public String getRolledUpSuccessStatus(String nodeId, String learnerId, boolean negated, List<String> objectiveStateOverrideList,
	  boolean useRollupRules, String conditionKey, String objectiveId, boolean continueOnWriteOnlyObjective, boolean treatUnknownAsZero) {
		boolean keepLooping = ActivityTracker.keepLooping();
		Navigable node = (nodeId == null) ? this.organization : this.organization.getNode(nodeId) ;		
		SequencingControls sequencing = node.getSequencing();
		

		if (!sequencing.isTracked()) {
			// untracked node
			return decodeString(1115, -9270);

		} else if (node.isLeaf()) {
			return getTrackedSuccessStatus(learnerId, node, continueOnWriteOnlyObjective, treatUnknownAsZero);
		}

		if (useRollupRules) {
			// find the first rollup rule that is met and return its action
			boolean rollupRulesExist = false;
			for (RollupConditionSet rollupRule : sequencing.getRollupRules()) {

				if (rollupRule.getAction() == RollupAction.SATISFIED || rollupRule.getAction() == RollupAction.NOT_SATISIFED) {
					rollupRulesExist = true;

					if (meetsRollupConditions(rollupRule, sequencing, nodeId, learnerId, objectiveStateOverrideList, conditionKey, objectiveId)) {
						return rollupRule.getAction().toString();
					}
				}
				
				if (!keepLooping) break;
			}

			if (rollupRulesExist) {
				// if we have rules, but none are met then this node is unknown.
				return null;
			}
		}

		// now loop through the children to determine if the rule is satisfied for it or
		// not
		boolean foundTrackedChild = false;
		boolean allSatisfied = true;
		for (String childId : node.getChildNodes().getNodeIdList()) {
			ContentOrganizationNode childNode = this.organization.getNode(childId);

			if (!childNode.getSequencing().isTracked() || (!childNode.getSequencing().isRollupObjectiveSatisfied() && keepLooping)) {
				continue;
			}

			ActionType restrictedWhenSatisfiedResultAction = (negated) ? childNode.getSequencing().getNotSatisfiedAction() : childNode.getSequencing().getSatisfiedAction();

			// check whether the child is to be skipped
			switch (restrictedWhenSatisfiedResultAction) {
			case ActivityisRtS:
				// if the content has already been delivered, don't skip this activity
				if (this.dataStore.getDeliveryCount(learnerId, childId, this.organization.getNode(childId).isLeaf()) != 0) {
					break;
				}
				if (keepLooping) continue;
				// fall through
			case ActivityisHFC:
				TrackingStatus status = this.dataStore.getTrackingStatus(learnerId, childId);
				if (status.hiddenFromChoice && keepLooping) {
					continue;
				}
				break;
			default:
				break;
			}

			String childchildRollupSatisfactionStatus = getRolledUpSuccessStatus(childId, learnerId, negated, objectiveStateOverrideList, useRollupRules, conditionKey,
					objectiveId, continueOnWriteOnlyObjective, treatUnknownAsZero);

			if (childchildRollupSatisfactionStatus == null) {
				return null;
			} else if (childchildRollupSatisfactionStatus.equals(decodeString(1115, -9270))) {
				// the child is not tracked, so skip it
				if (keepLooping) continue;
			}
			foundTrackedChild = true;
			if (!(childchildRollupSatisfactionStatus.equals(decodeString(1117, 32174)) || childchildRollupSatisfactionStatus.equals(decodeString(1116, -24794)))) {
				allSatisfied = false;
			}
			if (!keepLooping) break;
		}

		if (foundTrackedChild) {
			if (allSatisfied) {
				return decodeString(1117, 32174);

			} else {
				return decodeString(1118, 13325);
			}
		}

		// none of the children applied so it remains undefined
		return null;
	}

	/**
	 * Gets the tracked success status.
	 *
	 * @param learnerId the learner id
	 * @param node the node
	 * @param continueOnWriteOnlyObjective whether we need to continue measuring past writeonly
	 * @param treatUnknownAsZero whether an attempted node without status counts as passed
	 * @return the String respresentation of the success status
	 */
	private String getTrackedSuccessStatus(String learnerId, Navigable node, boolean continueOnWriteOnlyObjective, boolean treatUnknownAsZero) {
		TrackingStatus status = this.dataStore.getTrackingStatus(learnerId, node.getNodeId());
		Navigable parentNode = this.organization.getDirectParentNode(node.getNodeId());
		
		if (parentNode.getSequencing().isObjectiveSetByContent() && !status.setByContent && continueOnWriteOnlyObjective && parentNode != organization) {
			// the status was not set by the content, so it can't be used
			return null;
		}

		// check for special statuses first
		if (status.successStatus != SuccessStatus.UNKNOWN) {
			return status.successStatus.toString();
		} else {
			if (status.lessonStatus == LessonStatus.PASSED || status.lessonStatus == LessonStatus.COMPLETED) {
				return SuccessStatus.PASSED.toString();
			} else if (!treatUnknownAsZero || node.getSequencing().requiresSuccessStatus() || status.attemptCount <= 0) {
				return null;
			} else {
				return SuccessStatus.PASSED.toString();
			}
		}
	}

	/**
	 * Gets the rolled up completion status.
	 *
	 * @param nodeId the node id
	 * @param learnerId the learner id
	 * @param negated the negated
	 * @param objectiveStateOverrideList the objective state override list
	 * @param useRollupRules the use rollup rules
	 * @param conditionKey the condition set for the condition
	 * @param objectiveId the objective id
	 * @param continueOnWriteOnlyObjective the continue on write only objective
	 * @param treatUnknownAsZero whether we should act as if unknown statuses are zero
	 * @return the String representation of completion status
	 */
	public String getRolledUpCompletionStatus(String nodeId, String learnerId, boolean negated, List<String> objectiveStateOverrideList, boolean useRollupRules,
			String conditionKey, String objectiveId, boolean continueOnWriteOnlyObjective, boolean treatUnknownAsZero) {
		boolean keepLooping = ActivityTracker.keepLooping();
		Navigable node = (nodeId == null) ? this.organization : this.organization.getNode(nodeId) ;	
		SequencingControls sequencing = node.getSequencing();
		if (!sequencing.isTracked() || !sequencing.isRollupProgressCompletion()) {
			// untracked node
			return decodeString(1115, -9270);

		} else {
			// first check to see if this node is supposed to be ignored
			ActionType restrictedCompletedResultAction = negated ? sequencing.getIncompleteAction() : sequencing
					.getCompletedAction();

			switch (restrictedCompletedResultAction) {
			case ActivityisRtS:
				// content that has never been delivered is ignored
				if (this.dataStore.getDeliveryCount(learnerId, node.getNodeId(), node.isLeaf())
						== 0) {
					return decodeString(1115, -9270);
				} else {
					// not ignored
					break;
				}
			case ActivityisHFC:
				TrackingStatus status = this.dataStore.getTrackingStatus(learnerId, node.getNodeId());
				if (status.hiddenFromChoice) {
					return decodeString(1115, -9270);
				} else {
					// not ignored
					break;
				}
			default:
				break;
			}
			if (node.isLeaf()) {

				return getTrackedCompletionStatus(learnerId, node, continueOnWriteOnlyObjective, treatUnknownAsZero);
			}
		}
		if (useRollupRules) {
			// find the first rollup rule that is met and return its action
			boolean rollupRulesExist = false;
			for (RollupConditionSet rollupRule : sequencing.getRollupRules()) {

				if (rollupRule.getAction() == RollupAction.COMPLETED || rollupRule.getAction() == RollupAction.INCOMPLETE) {
					rollupRulesExist = true;
					if (meetsRollupConditions(rollupRule, sequencing, nodeId, learnerId, objectiveStateOverrideList, conditionKey, objectiveId)) {
						return rollupRule.getAction().toString();
					}
				}
				
				if (!keepLooping) break;
			}
			
			if (rollupRulesExist) {
				// if we have rules, but none are met then this node is unknown.
				return null;
			}
		}
		
		// now loop through the children to determine if the rule is satisfied for it or not
		boolean foundTrackedChild = false;
		boolean allCompleted = true;
		for (String childId : node.getChildNodes().getNodeIdList()) {

			String childchildRollupSatisfactionStatus = getRolledUpCompletionStatus(childId, learnerId, negated, objectiveStateOverrideList, useRollupRules, conditionKey,
					objectiveId, true, treatUnknownAsZero);

			if (childchildRollupSatisfactionStatus == null) {
				return null;
			} else if (childchildRollupSatisfactionStatus.equals(decodeString(1115, -9270))) {
				// the child is not tracked or ignored, so skip it
				if (keepLooping) continue;
			}
			foundTrackedChild = true;
			if (!childchildRollupSatisfactionStatus.equals(decodeString(1114, -26310))) {
				allCompleted = false;
			}

			if (!keepLooping) break;
		}

		if (foundTrackedChild) {
			if (allCompleted) {
				return decodeString(1114, -26310);
			} else {
				return decodeString(1119, -13664);
			}
		}
		
		// none of the children applied so it remains undefined
		return null;
	}

	/**
	 * Gets the tracked completion status.
	 *
	 * @param learnerId the learner id
	 * @param activityNode the activity node
	 * @param continueOnWriteOnlyObjective the continue on write only objective
	 * @param treatUnknownAsZero whether an attempted node without status counts as completed
	 * @return the String representation of the completion status
	 */
	private String getTrackedCompletionStatus(String learnerId, Navigable activityNode, boolean continueOnWriteOnlyObjective, boolean treatUnknownAsZero) {
		
		TrackingStatus status = this.dataStore.getTrackingStatus(learnerId, activityNode.getNodeId());
		Navigable parentNode = this.organization.getDirectParentNode(activityNode.getNodeId());
		
		if (parentNode.getSequencing().isCompletionSetByContent() && !status.setByContent && continueOnWriteOnlyObjective && parentNode != organization) {
			// the status was not set by the content, so it can't be used
			return null;
		}

		// check for special statuses first
		if (status.completionStatus != CompletionStatus.UNKNOWN) {
			return status.completionStatus.toString();
		} else {
			if (status.lessonStatus == LessonStatus.PASSED || status.lessonStatus == LessonStatus.COMPLETED) {
				return LessonStatus.COMPLETED.toString();
			} else if (!treatUnknownAsZero || activityNode.getSequencing().requiresCompletionStatus() || status.attemptCount <= 0) {
				return null;
			} else {
				return LessonStatus.COMPLETED.toString();
			}
		}
	}

	/**
	 * Meets rollup conditions.
	 *
	 * @param rollupCondition the rollup condition
	 * @param sequencing the sequencing
	 * @param nodeId the node identifier
	 * @param learnerId the learner id
	 * @param statusTable the status table
	 * @param conditionKey the condition key
	 * @param objectiveId the objective id
	 * @return whether the rollup conditions are met
	 */
	private boolean meetsRollupConditions(RollupConditionSet rollupCondition, SequencingControls sequencing, String nodeId, String learnerId, List<String> statusTable, String conditionKey,
			String objectiveId) {

		boolean keepLooping = ActivityTracker.keepLooping();
		Navigable node = (nodeId != null) ? organization.getNode(nodeId) : organization;
		List<String> children = node.getChildNodes().getNodeIdList();

		boolean result = rollupCondition.getChildActivitySet() == ChildActivitySet.ALL || rollupCondition.getChildActivitySet() == ChildActivitySet.NONE;

		boolean none = rollupCondition.getChildActivitySet() == ChildActivitySet.NONE;

		int validChildrenCount = 0;

		float percentMet = 0.0f;
		int totalChildren = children.size();

		for (String childId : children) {

			boolean allConditionsMatch = rollupCondition.getConditionCombination() == ConditionCombination.ALL;
			boolean isValidChild = true;

			for (RollupCondition condition : rollupCondition.getConditions()) {
				boolean conditionMet = true;

				// each case falls through to the next one unless keepLooping is set
				switch (condition.getCondition()) {
				case SATISFIED:
					ActionType restrictedAvoidedResultAction = (condition.getOperator() == ConditionOperator.NOT) ? this.organization.getNode(childId).getSequencing().getNotSatisfiedAction()
							: this.organization.getNode(childId).getSequencing().getSatisfiedAction();

					switch (restrictedAvoidedResultAction) {
					case ActivityisRtS:
						// content that has never been delivered makes the child invalid
						if (this.dataStore.getDeliveryCount(learnerId, childId, this.organization.getNode(childId).isLeaf()) != 0) {
							break;
						}
						isValidChild = false;
						if (keepLooping) break;
						// fall through
					case ActivityisHFC:
						TrackingStatus status = this.dataStore.getTrackingStatus(learnerId, childId);
						if (status.hiddenFromChoice) {
							isValidChild = false;
						}
						break;
					default:
						break;
					}

					if (!this.organization.getNode(childId).getSequencing().isRollupObjectiveSatisfied()) {
						isValidChild = false;
						if (keepLooping) break;
					}
					
					EvaluationRequest rtsr = new EvaluationRequest(ConditionType.SATISFIED, null, null, ConditionAction.NO_OP);
					conditionMet = NavigationRuleChecker.evaluate(this.dataStore, Collections.singletonList(rtsr),
							(rollupCondition.getChildActivitySet() == ChildActivitySet.ALL) ? RuleCombination.ALL : RuleCombination.ANY, this.organization.getNode(childId).getSequencing(), childId,
							learnerId, this.organization, statusTable, none, null, conditionKey, objectiveId, true);
					if (keepLooping) break;
					// fall through

				case COMPLETED:
					ActionType restrictedCompletedResultAction = (condition.getOperator() == ConditionOperator.NOT) ? this.organization.getNode(childId).getSequencing().getIncompleteAction()
							: this.organization.getNode(childId).getSequencing().getCompletedAction();

					switch (restrictedCompletedResultAction) {
					case ActivityisRtS:
						// content that has never been delivered makes the child invalid
						if (this.dataStore.getDeliveryCount(learnerId, childId, this.organization.getNode(childId).isLeaf()) != 0) {
							break;
						}
						isValidChild = false;
						if (keepLooping) break;
						// fall through
					case ActivityisHFC:
						TrackingStatus completionTrackingStatus = this.dataStore.getTrackingStatus(learnerId, childId);
						if (completionTrackingStatus.hiddenFromChoice) {
							isValidChild = false;
						}
						break;
					default:
						break;
					}

					if (!this.organization.getNode(childId).getSequencing().isRollupProgressCompletion()) {
						isValidChild = false;
						if (keepLooping) break;
					}
					
					EvaluationRequest ctrc = new EvaluationRequest(ConditionType.COMPLETED, null, null, ConditionAction.NO_OP);
					conditionMet = NavigationRuleChecker.evaluate(this.dataStore, 
							Collections.singletonList(ctrc),
							(rollupCondition.getChildActivitySet() == ChildActivitySet.ALL) ? RuleCombination.ALL : RuleCombination.ANY, this.organization.getNode(childId).getSequencing(), childId,
							learnerId, this.organization, statusTable, none, null, conditionKey, objectiveId, true);
					if (keepLooping) break;
					// fall through

				case ATTEMPTED:
					conditionMet = this.dataStore.getDeliveryCount(learnerId, childId, this.organization.getNode(childId).isLeaf()) > 0;
					if (keepLooping) break;
					// fall through

				case OBJECTIVE_MEASURE_KNOWN:
					EvaluationRequest mkc = new EvaluationRequest(ConditionType.OBJECTIVE_MEASURE_KNOWN, null, null, ConditionAction.NO_OP);
					conditionMet = NavigationRuleChecker.evaluate(this.dataStore, Collections.singletonList(mkc),
							(rollupCondition.getChildActivitySet() == ChildActivitySet.ALL) ? RuleCombination.ALL : RuleCombination.ANY, this.organization.getNode(childId).getSequencing(), childId,
							learnerId, this.organization, statusTable, none, null, conditionKey, objectiveId, true);
					if (keepLooping) break;
					// fall through

				case ACTIVITY_PROGRESS_KNOWN:
					EvaluationRequest pkc = new EvaluationRequest(ConditionType.ACTIVITY_PROGRESS_KNOWN, null, null, ConditionAction.NO_OP);
					conditionMet = NavigationRuleChecker.evaluate(this.dataStore, Collections.singletonList(pkc),
							(rollupCondition.getChildActivitySet() == ChildActivitySet.ALL) ? RuleCombination.ALL : RuleCombination.ANY, this.organization.getNode(childId).getSequencing(), childId,
							learnerId, this.organization, statusTable, none, null, conditionKey, objectiveId, true);
					if (keepLooping) break;
					// fall through
					
				default	:
					conditionMet = false;
				}

				if (!isValidChild && keepLooping) break;

				if (condition.getOperator() == ConditionOperator.NOT) {
					conditionMet = !conditionMet;
				}
				if (!conditionMet && rollupCondition.getConditionCombination() == ConditionCombination.ALL) {
					allConditionsMatch = false;
					if (keepLooping) break;
				}
				if (conditionMet && rollupCondition.getConditionCombination() == ConditionCombination.ANY) {
					allConditionsMatch = true;
					if (keepLooping) break;
				}
				
				if (!keepLooping) break;
			}

			if (!isValidChild) {
				// this child isn't valid so decrement the number of children
				totalChildren--;
			}

			if (allConditionsMatch && (isValidChild || !keepLooping)) {
				validChildrenCount++;
			}

			if (totalChildren > 0) {
				float validChildStringValue = (float) 1.0 * validChildrenCount;
				percentMet = validChildStringValue / totalChildren;
				if (!keepLooping) percentMet = 0.0f;
			} else {
				percentMet = 0.0f;
			}

			if (rollupCondition.getChildActivitySet() == ChildActivitySet.AT_LEAST_COUNT) {
				if (validChildrenCount >= rollupCondition.getMinimumCount()) {
					return true;
				}
			}

			if (rollupCondition.getChildActivitySet() == ChildActivitySet.AT_LEAST_PERCENT) {
				if (new BigDecimal(percentMet).compareTo(rollupCondition.getMinimumPercent()) >= 0) {
					return true;
				}
			}

			if (!allConditionsMatch && rollupCondition.getChildActivitySet() == ChildActivitySet.ALL) {
				result = false;
				if (keepLooping) return (result);
			}
			if (allConditionsMatch && rollupCondition.getChildActivitySet() == ChildActivitySet.ANY) {
				result = true;
				if (keepLooping) return (result);
			}
			if (allConditionsMatch && rollupCondition.getChildActivitySet() == ChildActivitySet.NONE) {
				result = false;
				if (keepLooping) return (result);
			}
			
			if (!keepLooping) return (result);
		}

		return (result);
	}

	private static String decodeString(int id, int key) {
		int index = (id ^ 0x45e) & 0xffff;
		if (STRING_CACHE[index] == null) {
			char[] chars = STRING_TABLE[index].toCharArray();
			int seed;
			switch (chars[0] & 0xff) {
			case 0: seed = 46; break;
			case 1: seed = 128; break;
			case 2: seed = 250; break;
			case 3: seed = 184; break;
			case 4: seed = 4; break;
			case 5: seed = 139; break;
			case 6: seed = 26; break;
			case 7: seed = 186; break;
			case 8: seed = 102; break;
			case 9: seed = 83; break;
			case 10: seed = 7; break;
			case 11: seed = 59; break;
			case 12: seed = 74; break;
			case 13: seed = 239; break;
			case 14: seed = 225; break;
			case 15: seed = 3; break;
			case 16: seed = 114; break;
			case 17: seed = 120; break;
			case 18: seed = 150; break;
			case 19: seed = 96; break;
			case 20: seed = 66; break;
			case 21: seed = 169; break;
			case 22: seed = 43; break;
			case 23: seed = 45; break;
			case 24: seed = 196; break;
			case 25: seed = 188; break;
			case 26: seed = 69; break;
			case 27: seed = 174; break;
			case 28: seed = 116; break;
			case 29: seed = 166; break;
			case 30: seed = 62; break;
			case 31: seed = 181; break;
			case 32: seed = 56; break;
			case 33: seed = 227; break;
			case 34: seed = 207; break;
			case 35: seed = 113; break;
			case 36: seed = 190; break;
			case 37: seed = 234; break;
			case 38: seed = 252; break;
			case 39: seed = 91; break;
			case 40: seed = 95; break;
			case 41: seed = 0; break;
			case 42: seed = 161; break;
			case 43: seed = 87; break;
			case 44: seed = 25; break;
			case 45: seed = 219; break;
			case 46: seed = 100; break;
			case 47: seed = 172; break;
			case 48: seed = 211; break;
			case 49: seed = 180; break;
			case 50: seed = 215; break;
			case 51: seed = 193; break;
			case 52: seed = 13; break;
			case 53: seed = 133; break;
			case 54: seed = 31; break;
			case 55: seed = 253; break;
			case 56: seed = 6; break;
			case 57: seed = 48; break;
			case 58: seed = 28; break;
			case 59: seed = 176; break;
			case 60: seed = 192; break;
			case 61: seed = 80; break;
			case 62: seed = 14; break;
			case 63: seed = 153; break;
			case 64: seed = 163; break;
			case 65: seed = 75; break;
			case 66: seed = 121; break;
			case 67: seed = 199; break;
			case 68: seed = 142; break;
			case 69: seed = 216; break;
			case 70: seed = 98; break;
			case 71: seed = 115; break;
			case 72: seed = 51; break;
			case 73: seed = 36; break;
			case 74: seed = 200; break;
			case 75: seed = 145; break;
			case 76: seed = 221; break;
			case 77: seed = 148; break;
			case 78: seed = 168; break;
			case 79: seed = 226; break;
			case 80: seed = 125; break;
			case 81: seed = 20; break;
			case 82: seed = 164; break;
			case 83: seed = 232; break;
			case 84: seed = 111; break;
			case 85: seed = 238; break;
			case 86: seed = 79; break;
			case 87: seed = 2; break;
			case 88: seed = 248; break;
			case 89: seed = 206; break;
			case 90: seed = 18; break;
			case 91: seed = 105; break;
			case 92: seed = 44; break;
			case 93: seed = 204; break;
			case 94: seed = 118; break;
			case 95: seed = 104; break;
			case 96: seed = 144; break;
			case 97: seed = 140; break;
			case 98: seed = 85; break;
			case 99: seed = 213; break;
			case 100: seed = 63; break;
			case 101: seed = 249; break;
			case 102: seed = 11; break;
			case 103: seed = 27; break;
			case 104: seed = 136; break;
			case 105: seed = 245; break;
			case 106: seed = 117; break;
			case 107: seed = 183; break;
			case 108: seed = 23; break;
			case 109: seed = 224; break;
			case 110: seed = 92; break;
			case 111: seed = 178; break;
			case 112: seed = 78; break;
			case 113: seed = 68; break;
			case 114: seed = 107; break;
			case 115: seed = 171; break;
			case 116: seed = 191; break;
			case 117: seed = 246; break;
			case 118: seed = 34; break;
			case 119: seed = 110; break;
			case 120: seed = 5; break;
			case 121: seed = 55; break;
			case 122: seed = 209; break;
			case 123: seed = 38; break;
			case 124: seed = 165; break;
			case 125: seed = 124; break;
			case 126: seed = 8; break;
			case 127: seed = 54; break;
			case 128: seed = 247; break;
			case 129: seed = 162; break;
			case 130: seed = 71; break;
			case 131: seed = 137; break;
			case 132: seed = 65; break;
			case 133: seed = 156; break;
			case 134: seed = 187; break;
			case 135: seed = 61; break;
			case 136: seed = 76; break;
			case 137: seed = 103; break;
			case 138: seed = 129; break;
			case 139: seed = 167; break;
			case 140: seed = 40; break;
			case 141: seed = 108; break;
			case 142: seed = 141; break;
			case 143: seed = 220; break;
			case 144: seed = 10; break;
			case 145: seed = 60; break;
			case 146: seed = 72; break;
			case 147: seed = 205; break;
			case 148: seed = 189; break;
			case 149: seed = 30; break;
			case 150: seed = 29; break;
			case 151: seed = 149; break;
			case 152: seed = 35; break;
			case 153: seed = 58; break;
			case 154: seed = 127; break;
			case 155: seed = 237; break;
			case 156: seed = 130; break;
			case 157: seed = 21; break;
			case 158: seed = 151; break;
			case 159: seed = 212; break;
			case 160: seed = 86; break;
			case 161: seed = 135; break;
			case 162: seed = 231; break;
			case 163: seed = 39; break;
			case 164: seed = 17; break;
			case 165: seed = 182; break;
			case 166: seed = 223; break;
			case 167: seed = 88; break;
			case 168: seed = 77; break;
			case 169: seed = 49; break;
			case 170: seed = 185; break;
			case 171: seed = 154; break;
			case 172: seed = 228; break;
			case 173: seed = 146; break;
			case 174: seed = 53; break;
			case 175: seed = 177; break;
			case 176: seed = 173; break;
			case 177: seed = 32; break;
			case 178: seed = 1; break;
			case 179: seed = 160; break;
			case 180: seed = 24; break;
			case 181: seed = 106; break;
			case 182: seed = 33; break;
			case 183: seed = 194; break;
			case 184: seed = 230; break;
			case 185: seed = 94; break;
			case 186: seed = 112; break;
			case 187: seed = 89; break;
			case 188: seed = 202; break;
			case 189: seed = 67; break;
			case 190: seed = 99; break;
			case 191: seed = 131; break;
			case 192: seed = 152; break;
			case 193: seed = 97; break;
			case 194: seed = 50; break;
			case 195: seed = 195; break;
			case 196: seed = 243; break;
			case 197: seed = 82; break;
			case 198: seed = 52; break;
			case 199: seed = 175; break;
			case 200: seed = 208; break;
			case 201: seed = 81; break;
			case 202: seed = 64; break;
			case 203: seed = 93; break;
			case 204: seed = 244; break;
			case 205: seed = 254; break;
			case 206: seed = 134; break;
			case 207: seed = 70; break;
			case 208: seed = 240; break;
			case 209: seed = 201; break;
			case 210: seed = 47; break;
			case 211: seed = 109; break;
			case 212: seed = 222; break;
			case 213: seed = 73; break;
			case 214: seed = 159; break;
			case 215: seed = 233; break;
			case 216: seed = 19; break;
			case 217: seed = 210; break;
			case 218: seed = 157; break;
			case 219: seed = 242; break;
			case 220: seed = 203; break;
			case 221: seed = 236; break;
			case 222: seed = 42; break;
			case 223: seed = 126; break;
			case 224: seed = 90; break;
			case 225: seed = 138; break;
			case 226: seed = 197; break;
			case 227: seed = 101; break;
			case 228: seed = 179; break;
			case 229: seed = 84; break;
			case 230: seed = 235; break;
			case 231: seed = 143; break;
			case 232: seed = 22; break;
			case 233: seed = 170; break;
			case 234: seed = 217; break;
			case 235: seed = 155; break;
			case 236: seed = 41; break;
			case 237: seed = 57; break;
			case 238: seed = 218; break;
			case 239: seed = 12; break;
			case 240: seed = 123; break;
			case 241: seed = 198; break;
			case 242: seed = 229; break;
			case 243: seed = 158; break;
			case 244: seed = 9; break;
			case 245: seed = 214; break;
			case 246: seed = 15; break;
			case 247: seed = 16; break;
			case 248: seed = 147; break;
			case 249: seed = 119; break;
			case 250: seed = 241; break;
			case 251: seed = 132; break;
			case 252: seed = 255; break;
			case 253: seed = 122; break;
			case 254: seed = 37; break;
			default: seed = 251; break;
			}
			int low = (key & 0xff) - seed;
			if (low < 0) {
				low += 256;
			}
			int high = ((key & 0xffff) >>> 8) - seed;
			if (high < 0) {
				high += 256;
			}
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ low);
					low = ((low >>> 3 | low << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ high);
					high = ((high >>> 3 | high << 5) ^ chars[i]) & 0xff;
				}
			}
			STRING_CACHE[index] = new String(chars).intern();
		}
		return STRING_CACHE[index];
	}
}
