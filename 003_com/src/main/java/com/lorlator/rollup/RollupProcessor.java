package com.lorlator.rollup;

import com.lorlator.aicc.model.status.AttemptStatus;
import com.lorlator.appl.content.ContentOrganization;
import com.lorlator.appl.content.ContentOrganizationNode;
import com.lorlator.appl.content.Navigable;
import com.lorlator.tracking.model.status.CompletionStatus;
import com.lorlator.tracking.model.status.Outcome;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RollupProcessor {
	
	private SequencingContext tracker;
	private ContentOrganization organization;
	
	public RollupProcessor(SequencingContext trackingProvider, ContentOrganization fullTree) {
		tracker = trackingProvider;
		organization = fullTree;
	}
	
	public String getRollupStatus(SequencingControl currentActivity, String currentActivityID, String courseId, String globalObjective, boolean stopOnUnknown, String registrationId, boolean activityAttempted) {
		int flag = SequencingContext.getFlowFlag();
		Navigable node = (currentActivityID == null ? organization : organization.getNode(currentActivityID));
		if(!node.getSequencing().isTracked()) {
			return decodeString(-11736, -9959);
		}
		if(node.isLeaf()) {
			return getRollupStatusForLeaf(currentActivity, courseId, node, globalObjective, organization.getObjectivesGlobalToSystem(), registrationId, activityAttempted);
		}
		if(!stopOnUnknown) {
			return getRollupStatusForLeaf(currentActivity, courseId, node, globalObjective, organization.getObjectivesGlobalToSystem(), registrationId, true);
		}
		boolean sawKnownChild = false;
		for(String cID : node.getChildNodes().getNodeIdList()) {
			ContentOrganizationNode child = organization.getNode(cID);
			String childRollup = (child.isLeaf() ? 
					getRollupStatusForLeaf(child.getSequencing(), courseId, child, globalObjective, organization.getObjectivesGlobalToSystem(), registrationId, true) :
					getRollupStatus(child.getSequencing(), cID, courseId, globalObjective, stopOnUnknown, registrationId, true)
				);
			if((childRollup != null) && 
				((childRollup.equals(decodeString(-11729, 6630))) || 
					(childRollup.equals(decodeString(-11732, -19804))))) {
				if(childRollup.equals(decodeString(-11732, -19804))) {
					return childRollup;
				}
				sawKnownChild = true;
			}
			else {
				return null;
			}
			if(flag == 0) break;
		}
		return (sawKnownChild ? decodeString(-11729, 6630) : null);
	}
	
	private String getRollupStatusForLeaf(SequencingControl seq, String courseId, Navigable node, String globalObjective, boolean globalObjectiveToSystem, String registrationId, boolean activityAttempted) {
		int flag = SequencingContext.getFlowFlag();
		boolean objectiveWritten = false;
		boolean hasSchema = false;
		String itemId = node.getNodeId();
		for(ConditionalObjective objective : seq.getObjectives()) {
			if(((globalObjective != null) && (globalObjective.equals(objective.getObjectiveId()))) ||
			    ((globalObjective == null) && (objective.isPrimary()))) {
				if(!objective.getMapInfos().isEmpty()) {
					for(BookingSource source : objective.getMapInfos()) {
						if(source.readNormalizedMeasure) {
							if(objective.getMinNormalizedMeasure() != null) {
								objectiveWritten = true;
								BigDecimal measure = evaluateMeasure(seq, courseId, itemId, globalObjective, globalObjectiveToSystem, registrationId, activityAttempted);
								if(measure != null) {
									return (measure.compareTo(objective.getMinNormalizedMeasure()) > 0 ? decodeString(-11729, 6630) : decodeString(-11732, -19804));
								}
								
								if(flag != 0) {
									continue;
								}
							}
						}
						if(source.readSatisfiedStatus) {
							hasSchema = true;
							String status = (String) tracker.globalObjectives.getStatusAndMeasure(courseId, source.targetObjectiveId, globalObjectiveToSystem, registrationId).first;
							if(!StringUtils.isBlank(status)) {
								return status;
							}
						}
						if(flag == 0) break;
					}
					if(flag != 0) {
						continue;
					}
				}
				if(objective.getMinNormalizedMeasure() != null) {
					BigDecimal measure = evaluateMeasure(seq, courseId, itemId, objective.getObjectiveId(), globalObjectiveToSystem, registrationId, activityAttempted);
					if(measure != null) {
						return (measure.compareTo(objective.getMinNormalizedMeasure()) > 0 ? decodeString(-11729, 6630) : decodeString(-11732, -19804));
					}
					if(flag != 0) {
						continue;
					}
				}
				if(node.isLeaf()) {
					ItemStatus status = tracker.getItemStatus(courseId, itemId);
					if(seq.isAttemptRequiredForSatisfied() && !status.statusSet && activityAttempted) {
						return null;
					}
					AttemptStatus statusSchema = tracker.getItemStatus(courseId, itemId).lessonStatus;
					if((statusSchema == AttemptStatus.PASSED) ||
					    (statusSchema == AttemptStatus.COMPLETED)) {
						return decodeString(-11729, 6630);
					}
					else if(statusSchema == AttemptStatus.FAILED) {
						return decodeString(-11732, -19804);
					}
				}
				String status = tracker.getObjectiveStatus(objective.getObjectiveId(), courseId, itemId);
				if(!StringUtils.isBlank(status)) {
					return status;
				}
			}
			if(flag == 0) {
				break;
			}
		}
		if(!objectiveWritten && !hasSchema) {
			// no objective data was read, so fall back to the item's own tracked status
			if(node.isLeaf()) {
				ItemStatus status = tracker.getItemStatus(courseId, itemId);
				if((status.lessonStatus == AttemptStatus.PASSED) ||
				    (status.lessonStatus == AttemptStatus.COMPLETED)) {
					return decodeString(-11729, 6630);
				}
				else if(!node.getSequencing().isObjectiveSetByContent()) {
					if(status.attemptCount > 0) {
						return decodeString(-11729, 6630);
					}
				}
			}
		}
		return null;
	}
	
	private Boolean hasPrecondition(SequencingControl seq, String globalObjective) {
		int flag = SequencingContext.getFlowFlag();
		for(ConditionalObjective objective : seq.getObjectives()) {
			if(((globalObjective != null) && (globalObjective.equals(objective.getObjectiveId()))) ||
			    ((globalObjective == null) && (objective.isPrimary()))) {
				if(objective.getMapInfos().isEmpty()) {
					return null;
				}
				// only the first map entry is considered
				for(BookingSource source : objective.getMapInfos()) {
					return (objective.isSatisfiedByMeasure() && source.readNormalizedMeasure) || (!objective.isSatisfiedByMeasure() && source.readSatisfiedStatus);
				}
			}
			if(flag == 0) {
				break;
			}
		}
		return false;
	}
	
	private BigDecimal evaluateMeasure(SequencingControl seq, String courseId, String itemId, String globalObjective, boolean globalObjectiveToSystem, String registrationId, boolean activityAttempted) {
		int flag = SequencingContext.getSecondaryFlowFlag();
		for(ConditionalObjective objective : seq.getObjectives()) {
			if(((globalObjective != null) && (globalObjective.equals(objective.getObjectiveId()))) ||
			    ((globalObjective == null) && (objective.isPrimary()))) {
				if(!objective.getMapInfos().isEmpty()) {
					for(BookingSource source : objective.getMapInfos()) {
						if(source.readNormalizedMeasure) {
							String measure = (String) tracker.globalObjectives.getStatusAndMeasure(courseId, source.targetObjectiveId, globalObjectiveToSystem, registrationId).second;
							if(!StringUtils.isBlank(measure)) {
								int index = measure.indexOf("");
								return (index == -1 ? new BigDecimal(measure) : new BigDecimal(measure.substring(0, index)));
							}
						}
						if(flag != 0) {
							break;
						}
					}
					if(flag == 0) {
						continue;
					}
				}
				Navigable node = organization.getNode(itemId);
				if(node.isLeaf()) {
					ItemStatus status = tracker.getItemStatus(courseId, itemId);
					if(seq.isAttemptRequiredForSatisfied() && !status.statusSet && activityAttempted) {
						return null;
					}
				}
				String measure = tracker.getObjectiveMeasure(objective.getObjectiveId(), courseId, itemId);
				if(!StringUtils.isBlank(measure)) {
					int index = measure.indexOf("");
					return (index == -1 ? new BigDecimal(measure) : new BigDecimal(measure.substring(0, index)));
				}
			}
			if(flag != 0) {
				break;
			}
		}

		return tracker.getMeasure(courseId, itemId);
	}
	
	public BigDecimal computeMeasure(SequencingControl currentActivity, String currentActivityID, String courseId, boolean forWeighting, String globalObjective, boolean stopOnUnknown, boolean hasLocalPrecondition, String registrationId, boolean activityAttempted, boolean knownOrUnknownIsZero) {
		boolean locPreCond = forWeighting;
		int flag = SequencingContext.getFlowFlag();
		Navigable node = (currentActivityID == null ? organization : organization.getNode(currentActivityID));
		if(!node.getSequencing().isTracked()) {
			return null;
		}
		if(node.isLeaf()) {
			if(node.getSequencing().getObjectiveMeasureWeight().floatValue() == 0.0F) {
				return null;
			}
			return evaluateMeasure(currentActivity, courseId, currentActivityID, globalObjective, organization.getObjectivesGlobalToSystem(), registrationId, activityAttempted);
		}
		
		float totalWeight = 0L;
		float totalScore = 0L;
		
		Boolean hlp = hasPrecondition(currentActivity, globalObjective);
		if(hlp != null) {
			locPreCond = !organization.getObjectivesGlobalToSystem() || !hlp;
			if(!hasLocalPrecondition && !locPreCond) {
				return evaluateMeasure(currentActivity, courseId, currentActivityID, globalObjective, organization.getObjectivesGlobalToSystem(), registrationId, true);
			}
		}
		else {
			locPreCond = false;
		}
		
		boolean first = false;
		
		for(String passedID : node.getChildNodes().getNodeIdList()) {
			ContentOrganizationNode child = organization.getNode(passedID);
			if(!child.getSequencing().isTracked()) {
				continue;
			}
			if(child.getSequencing().getObjectiveMeasureWeight().floatValue() == 0.0F) {
				continue;
			}
			if(stopOnUnknown && 
					(!child.getSequencing().isRollupObjectiveSatisfied())) {
				if(flag != 0) continue;
			}
			
			BigDecimal passedMeasure;
			float weight = child.getSequencing().getObjectiveMeasureWeight().floatValue();
			totalWeight += weight;
			if(child.isLeaf()) {
				passedMeasure = evaluateMeasure(child.getSequencing(), courseId, passedID, globalObjective, organization.getObjectivesGlobalToSystem(), registrationId, true);
			}
			else {
				passedMeasure = computeMeasure(child.getSequencing(), passedID, courseId, locPreCond, globalObjective, stopOnUnknown, hasLocalPrecondition, registrationId, false, knownOrUnknownIsZero);
			}
			if(passedMeasure == null) {
				if(knownOrUnknownIsZero) {
					passedMeasure = BigDecimal.ZERO;
				}
				if(!knownOrUnknownIsZero || flag == 0) {
					if(locPreCond) {
						return null;
					}
					continue;
				}
			}
			
			first = true;
			totalScore += (weight * passedMeasure.floatValue());
			if(flag == 0) break;
		}
		
		if(first && (totalWeight > 0L)) {
			return truncateMeasure(new BigDecimal(totalScore / totalWeight));
		}
		
		return null;
	}
	
	private BigDecimal truncateMeasure(BigDecimal score) {
		int truncationLength = (score.compareTo(BigDecimal.ZERO) == -1 ? 9 : 8);
		String scoreStr = score.toPlainString();
		if(scoreStr.length() <= truncationLength) {
			return score;
		}
		return new BigDecimal(scoreStr.substring(0, truncationLength));
	}
	
	public String getSatisfiedStatus(String nodeId, String registrationId, boolean forceChildScan, List<String> attemptedLeafNodeIds, boolean checkRules, String globalObjective, String objectiveRegistrationId, boolean globalObjectiveSatisfied, boolean stopOnUnknown) {
		int flag = SequencingContext.getFlowFlag();
		Navigable node = (nodeId == null ? organization : organization.getNode(nodeId));
		
		SequencingControl sc = node.getSequencing();
		if(!sc.isTracked()) {
			return decodeString(-11736, -9959);
		}
		if(node.isLeaf()) {
			return getSatisfiedStatusForLeaf(registrationId, node, globalObjectiveSatisfied, stopOnUnknown);
		}
		if(checkRules) {
			boolean hasSatOrNot = false;
			for(RollupRule rule : sc.getRollupRules()) {
				if((rule.getAction() == RollupAction.SATISFIED) || (rule.getAction() == RollupAction.NOT_SATISIFED)) {
					hasSatOrNot = true;
					if(checkRollupCondition(rule, sc, nodeId, registrationId, attemptedLeafNodeIds, globalObjective, objectiveRegistrationId)) {
						return rule.getAction().toString();
					}
				}
				if(flag == 0) break;
			}
			if(hasSatOrNot) {
				return null;
			}
		}
		
		boolean firstChild = false;
		boolean allSatisfied = true;
		for(String cID : node.getChildNodes().getNodeIdList()) {
			ContentOrganizationNode child = organization.getNode(cID); 
			if(!child.getSequencing().isTracked()) {
				continue;
			}
			if(!child.getSequencing().isRollupObjectiveSatisfied()) {
				if(flag != 0) continue;
			}
			
			RollupConsideration requirement = (forceChildScan ? child.getSequencing().getRequiredForNotSatisfied() : child.getSequencing().getRequiredForSatisfied());
			switch(requirement) {
			    case IF_ATTEMPTED :
				if(tracker.getAttemptCount(registrationId, cID, organization.getNode(cID).isLeaf()) != 0) {
					break;
				}
				if(flag != 0) continue;
			    case IF_NOT_SUSPENDED :
				if(tracker.getItemStatus(registrationId, cID).suspended) {
					if(flag != 0) continue;
				}
				break;
			    default :
				break;
			}
			String childRollup = getSatisfiedStatus(cID, registrationId, forceChildScan, attemptedLeafNodeIds, checkRules, globalObjective, objectiveRegistrationId, globalObjectiveSatisfied, stopOnUnknown);
			
			if(childRollup == null) {
				return null;
			}
			if(childRollup.equals(decodeString(-11736, -9959)) && flag != 0) continue;
			if(!childRollup.equals(decodeString(-11729, 6630)) && !childRollup.equals(decodeString(-11731, -16406))) {
				allSatisfied = false;
			}
			firstChild = true;
			
			if(flag == 0) break;
		}
		
		return firstChild ? (allSatisfied ? decodeString(-11729, 6630) : decodeString(-11732, -19804)) : null;
	}
	
	private String getSatisfiedStatusForLeaf(String registrationId, Navigable node, boolean globalObjectiveSatisfied, boolean stopOnUnknown) {
		ItemStatus status = tracker.getItemStatus(registrationId, node.getNodeId());
		Navigable parent = organization.getDirectParentNode(node.getNodeId());
		if(parent.getSequencing().isAttemptRequiredForSatisfied() && !status.statusSet && globalObjectiveSatisfied &&
				(parent != organization)) {
			return null;
		}
		if(status.successStatus != Outcome.UNKNOWN) {
			return status.successStatus.toString();
		}
		if((status.lessonStatus == AttemptStatus.PASSED) ||
				(status.lessonStatus == AttemptStatus.COMPLETED)) {
			return Outcome.PASSED.toString();
		}
		if(stopOnUnknown && !node.getSequencing().isObjectiveSetByContent()
				) {
			if(status.attemptCount > 0) {
				return Outcome.PASSED.toString();
			}
		}
		return null;
	}
	
	public String getCompletedStatus(String nodeId, String registrationId, boolean useCurrentActivity, List<String> startedLeafActivityIds, boolean checkRules, String globalObjective, String objectiveRegistrationId, boolean globalObjectiveSatisfied, boolean stopOnUnknown) {
		int flag = SequencingContext.getFlowFlag();
		Navigable node = (nodeId == null ? organization : organization.getNode(nodeId));
		
		SequencingControl sc = node.getSequencing();
		if(!sc.isTracked() || !sc.isRollupProgressCompletion()) {
			return decodeString(-11736, -9959);
		}
		switch(useCurrentActivity ? sc.getRequiredForIncomplete() : sc.getRequiredForCompleted()) {
		    case IF_ATTEMPTED : {
				if(tracker.getAttemptCount(registrationId, node.getNodeId(), node.isLeaf()) == 0) {
					return decodeString(-11736, -9959);
				}
				break;
		    }
		    case IF_NOT_SUSPENDED : {
				if(tracker.getItemStatus(registrationId, node.getNodeId()).suspended) {
					return decodeString(-11736, -9959);
				}
				break;
			}
		    default :
				break;
		}
		if(node.isLeaf()) {
			return getCompletedStatusForLeaf(registrationId, node, globalObjectiveSatisfied, stopOnUnknown);
		}
		if(checkRules) {
			boolean hasCompOrIncomp = false;
			for(RollupRule rule : sc.getRollupRules()) {
				if((rule.getAction() == RollupAction.COMPLETED) || (rule.getAction() == RollupAction.INCOMPLETE)) {
					hasCompOrIncomp = true;
					if(checkRollupCondition(rule, sc, nodeId, registrationId, startedLeafActivityIds, globalObjective, objectiveRegistrationId)) {
						return rule.getAction().toString();
					}
				}
				if(flag == 0) break;
			}
			if(hasCompOrIncomp) {
				return null;
			}
		}
		
		boolean firstChild = false;
		boolean allCompleted = true;
		for(String cID : node.getChildNodes().getNodeIdList()) {
			String childRollup = getCompletedStatus(cID, registrationId, useCurrentActivity, startedLeafActivityIds, checkRules, globalObjective, objectiveRegistrationId, true, stopOnUnknown);
			if(childRollup == null) {
				return null;
			}
			if(childRollup.equals(decodeString(-11736, -9959)) && flag != 0) continue;
			if(!childRollup.equals(decodeString(-11730, 6806))) {
				allCompleted = false;
			}
			firstChild = true;
			if(flag == 0) break;
		}

		return (firstChild ? (allCompleted ? decodeString(-11730, 6806) : decodeString(-11735, -17419)) : null);
	}
	
	private String getCompletedStatusForLeaf(String registrationId, Navigable node, boolean globalObjectiveSatisfied, boolean stopOnUnknown) {
		ItemStatus status = tracker.getItemStatus(registrationId, node.getNodeId());
		Navigable parent = organization.getDirectParentNode(node.getNodeId());
		if(parent.getSequencing().isAttemptRequiredForCompletion() && !status.statusSet && globalObjectiveSatisfied &&
				(parent != organization)) {
			return null;
		}
		if(status.completionStatus != CompletionStatus.UNKNOWN) {
			return status.completionStatus.toString();
		}
		if((status.lessonStatus == AttemptStatus.PASSED) || (status.lessonStatus == AttemptStatus.COMPLETED)) {
			return AttemptStatus.COMPLETED.toString();
		}
		if(stopOnUnknown && !node.getSequencing().isCompletionSetByContent()
				) {
			if(status.attemptCount > 0) {
				return AttemptStatus.COMPLETED.toString();
			}
		}
		return null;
	}
	
	private boolean checkRollupCondition(RollupRule rule, SequencingControl forNode, String parentNodeId, String registrationId, List<String> attemptedLeaves, String globalObjective, String objectiveRegistrationId) {
		int flag = SequencingContext.getFlowFlag();
		float percentageCount = 0;
		int trueCount = 0;
		
		List<String> children = (parentNodeId != null ? organization.getNode(parentNodeId).getChildNodes().getNodeIdList() : organization.getChildNodes().getNodeIdList());

		boolean ret = ((rule.getChildActivitySet() == ChildActivitySet.ALL) || (rule.getChildActivitySet() == ChildActivitySet.NONE));
		boolean noneInitialization = (rule.getChildActivitySet() == ChildActivitySet.NONE);
		int childCount = children.size();
		for(String cID : children) {
			boolean combinationInitialization = (rule.getConditionCombination() == ConditionCombination.ALL);
			boolean childCounts = true;
			for(RollupCondition condition : rule.getConditions()) {
				boolean conditionResult = true;
				// cases fall through to the next one when the flow flag is zero
				evaluation:
				switch(condition.getCondition()) {
					case SATISFIED : {
						RollupConsideration lstatus = (condition.getOperator() == RollupConditionOperator.NOT ? organization.getNode(cID).getSequencing().getRequiredForNotSatisfied() :
							organization.getNode(cID).getSequencing().getRequiredForSatisfied());
						switch(lstatus) {
							case IF_ATTEMPTED : {
								if(tracker.getAttemptCount(registrationId, cID, organization.getNode(cID).isLeaf()) != 0) {
									break;
								}
								childCounts = false;
								if(flag != 0) break;
							}
							case IF_NOT_SUSPENDED : {
								if(tracker.getItemStatus(registrationId, cID).suspended) {
									childCounts = false;
								}
								break;
							}
							default :
								break;
						}
						if(!organization.getNode(cID).getSequencing().isRollupObjectiveSatisfied()) {
							childCounts = false;
							if(flag != 0) break evaluation;
						}
						conditionResult = SequencingRuleChecker.evaluateRules(tracker, Collections.singletonList(new RuleCondition(RuleConditionType.SATISFIED, null, null, RuleConditionOperator.NO_OP)), 
								(rule.getChildActivitySet() == ChildActivitySet.ALL ? RuleCombination.ALL : RuleCombination.ANY),
								organization.getNode(cID).getSequencing(), cID, registrationId, organization, attemptedLeaves, noneInitialization, null, globalObjective, objectiveRegistrationId, true);
						if(flag != 0) break evaluation;
					}
					case COMPLETED : {
						RollupConsideration lstatus = (condition.getOperator() == RollupConditionOperator.NOT ? organization.getNode(cID).getSequencing().getRequiredForIncomplete() :
							organization.getNode(cID).getSequencing().getRequiredForCompleted());
						switch(lstatus) {
							case IF_ATTEMPTED : {
								if(tracker.getAttemptCount(registrationId, cID, organization.getNode(cID).isLeaf()) != 0) {
									break;
								}
								childCounts = false;
								if(flag != 0) break;
							}
							case IF_NOT_SUSPENDED : {
								if(tracker.getItemStatus(registrationId, cID).suspended) {
									childCounts = false;
								}
								break;
							}
							default :
								break;
						}
						if(!organization.getNode(cID).getSequencing().isRollupProgressCompletion()) {
							childCounts = false;
							if(flag != 0) break evaluation;
						}
						conditionResult = SequencingRuleChecker.evaluateRules(tracker, Collections.singletonList(new RuleCondition(RuleConditionType.COMPLETED, null, null, RuleConditionOperator.NO_OP)), 
								(rule.getChildActivitySet() == ChildActivitySet.ALL ? RuleCombination.ALL : RuleCombination.ANY),
								organization.getNode(cID).getSequencing(), cID, registrationId, organization, attemptedLeaves, noneInitialization, null, globalObjective, objectiveRegistrationId, true);
						if(flag != 0) break evaluation;
					}
					case ATTEMPTED : {
						conditionResult = tracker.getAttemptCount(registrationId, cID, organization.getNode(cID).isLeaf()) > 0;
						if(flag != 0) break evaluation;
					}
					case OBJECTIVE_MEASURE_KNOWN : {
						conditionResult = SequencingRuleChecker.evaluateRules(tracker, Collections.singletonList(new RuleCondition(RuleConditionType.OBJECTIVE_MEASURE_KNOWN, null, null, RuleConditionOperator.NO_OP)), 
								(rule.getChildActivitySet() == ChildActivitySet.ALL ? RuleCombination.ALL : RuleCombination.ANY),
								organization.getNode(cID).getSequencing(), cID, registrationId, organization, attemptedLeaves, noneInitialization, null, globalObjective, objectiveRegistrationId, true);
						if(flag != 0) break evaluation;
					}
					case ACTIVITY_PROGRESS_KNOWN : {
						conditionResult = SequencingRuleChecker.evaluateRules(tracker, Collections.singletonList(new RuleCondition(RuleConditionType.ACTIVITY_PROGRESS_KNOWN, null, null, RuleConditionOperator.NO_OP)), 
								(rule.getChildActivitySet() == ChildActivitySet.ALL ? RuleCombination.ALL : RuleCombination.ANY),
								organization.getNode(cID).getSequencing(), cID, registrationId, organization, attemptedLeaves, noneInitialization, null, globalObjective, objectiveRegistrationId, true);
						if(flag != 0) break evaluation;
					}
					default : {
						conditionResult = false;
					}
				}
				if(!childCounts && flag != 0) {
					break;
				}
				if(condition.getOperator() == RollupConditionOperator.NOT) {
					conditionResult = !conditionResult;
				}
				
				if(!conditionResult && (rule.getConditionCombination() == ConditionCombination.ALL)) {
					combinationInitialization = false;
					if(flag != 0) break;
				}
				if(conditionResult && (rule.getConditionCombination() == ConditionCombination.ANY)) {
					combinationInitialization = true;
					if(flag != 0) break;
				}
				if(flag == 0) break;
			}
			if(!childCounts) {
				--childCount;
			}
			
			if(combinationInitialization && (childCounts || flag == 0)) {
				trueCount++;
			}
			
			percentageCount = (childCount > 0 && flag != 0 ? (1.0f * trueCount / childCount) : 0);
			
			if(rule.getChildActivitySet() == ChildActivitySet.AT_LEAST_COUNT) {
				if(trueCount >= rule.getMinimumCount()) {
					return true;
				}
			}
			if((rule.getChildActivitySet() == ChildActivitySet.AT_LEAST_PERCENT) && (new BigDecimal(percentageCount)).compareTo(rule.getMinimumPercent()) >= 0) {
				return true;
			}
			
			if(!combinationInitialization) {
				if(rule.getChildActivitySet() == ChildActivitySet.ALL) {
					ret = false;
					if(flag != 0) break;
				}
			}
			else {
				if(rule.getChildActivitySet() == ChildActivitySet.ANY) {
					ret = true;
					if(flag != 0) break;
				}
				if(rule.getChildActivitySet() == ChildActivitySet.NONE) {
					ret = false;
					if(flag != 0) break;
				}
			}
			if(flag == 0) break;
		}
		
		return ret;
	}
	
	static {
		String[] strtab = new String[6];
		int idx = 0;
		String enumBody = "";
		int enumLength = "".length();
		char chunkLength = '\u0006';
		int pos = -1;
		int rot = 67;
		boolean lastBlock = false;
		for (;;) {
			pos++;
			char[] q = enumBody.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			// each char is XORed with the block key and a seven-step mask
			do {
				int mask;
				switch (k % 7) {
					case 0: mask = 249; break;
					case 1: mask = 103; break;
					case 2: mask = 176; break;
					case 3: mask = 82; break;
					case 4: mask = 50; break;
					case 5: mask = 209; break;
					default: mask = 226; break;
				}
				q[k] = (char) (q[k] ^ (rot ^ mask));
				k++;
			} while (k < q.length);
			strtab[idx++] = new String(q).intern();
			pos += chunkLength;
			if (pos < enumLength) {
				chunkLength = enumBody.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// the second block is decoded with another key
			enumBody = "";
			enumLength = "".length();
			chunkLength = '\u0006';
			pos = -1;
			rot = 198;
			lastBlock = true;
		}
		stringTable = strtab;
		stringCache = new String[6];
	}
	
	
	private static final String[] stringTable;
	private static final String[] stringCache;
	
	private static String decodeString(int i, int k) {
		int j = (i ^ 0xFFFFd22c) & 0xFFFF;
		String returnValue = stringCache[j];
		if (returnValue == null) {
			char[] ret = stringTable[j].toCharArray();
			int var = (stringTable[j]).charAt(0) & 0xFF;
			int k3 = -1;
			switch (var) {
				case 0: k3 = 20; break;
				case 1: k3 = 192; break;
				case 2: k3 = 82; break;
				case 3: k3 = 97; break;
				case 4: k3 = 115; break;
				case 5: k3 = 16; break;
				case 6: k3 = 91; break;
				case 7: k3 = 163; break;
				case 8: k3 = 245; break;
				case 9: k3 = 33; break;
				case 10: k3 = 155; break;
				case 11: k3 = 171; break;
				case 12: k3 = 253; break;
				case 13: k3 = 170; break;
				case 14: k3 = 116; break;
				case 15: k3 = 107; break;
				case 16: k3 = 216; break;
				case 17: k3 = 31; break;
				case 18: k3 = 37; break;
				case 19: k3 = 94; break;
				case 20: k3 = 136; break;
				case 21: k3 = 149; break;
				case 22: k3 = 88; break;
				case 23: k3 = 95; break;
				case 24: k3 = 241; break;
				case 25: k3 = 199; break;
				case 26: k3 = 251; break;
				case 27: k3 = 7; break;
				case 28: k3 = 167; break;
				case 29: k3 = 8; break;
				case 30: k3 = 207; break;
				case 31: k3 = 68; break;
				case 32: k3 = 240; break;
				case 33: k3 = 154; break;
				case 34: k3 = 2; break;
				case 35: k3 = 178; break;
				case 36: k3 = 34; break;
				case 37: k3 = 71; break;
				case 38: k3 = 44; break;
				case 39: k3 = 121; break;
				case 40: k3 = 144; break;
				case 41: k3 = 242; break;
				case 42: k3 = 152; break;
				case 43: k3 = 90; break;
				case 44: k3 = 62; break;
				case 45: k3 = 127; break;
				case 46: k3 = 79; break;
				case 47: k3 = 105; break;
				case 48: k3 = 23; break;
				case 49: k3 = 129; break;
				case 50: k3 = 157; break;
				case 51: k3 = 89; break;
				case 52: k3 = 226; break;
				case 53: k3 = 179; break;
				case 54: k3 = 21; break;
				case 55: k3 = 159; break;
				case 56: k3 = 188; break;
				case 57: k3 = 22; break;
				case 58: k3 = 172; break;
				case 59: k3 = 237; break;
				case 60: k3 = 249; break;
				case 61: k3 = 67; break;
				case 62: k3 = 87; break;
				case 63: k3 = 128; break;
				case 64: k3 = 176; break;
				case 65: k3 = 169; break;
				case 66: k3 = 227; break;
				case 67: k3 = 208; break;
				case 68: k3 = 165; break;
				case 69: k3 = 118; break;
				case 70: k3 = 84; break;
				case 71: k3 = 18; break;
				case 72: k3 = 160; break;
				case 73: k3 = 201; break;
				case 74: k3 = 102; break;
				case 75: k3 = 225; break;
				case 76: k3 = 204; break;
				case 77: k3 = 194; break;
				case 78: k3 = 51; break;
				case 79: k3 = 80; break;
				case 80: k3 = 110; break;
				case 81: k3 = 38; break;
				case 82: k3 = 211; break;
				case 83: k3 = 141; break;
				case 84: k3 = 164; break;
				case 85: k3 = 75; break;
				case 86: k3 = 231; break;
				case 87: k3 = 32; break;
				case 88: k3 = 145; break;
				case 89: k3 = 117; break;
				case 90: k3 = 137; break;
				case 91: k3 = 223; break;
				case 92: k3 = 28; break;
				case 93: k3 = 70; break;
				case 94: k3 = 50; break;
				case 95: k3 = 195; break;
				case 96: k3 = 4; break;
				case 97: k3 = 213; break;
				case 98: k3 = 239; break;
				case 99: k3 = 206; break;
				case 100: k3 = 173; break;
				case 101: k3 = 244; break;
				case 102: k3 = 9; break;
				case 103: k3 = 30; break;
				case 104: k3 = 11; break;
				case 105: k3 = 219; break;
				case 106: k3 = 158; break;
				case 107: k3 = 247; break;
				case 108: k3 = 99; break;
				case 109: k3 = 55; break;
				case 110: k3 = 96; break;
				case 111: k3 = 54; break;
				case 112: k3 = 198; break;
				case 113: k3 = 214; break;
				case 114: k3 = 6; break;
				case 115: k3 = 45; break;
				case 116: k3 = 255; break;
				case 117: k3 = 166; break;
				case 118: k3 = 150; break;
				case 119: k3 = 17; break;
				case 120: k3 = 250; break;
				case 121: k3 = 60; break;
				case 122: k3 = 217; break;
				case 123: k3 = 181; break;
				case 124: k3 = 196; break;
				case 125: k3 = 83; break;
				case 126: k3 = 43; break;
				case 127: k3 = 138; break;
				case 128: k3 = 168; break;
				case 129: k3 = 190; break;
				case 130: k3 = 52; break;
				case 131: k3 = 78; break;
				case 132: k3 = 180; break;
				case 133: k3 = 224; break;
				case 134: k3 = 46; break;
				case 135: k3 = 142; break;
				case 136: k3 = 200; break;
				case 137: k3 = 156; break;
				case 138: k3 = 61; break;
				case 139: k3 = 131; break;
				case 140: k3 = 232; break;
				case 141: k3 = 86; break;
				case 142: k3 = 124; break;
				case 143: k3 = 1; break;
				case 144: k3 = 53; break;
				case 145: k3 = 205; break;
				case 146: k3 = 12; break;
				case 147: k3 = 140; break;
				case 148: k3 = 29; break;
				case 149: k3 = 238; break;
				case 150: k3 = 92; break;
				case 151: k3 = 189; break;
				case 152: k3 = 218; break;
				case 153: k3 = 42; break;
				case 154: k3 = 228; break;
				case 155: k3 = 77; break;
				case 156: k3 = 151; break;
				case 157: k3 = 103; break;
				case 158: k3 = 248; break;
				case 159: k3 = 35; break;
				case 160: k3 = 153; break;
				case 161: k3 = 233; break;
				case 162: k3 = 184; break;
				case 163: k3 = 108; break;
				case 164: k3 = 93; break;
				case 165: k3 = 122; break;
				case 166: k3 = 14; break;
				case 167: k3 = 57; break;
				case 168: k3 = 221; break;
				case 169: k3 = 147; break;
				case 170: k3 = 191; break;
				case 171: k3 = 197; break;
				case 172: k3 = 48; break;
				case 173: k3 = 98; break;
				case 174: k3 = 139; break;
				case 175: k3 = 220; break;
				case 176: k3 = 229; break;
				case 177: k3 = 72; break;
				case 178: k3 = 104; break;
				case 179: k3 = 193; break;
				case 180: k3 = 64; break;
				case 181: k3 = 47; break;
				case 182: k3 = 15; break;
				case 183: k3 = 222; break;
				case 184: k3 = 26; break;
				case 185: k3 = 59; break;
				case 186: k3 = 186; break;
				case 187: k3 = 3; break;
				case 188: k3 = 183; break;
				case 189: k3 = 19; break;
				case 190: k3 = 203; break;
				case 191: k3 = 65; break;
				case 192: k3 = 66; break;
				case 193: k3 = 24; break;
				case 194: k3 = 106; break;
				case 195: k3 = 235; break;
				case 196: k3 = 85; break;
				case 197: k3 = 56; break;
				case 198: k3 = 234; break;
				case 199: k3 = 120; break;
				case 200: k3 = 63; break;
				case 201: k3 = 126; break;
				case 202: k3 = 69; break;
				case 203: k3 = 58; break;
				case 204: k3 = 112; break;
				case 205: k3 = 73; break;
				case 206: k3 = 125; break;
				case 207: k3 = 100; break;
				case 208: k3 = 236; break;
				case 209: k3 = 40; break;
				case 210: k3 = 25; break;
				case 211: k3 = 113; break;
				case 212: k3 = 246; break;
				case 213: k3 = 161; break;
				case 214: k3 = 185; break;
				case 215: k3 = 41; break;
				case 216: k3 = 135; break;
				case 217: k3 = 209; break;
				case 218: k3 = 175; break;
				case 219: k3 = 0; break;
				case 220: k3 = 146; break;
				case 221: k3 = 101; break;
				case 222: k3 = 130; break;
				case 223: k3 = 174; break;
				case 224: k3 = 119; break;
				case 225: k3 = 13; break;
				case 226: k3 = 230; break;
				case 227: k3 = 133; break;
				case 228: k3 = 81; break;
				case 229: k3 = 177; break;
				case 230: k3 = 252; break;
				case 231: k3 = 182; break;
				case 232: k3 = 74; break;
				case 233: k3 = 132; break;
				case 234: k3 = 187; break;
				case 235: k3 = 202; break;
				case 236: k3 = 76; break;
				case 237: k3 = 36; break;
				case 238: k3 = 39; break;
				case 239: k3 = 254; break;
				case 240: k3 = 162; break;
				case 241: k3 = 143; break;
				case 242: k3 = 215; break;
				case 243: k3 = 27; break;
				case 244: k3 = 49; break;
				case 245: k3 = 111; break;
				case 246: k3 = 210; break;
				case 247: k3 = 148; break;
				case 248: k3 = 243; break;
				case 249: k3 = 5; break;
				case 250: k3 = 10; break;
				case 251: k3 = 114; break;
				case 252: k3 = 123; break;
				case 253: k3 = 109; break;
				case 254: k3 = 212; break;
				case 255: k3 = 134; break;
				default:
			}
			int l = k3;
			int start = (k & 0xFF) - l;
			if (start < 0)
				start += 256;
			int end = ((k & 0xFFFF) >>> 8) - l;
			if (end < 0)
				end += 256;
			for (int i2 = 0; i2 < ret.length; i2++) {
				if (i2 % 2 == 0) {
					ret[i2] = (char) (ret[i2] ^ start);
					start = (((start >>> 3) | (start << 5)) ^ ret[i2]) & 0xFF;
				} else {
					ret[i2] = (char) (ret[i2] ^ end);
					end = (((end >>> 3) | (end << 5)) ^ ret[i2]) & 0xFF;
				}
			}
			stringCache[j] = new String(ret).intern();
		}
		returnValue = stringCache[j];
		return returnValue;
	}
}
