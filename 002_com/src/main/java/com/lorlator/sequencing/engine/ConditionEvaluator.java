package com.lorlator.sequencing.engine;

import com.lorlator.appl.content.ContentOrganization;
import com.lorlator.appl.content.Navigable;
import com.lorlator.aicc.data.lesson.LessonStatus;
import com.lorlator.view.ViewContext;
import com.lorlator.tracking.data.status.CompletionStatus;
import com.lorlator.tracking.data.status.SuccessStatus;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Evaluates the sequencing rule conditions of the activities of a content organization
 * and rolls up their measure, success status and completion status.
 */
public class ConditionEvaluator {
	
	/** Local reference to learner tracking data */
	private GoalKind trackingData;
	
	/** Local reference to the content organization */
    private ContentOrganization organization;

    /** Encoded string table, filled by the static initializer */
    private static final String[] encodedStrings;

    /** Cache of the decoded strings */
    private static final String[] decodedStrings;

    static {
        String[] strings = new String[6];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0006';
        int position = -1;
        outer: while (true) {
            int seed = 197;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                int currentPass = pass;
                int previousPass = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                int limit = charCount;
                char[] buffer = chars;
                int key = seed;
                int ready;
                if (charCount <= 1) {
                    ready = 0;
                } else {
                    ready = 1;
                }
                while (true) {
                    if (ready != 0) {
                        int currentLimit = limit;
                        char[] currentBuffer = buffer;
                        int currentKey = key;
                        limit = currentLimit;
                        if (currentLimit <= charIndex) {
                            String value = new String(buffer).intern();
                            int lastLimit = limit;
                            switch (currentPass) {
                                case 0:
                                    strings[count++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        break;
                                    }
                                    encodedStrings = strings;
                                    decodedStrings = new String[6];
                                    break outer;
                                default:
                                    strings[count++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        continue outer;
                                    }
                                    encoded = "";
                                    encodedLength = "".length();
                                    chunkLength = '\u0006';
                                    position = -1;
                                    break;
                            }
                            seed = 146;
                            position++;
                            chunk = encoded.substring(position, position + chunkLength);
                            pass = 0;
                            break;
                        }
                        ready = 0;
                        continue;
                    }
                    int mixKey = key;
                    char[] workBuffer = buffer;
                    int slot = charIndex;
                    while (true) {
                        char[] targetBuffer = workBuffer;
                        int target = slot;
                        int mask = mixKey;
                        char original = workBuffer[slot];
                        int salt;
                        switch (charIndex % 7) {
                            case 0:
                                salt = 51;
                                break;
                            case 1:
                                salt = 133;
                                break;
                            case 2:
                                salt = 139;
                                break;
                            case 3:
                                salt = 101;
                                break;
                            case 4:
                                salt = 187;
                                break;
                            case 5:
                                salt = 71;
                                break;
                            default:
                                salt = 205;
                                break;
                        }
                        targetBuffer[target] = (char) (original ^ (mask ^ salt));
                        charIndex++;
                        if (key != 0) {
                            ready = 1;
                            break;
                        }
                        mixKey = key;
                        workBuffer = buffer;
                        slot = key;
                    }
                }
            }
        }
    }
     
    /**
     * Constructor for the Condition Evaluator
     * @param trackingData
     * @param organization
     */
    public ConditionEvaluator ( GoalKind trackingData, ContentOrganization organization ) {
    	this.trackingData = trackingData;
        this.organization = organization;
    }
	
    
    /**
     * 
     * @param targetNodeId
     * @param learnerId
     * @param navigationRequest
     * @param checkDescendants
     * 
     * @return the result of the matching rule, or null if none of the conditions were met. 
     */
	public String evaluatePreCondition ( Sequencing controlSource, String targetNodeId,
			String learnerId, String navigationRequest, boolean checkDescendants, String cause, boolean checkReported ) {
		
		ViewContext[] viewContexts = GoalKind.getViewContexts();
		
		Navigable targetNode;
		
		if ( targetNodeId == null ) {
			targetNode = organization;
		}
		else {
			targetNode = organization.getNode(targetNodeId);
		}
		
		Sequencing sequencing = targetNode.getSequencing();
		
		if ( !sequencing.isTracked() ) {
			return decode(1869, 31392);
		}
		
		if ( targetNode.isLeaf() ) {
                        return ConditionEvaluator.this.evaluateRules ( controlSource, learnerId,
                                  targetNode, navigationRequest, organization.getObjectivesGlobalToSystem(), cause, checkReported );
		}
		
		if ( !checkDescendants ) {
                        return ConditionEvaluator.this.evaluateRules ( controlSource, learnerId,
				targetNode, navigationRequest, organization.getObjectivesGlobalToSystem(), cause, true );
		}
		
		/*
		 * Check the descendants: as soon as one of them yields no accepted result,
		 * the result is unknown.
		 */
		
		boolean childEvaluated = false;
			
		for ( String descendantNodeId : targetNode.getChildNodes().getNodeIdList() ) {
			String preCondition = null;
			
			Navigable descendantNode = (Navigable)organization.getNode(descendantNodeId);
			
			if ( descendantNode.isLeaf() ) {
				preCondition = evaluateRules ( 
						descendantNode.getSequencing(),
						learnerId,
						descendantNode,
						navigationRequest,
						organization.getObjectivesGlobalToSystem(),
						cause,
						true);
				
			}
			else {
				preCondition = evaluatePreCondition ( 
						descendantNode.getSequencing(),
						descendantNodeId,
						learnerId,
						navigationRequest,
						checkDescendants,
						cause, 
						true );
			}
			
			if ( preCondition == null || 
				(	
					!preCondition.equals ( decode(1865, -31208) ) && 
					!preCondition.equals ( decode(1864, -17339) ) ) ) {
				return null;			
			}
			
			if ( preCondition.equals ( decode(1864, -17339) ) ) {
				return preCondition;
			}
			
			childEvaluated = true;
			
			if ( viewContexts != null ) {
				break;
			}
		}
		
		if ( childEvaluated )
			return decode(1865, -31208);
			
		return null;
	}
	
	/**
	 * 
	 * @param targetSequencing
	 * @param learnerId
	 * @param activity
	 * @param navigationRequest
	 * @param parentObjectivesGlobalToSystem
	 * 
	 * @return the result of the matching rule, or null if none of the conditions were met. 
	 */
	private String evaluateRules ( Sequencing targetSequencing, String learnerId, Navigable activity,
			String navigationRequest, boolean parentObjectivesGlobalToSystem, String cause, boolean checkReported ) {
		
		String targetNodeId = activity.getNodeId();
		
		ViewContext[] viewContexts = GoalKind.getViewContexts();
		
		boolean mapInfoChecked = false;
		
		for ( SequencingRule rule : targetSequencing.getSequencingRules() ) {	
			
			if ( (navigationRequest != null && navigationRequest.equals ( rule.getObjectiveId() )) || 
				 (navigationRequest == null && rule.isPrimary()) ) {
				
				if ( !rule.getMapInfos().isEmpty() ) {
					
					for ( ObjectiveMapInfo mapInfo : rule.getMapInfos() ) {
						
						if ( mapInfo.readNormalizedMeasure && rule.getMinMeasure() != null ) {
							mapInfoChecked = true;
							
							BigDecimal fakeMeasure = getMeasureValue ( targetSequencing, learnerId, targetNodeId,
									navigationRequest, parentObjectivesGlobalToSystem, cause, checkReported );
							
							if ( fakeMeasure != null ) {
								if ( fakeMeasure.compareTo (rule.getMinMeasure() ) > 0 ) {
									return decode(1865, -31208);
								}
								else {
									return decode(1864, -17339);
								}
							}
							
							if ( viewContexts == null ) {
								continue;
							}
						}
						if ( mapInfo.readSatisfiedStatus ) {
							mapInfoChecked = true;
							
							/*
							 * First, check the global objective for the status
							 */
							String globalObjectiveStatus = (String) trackingData.globalObjectives.read ( learnerId,
									mapInfo.targetObjectiveId,
									parentObjectivesGlobalToSystem,
									cause ).first;
							
							if ( !StringUtils.isBlank (globalObjectiveStatus ) ) {
                                                            return globalObjectiveStatus;
                                                        }
						}
						
						if ( viewContexts != null ) {
							break;
						}
					}
					
					if ( viewContexts == null ) {
						continue;
					}
				}
				if ( rule.getMinMeasure() != null ) {
					BigDecimal fakeMeasure = getMeasureValue ( targetSequencing, learnerId, targetNodeId,
                                                rule.getObjectiveId(), parentObjectivesGlobalToSystem, cause, checkReported );
					
					if ( fakeMeasure != null ) {
						if ( fakeMeasure.compareTo (rule.getMinMeasure() ) > 0 ) {
							return decode(1865, -31208);
						}
						else {
							return decode(1864, -17339);
						}
					}
					
					if ( viewContexts == null ) {
						continue;
					}
				}
				
				if ( activity.isLeaf() ) { 
					
					ObjectiveProgress activityObjectiveProgress = 
						trackingData.getProgress ( learnerId, targetNodeId );
					
					if ( targetSequencing.isSuccessReportRequired() && !activityObjectiveProgress.reported && checkReported ) {
						//-- Nothing was reported for the activity yet, so the result is unknown.
						return null;
					}
					
					LessonStatus  activityStatus = 
						trackingData.getProgress ( learnerId, targetNodeId ).lessonStatus;
					
					if ( activityStatus == LessonStatus.PASSED || 
							activityStatus == LessonStatus.COMPLETED ) {
						return decode(1865, -31208);
					}
					else if ( activityStatus == LessonStatus.FAILED ) {
						return decode(1864, -17339);
					}
				}
				
				String normalIntervention = trackingData.getObjectiveStatus ( rule.getObjectiveId(), learnerId, targetNodeId );
				
				if ( !StringUtils.isBlank( normalIntervention ) ){ 
					return normalIntervention;
				}
			}
			
			if ( viewContexts != null ) {
				break;
			}
		}
		
		if ( !mapInfoChecked && activity.isLeaf() ) {
			
			ObjectiveProgress activityObjectiveProgress = 
				trackingData.getProgress ( learnerId, targetNodeId );
			
			if ( activityObjectiveProgress.lessonStatus == LessonStatus.PASSED || 
					activityObjectiveProgress.lessonStatus == LessonStatus.COMPLETED ) {
				return decode(1865, -31208);
			}
			else if ( !activity.getSequencing().isObjectiveSetByContent() && activityObjectiveProgress.attemptCount > 0 ) {
				return decode(1865, -31208);
			}
		}
		return null;
	}
	
	/**
	 * 
	 * @param targetSequencing
	 * @param navigationRequest
	 * @return null if the matching objective has no map info, otherwise whether its map info is read.
	 */ 
	private Boolean evaluateSkipFlag ( Sequencing targetSequencing, String navigationRequest ) {
		ViewContext[] viewContexts = GoalKind.getViewContexts();
		
		for ( SequencingRule rule : targetSequencing.getSequencingRules() ) {	
			
			if ( (navigationRequest != null && navigationRequest.equals ( rule.getObjectiveId() )) || 
				 (navigationRequest == null && rule.isPrimary()) ) {
				
				if ( rule.getMapInfos().isEmpty() ) {
					return null;
				}
				for ( ObjectiveMapInfo mapInfo : rule.getMapInfos() ) {
					return (rule.isSatisfiedByMeasure() && mapInfo.readNormalizedMeasure) || (!rule.isSatisfiedByMeasure() && mapInfo.readSatisfiedStatus);
				}
			}
			
			if ( viewContexts != null ) {
				break;
			}
		}
		return false;
	}
	
	/**
	 * Rolls up the objective measure of an activity as the weighted average of the
	 * measures of its children.
	 */
	public BigDecimal rollupObjectiveMeasure ( Sequencing controlSource,
			String targetNodeId,
			String learnerId,
			boolean objectivesGlobalToSystem,
			String cause,
			boolean checkDescendants, boolean ruleSkippedPrevious, String flag, boolean ruleSkipped,
			boolean ruleSkippedUnknown
			) {
		
		ViewContext[] viewContexts = GoalKind.getViewContexts();
		
		Navigable targetNode;

		if ( targetNodeId == null ) {
			targetNode = organization;
		}
		else {
			targetNode = organization.getNode(targetNodeId);
		}
		
		Sequencing sequencing = targetNode.getSequencing();
		
		if ( !sequencing.isTracked() ) {
			return null;
		}
		
		if ( targetNode.isLeaf() ) {
			
			if ( targetNode.getSequencing().getMeasureWeight().floatValue() == 0 ) 
				return null;
			
			return getMeasureValue (controlSource, learnerId, targetNodeId, cause, 
				 organization.getObjectivesGlobalToSystem(), flag, ruleSkipped );
		}
		
		/*
		 *  The rest of this method is to handle the rolling up of objective measure for 
		 *  a cluster activity 
		 */
		Boolean skipFlag = evaluateSkipFlag ( controlSource, cause );
		
		boolean allMeasuresRequired;
		
		if ( skipFlag != null ) {
			allMeasuresRequired = !organization.getObjectivesGlobalToSystem() || !skipFlag;
			
			if ( !ruleSkippedPrevious && !allMeasuresRequired ) {
				return getMeasureValue (controlSource, learnerId, targetNodeId, cause, 
						 organization.getObjectivesGlobalToSystem(), flag, true );
			}
		}
		else {
			allMeasuresRequired = false;
		}
		
		float totalWeight = 0.0F;
		float sum = 0.0F;
		
		boolean notFound = false;
			
		for ( String descendantNodeId : targetNode.getChildNodes().getNodeIdList() ) {
			
			BigDecimal currentMeasure;
			
			Navigable descendantNode = 
				(Navigable)organization.getNode ( descendantNodeId );
			
			if ( !descendantNode.getSequencing().isTracked() ) {
				continue;
			}
			
			//
			// If the child activity has no weight or does not contribute rolled-up progress
			// information to its parent then it should not be included in the total weight
			//
			if ( descendantNode.getSequencing().getMeasureWeight().floatValue() == 0.0F ||
					(checkDescendants && !descendantNode.getSequencing().isRollupObjectiveSatisfied() && 
							viewContexts == null )) {
				continue;
			}
			
			totalWeight += descendantNode.getSequencing().getMeasureWeight().floatValue();
			
			if ( descendantNode.isLeaf() ) {
				currentMeasure = getMeasureValue (
						descendantNode.getSequencing(), learnerId, descendantNodeId, cause, 
						organization.getObjectivesGlobalToSystem(), flag, true );
			}
			else { 
				currentMeasure = rollupObjectiveMeasure ( 
						descendantNode.getSequencing(),
						descendantNodeId,
						learnerId,
						allMeasuresRequired,
						cause,
						checkDescendants, ruleSkippedPrevious, flag, false,
						ruleSkippedUnknown
						);
			}
			
			if ( currentMeasure == null ) {
				
				//
				// An unknown measure counts as zero when requested.
				//
				if ( ruleSkippedUnknown ) {
					currentMeasure = BigDecimal.ZERO;
				}
				if ( !ruleSkippedUnknown || viewContexts != null ) {
					if ( allMeasuresRequired ) {
						return null;
					}
					continue;
				}
			}
			
			notFound = true;
			
			sum += ( currentMeasure.floatValue () * descendantNode.getSequencing().getMeasureWeight().floatValue());
			
			if ( viewContexts != null ) {
				break;
			}
		}
		
		
		BigDecimal rawMeasure;
		
		if ( notFound && totalWeight > 0.0F ) {
			rawMeasure = new BigDecimal( sum / totalWeight );
		}
		else {
			return null;
		}
		
		return truncateMeasure(rawMeasure);
	}
	
	/**
	 * 
	 * @param measure
	 * @return the measure value at the defined precision
	 */
	private BigDecimal truncateMeasure (BigDecimal measure) {
		int acceptedPrecision  = 8;
		
		if ( measure.compareTo ( BigDecimal.ZERO ) == -1 ){ 
			acceptedPrecision = 9;
		}
				
		String baseForTruncate = measure.toPlainString();
		
		if ( baseForTruncate.length() > acceptedPrecision ) {
			return new BigDecimal (baseForTruncate.substring ( 0, acceptedPrecision ) );
		}
		
		return measure;
	}
	
	/**
	 * Gets the measure value for an activity.
	 * 
	 * @param sequencing
	 * @param learnerId
	 * @param targetNodeId
	 * @param cause
	 * @param objectivesGlobalToSystem
	 * @param flag
	 * @param ruleSkipped
	 * @return The measure match for the search criteria, or null if there wasn't one.
	 */
	private BigDecimal getMeasureValue ( Sequencing sequencing, String learnerId,
					String targetNodeId, String cause, boolean objectivesGlobalToSystem, String flag, boolean ruleSkipped ) {
		
		ViewContext[] viewContexts = GoalKind.getViewContexts();
				
		for ( SequencingRule rule : sequencing.getSequencingRules() ) {	
			
			if ( (cause != null && cause.equals ( rule.getObjectiveId() )) || 
				 (cause == null && rule.isPrimary()) ) {
				
				if ( !rule.getMapInfos().isEmpty() ) {
					
					for ( ObjectiveMapInfo mapInfo : rule.getMapInfos() ) {
						
						if ( mapInfo.readNormalizedMeasure ) {
							/*
							 * First, check the global objective for the measure
							 */
							String globalizedCurrentMeasure = 
								(String) trackingData.globalObjectives.read ( learnerId,
									mapInfo.targetObjectiveId, objectivesGlobalToSystem, flag ).second;
							
							if ( !StringUtils.isBlank(globalizedCurrentMeasure) ) {
                                                                int delimPos = globalizedCurrentMeasure.indexOf ( "" );
								
								if ( delimPos == -1 ) {
                                                                        return new BigDecimal( globalizedCurrentMeasure );
                                                                }
								else {
                                                                        return new BigDecimal( globalizedCurrentMeasure.substring( 0, delimPos ) );
                                                                }
							}
						}
						
						if ( viewContexts != null ) {
							break;
						}
					}
					
					if ( viewContexts == null ) {
						continue;
					}
				}
				
				Navigable activity = organization.getNode(targetNodeId);
				
				if ( activity.isLeaf() ) {
					ObjectiveProgress activityObjectiveProgress = 
						trackingData.getProgress ( learnerId, targetNodeId );
					
					if ( sequencing.isSuccessReportRequired() && !activityObjectiveProgress.reported && ruleSkipped ) {
						//-- Nothing was reported for the activity yet, so the measure is unknown.
						return null;
					}
				}
				
				/*
				 * Try the measure of the objective
				 */
				String normalIntervention = trackingData.getObjectiveMeasure ( rule.getObjectiveId(), learnerId, targetNodeId );
				
				if ( !StringUtils.isBlank(normalIntervention)) {
					int delimPos = normalIntervention.indexOf ( "" );
					
					if ( delimPos == -1 ) {
                                            return new BigDecimal( normalIntervention );
                                        }
					else {
                                            return new BigDecimal( normalIntervention.substring( 0, delimPos ) );
                                        }
				}
			}
			
			if ( viewContexts != null ) {
				break;
			}
		}
		/*
		 * Fall back to the measure of the activity itself.
		 */
                return trackingData.getMeasure(learnerId, targetNodeId);
	}
		
	/**
	 * 
	 * @param targetNodeId
	 * @param learnerId
	 * @param satisfied
	 * @param objectivesGlobalToSystem
	 * @param cause
	 * @param ruleSkipped
	 * @param ruleSkippedUnknown
	 * @return the rolled-up success status, or null if it is unknown
	 */
	public String rollupSuccessStatus (
			String targetNodeId, 
			String learnerId,
			boolean satisfied,
			List<String> affectedObjectiveIds,
			boolean ruleSkipped,
			String cause, String objectivesGlobalToSystem, boolean ruleSkippedUnknown,
			boolean ruleSkippedAttempted
	) {
		ViewContext[] viewContexts = GoalKind.getViewContexts();
		Navigable targetNode;
		boolean ruleFound = false;
		
		if ( targetNodeId == null ) 
			targetNode = organization;
		else
		
			targetNode = organization.getNode(targetNodeId);
		
		Sequencing targetNodeSequencing = targetNode.getSequencing();
		
		if ( !targetNodeSequencing.isTracked() ) {
			return decode(1869, 31392);
		}		
		if ( targetNode.isLeaf() ) {
			return getLeafSuccessStatus(learnerId, targetNode, ruleSkippedUnknown, ruleSkippedAttempted);
			
		}
		
		if ( ruleSkipped ) {
			for ( RollupRule sibceRuleForSuccessSetup : targetNodeSequencing.getRollupRules() ) {
				if ( sibceRuleForSuccessSetup.getAction() == RuleResult.SATISFIED || 
						sibceRuleForSuccessSetup.getAction() == RuleResult.NOT_SATISIFED ) {
					ruleFound = true;
					
					if ( evaluateRollupRule ( sibceRuleForSuccessSetup, targetNodeSequencing, targetNodeId, 
							learnerId, affectedObjectiveIds, objectivesGlobalToSystem, cause )) {
						return sibceRuleForSuccessSetup.getAction().toString();
					}
				}
				
				if ( viewContexts != null ) {
					break;
				}
			}
			if ( ruleFound ) {
				return null;
			}
		}
		boolean childEvaluated = false;
		
		boolean retValue = true; 
		
		/*
		 * No rollup rule exists so we check the children as followed. 
		 */
		for ( String descendantNodeId : targetNode.getChildNodes().getNodeIdList() ) {
			String targetSuccessRollup;
			
			Navigable descendantNode = (Navigable)organization.getNode(descendantNodeId);
			
			
			if ( !descendantNode.getSequencing().isTracked() ) 
				continue;
			
			if ( !descendantNode.getSequencing().isRollupObjectiveSatisfied() && viewContexts == null ) 
				continue;
			
			/*
			 * Skip children that are not required for this rollup.
			 */
			CheckMode successCheckMode = null;
			
			if ( satisfied ) {
				successCheckMode = descendantNode.getSequencing().getRequiredForNotSatisfied();
			}
			else {
				successCheckMode = descendantNode.getSequencing().getRequiredForSatisfied();
			}
			
			switch ( successCheckMode ) {
				case IF_ATTEMPTED: 
					if ( trackingData.getAttemptCount ( learnerId, descendantNodeId, 
							organization.getNode(descendantNodeId).isLeaf() ) != 0 ) {
						break;
					}
					if ( viewContexts == null ) {
						continue;
					}
					// fall through
				case IF_NOT_SUSPENDED:
					if ( trackingData.getProgress ( learnerId, descendantNodeId ).suspended && viewContexts == null ) {
						continue;
					}
					break;
				default:
					break;
			}
			
			targetSuccessRollup = rollupSuccessStatus( 
					descendantNodeId,
					learnerId,
					satisfied,
					affectedObjectiveIds, 
					ruleSkipped, 
					cause,
					objectivesGlobalToSystem, 
					ruleSkippedUnknown, 
					ruleSkippedAttempted );
			if ( targetSuccessRollup == null ) {
				return null;
			}
			else if ( targetSuccessRollup.equals ( decode(1869, 31392) ) && viewContexts == null ) {
				continue;
			}
			else if ( !targetSuccessRollup.equals ( decode(1865, -31208) ) 
					&& !targetSuccessRollup.equals ( decode(1871, -695) ) ) {
				retValue = false;
			}
			childEvaluated = true;
			
			if ( viewContexts != null ) {
				break;
			}
		}
		return childEvaluated ? (retValue ? decode(1865, -31208) 
				: decode(1864, -17339)) : null;
	}
	
	/**
	 * @param learnerId
	 * @param targetNode
	 * @param checkReported
	 * @param ruleSkippedAttempted 
	 * @return the success status of the leaf activity, or null if it is unknown
	 */
	private String getLeafSuccessStatus (String learnerId, Navigable targetNode,
                boolean checkReported, boolean ruleSkippedAttempted ) {
		
		ObjectiveProgress objProgress = trackingData.getProgress(learnerId, targetNode.getNodeId());
		Navigable parent = (Navigable) organization.getDirectParentNode ( targetNode.getNodeId() );
		
		if ( parent.getSequencing().isSuccessReportRequired() && !objProgress.reported &&
				checkReported && parent != organization ) {
			return null;
		}
		
		if ( objProgress.completionStatus != CompletionStatus.UNKNOWN ) {
			return objProgress.completionStatus.toString();
		}
		
		if ( objProgress.lessonStatus == LessonStatus.PASSED ||
				objProgress.lessonStatus == LessonStatus.COMPLETED ) {
			return CompletionStatus.PASSED.toString();
		}
		else if ( ruleSkippedAttempted && !targetNode.getSequencing().isObjectiveSetByContent() && objProgress.attemptCount > 0 ) {
			/*
			 * An attempted activity whose objective is not set by the content counts as passed.
			 */ 
			return CompletionStatus.PASSED.toString();
		}
		
		return null;
	}

	/**
	 * 
	 * @param targetNodeId
	 * @param learnerId
	 * @param completed
	 * @param affectedObjectiveIds
	 * @param ruleSkipped 
	 * @param ruleSkippedUnknown 
	 * @return the rolled-up completion status, or null if it is unknown
	 */
	public String rollupCompletionStatus (
			String targetNodeId, 
			String learnerId,
			boolean completed,
			List<String> affectedObjectiveIds,
			boolean ruleSkipped,
			String cause, String objectivesGlobalToSystem, boolean ruleSkippedUnknown,
			boolean ruleSkippedAttempted
	) {
		ViewContext[] viewContexts = GoalKind.getViewContexts();
		Navigable targetNode;
		boolean ruleFound = false;
		
		if ( targetNodeId == null ) 
			targetNode = organization;
		else
		
			targetNode = organization.getNode(targetNodeId);
		
		Sequencing targetNodeSequencing = targetNode.getSequencing();
		
		if ( !targetNodeSequencing.isTracked() ) {
			return decode(1869, 31392);
		}		
		
		if( !targetNodeSequencing.isRollupProgressCompletion() ) {
			return decode(1869, 31392);
		}
		
		CheckMode completionCheckMode;
		
		if ( completed ) {
			completionCheckMode = targetNodeSequencing.getRequiredForIncomplete();
		}
		else {
			completionCheckMode = targetNodeSequencing.getRequiredForCompleted();
		}
		
		switch ( completionCheckMode ) {
			case IF_ATTEMPTED: 
				if ( trackingData.getAttemptCount ( learnerId, targetNode.getNodeId(), 
						targetNode.isLeaf() ) == 0 ) {
					return decode(1869, 31392);
				}
				break;
			case IF_NOT_SUSPENDED:
				if ( trackingData.getProgress ( learnerId, targetNode.getNodeId() ).suspended ) {
					return decode(1869, 31392);
				}
				break;
			default:
				break;
		}
		if ( targetNode.isLeaf() ) {
			return getLeafCompletionStatus(learnerId, targetNode, ruleSkippedUnknown, ruleSkippedAttempted);
			
		}
		
		if ( ruleSkipped ) {
			for ( RollupRule sibceRuleForSuccessSetup : targetNodeSequencing.getRollupRules() ) {
				if ( sibceRuleForSuccessSetup.getAction() == RuleResult.COMPLETED || 
						sibceRuleForSuccessSetup.getAction() == RuleResult.INCOMPLETE ) {
					ruleFound = true;
					if ( evaluateRollupRule ( sibceRuleForSuccessSetup, targetNodeSequencing,
							targetNodeId, learnerId, affectedObjectiveIds, objectivesGlobalToSystem,
							cause)) {
						return sibceRuleForSuccessSetup.getAction().toString();
					}
				}
				
				if ( viewContexts != null ) {
					break;
				}
			}
			if ( ruleFound ) {
				return null;
			}
		}
		boolean childEvaluated = false;
		boolean retValue = true; 
		
		/*
		 * No rollup rule exists so we check the children as followed. 
		 */
		for ( String descendantNodeId : targetNode.getChildNodes().getNodeIdList() ) {
			String targetCompletionRollup;
			
			targetCompletionRollup = rollupCompletionStatus( 
					descendantNodeId,
					learnerId,
					completed,
					affectedObjectiveIds, 
					ruleSkipped, 
					cause,
					objectivesGlobalToSystem,
					true, 
					ruleSkippedAttempted );
			if ( targetCompletionRollup == null ) {
				return null;
			}
			else if ( targetCompletionRollup.equals ( decode(1869, 31392) ) && viewContexts == null ) {
				continue;
			}
			else if ( !targetCompletionRollup.equals ( decode(1870, -26665) ) ) {
				retValue = false;
			}
			childEvaluated = true;
			
			if ( viewContexts != null ) {
				break;
			}
		}
		
		return childEvaluated ? (retValue ? decode(1870, -26665) : decode(1868, 14410)) : null;
	}
	private String getLeafCompletionStatus (String learnerId, Navigable targetNode,
                boolean checkReported, boolean ruleSkippedAttempted) {
		
		ObjectiveProgress objProgress = trackingData.getProgress ( learnerId, targetNode.getNodeId() );
		Navigable parent = (Navigable) organization.getDirectParentNode ( targetNode.getNodeId() );
		
		if ( parent.getSequencing().isCompletionReportRequired() && !objProgress.reported &&
				checkReported && parent != organization ) {
			return null;
		}
		
		if ( objProgress.successStatus != SuccessStatus.UNKNOWN ) {
			return objProgress.successStatus.toString();
		}
		
		if ( objProgress.lessonStatus == LessonStatus.PASSED ||
				objProgress.lessonStatus == LessonStatus.COMPLETED ) {
			return LessonStatus.COMPLETED.toString();
		}
		else if ( ruleSkippedAttempted && !targetNode.getSequencing().isCompletionSetByContent() && objProgress.attemptCount > 0 ) {
			/*
			 * An attempted activity whose completion is not set by the content counts as completed.
			 */ 
			return LessonStatus.COMPLETED.toString();
		}
		
		return null;
	}

	
	/**
	 * 
	 * @param rule
	 * @param targetNodeId
	 * @param learnerId
	 * @param affectedObjectiveIds
	 * @param values
	 * @return whether the rollup rule applies
	 */
	private boolean evaluateRollupRule ( RollupRule rule, Sequencing sequencing,
			String targetNodeId, String learnerId, List<String> affectedObjectiveIds,
			String values, String cause ) {

		ViewContext[] viewContexts = GoalKind.getViewContexts();

		Navigable targetNode;
		
		if ( targetNodeId != null ) {
                        targetNode = organization.getNode(targetNodeId);
                }
		else {		
			
			targetNode = organization;
		}
		
		List<String> descendantNodeIdList = targetNode.getChildNodes().getNodeIdList();
		/*
		 * If the conditions are met for ALL or NONE, then this check is set to true, if
		 * it is just one of ANY or ATLEASTCOUNT or ATLEASTPERCENT, then the check is set
		 * to false, and if the condition is met, then we can shortcut ahead and return
		 * with a true, otherwise we fall through to the end of the method.
		 */   
		boolean returnValue = rule.getChildActivitySet() == RollupChildSelection.ALL || rule.getChildActivitySet() == RollupChildSelection.NONE;
		boolean isBeingSkipped = rule.getChildActivitySet() == RollupChildSelection.NONE;
		
		int numerator=0;
		
		float percentIncluded  = 0.0F;
		
		int denominator = descendantNodeIdList.size();
		
		for ( String descendantNodeId : descendantNodeIdList ) {
			/*
			 * Goal here is to evaluate the descendants to determine the numerator value
			 */
			boolean evaluation = rule.getConditionCombination() == RollupAggregation.ALL;
			boolean checkForUnknown = true;	
			
			for ( RollupCondition condition : rule.getConditions() ) {
				
				boolean result = true;
				
				switch (condition.getCondition() ) {
					case SATISFIED : {
						CheckMode measureCheckMode;
						if ( condition.getOperator() == RuleOperator.NOT )
							measureCheckMode = organization.getNode ( descendantNodeId ).getSequencing().getRequiredForNotSatisfied();
						else
							measureCheckMode = organization.getNode ( descendantNodeId ).getSequencing().getRequiredForSatisfied();
						
						switch ( measureCheckMode ) {
							case IF_ATTEMPTED :
								if ( trackingData.getAttemptCount ( learnerId, descendantNodeId, 
										organization.getNode(descendantNodeId).isLeaf() ) != 0 ) {
									break;
								}
								checkForUnknown = false;
								if ( viewContexts == null ) {
									break;
								}
								// fall through
							case IF_NOT_SUSPENDED:
								if ( trackingData.getProgress ( learnerId, descendantNodeId ).suspended ) {
									checkForUnknown = false;
								}
								break;
							default:
								break;
						}
						
						if ( !organization.getNode(descendantNodeId).getSequencing().isRollupObjectiveSatisfied() ) {
							checkForUnknown = false;
							if ( viewContexts == null ) {
								break;
							}
						}
							
						RuleCondition check = new RuleCondition (
								RuleConditionType.SATISFIED,
								null,
								null,
								ConditionOperator.NO_OP );
						
						result = SequencingRules.evaluateRuleConditions (
							trackingData,
							Collections.singletonList(check),
							rule.getChildActivitySet() == RollupChildSelection.ALL ? 
									RuleCombination.ALL : 
									RuleCombination.ANY,
							organization.getNode(descendantNodeId).getSequencing(),
							descendantNodeId,
							learnerId,
							organization,
							affectedObjectiveIds,
							isBeingSkipped,
							null,
							cause,
							values,
							true );
						if ( viewContexts == null ) {
							break;
						}
					}
					// fall through
					case COMPLETED : {
						CheckMode completionCheckMode;
						if ( condition.getOperator() == RuleOperator.NOT )
							completionCheckMode = organization.getNode ( descendantNodeId ).getSequencing().getRequiredForIncomplete();
						else
							completionCheckMode = organization.getNode ( descendantNodeId ).getSequencing().getRequiredForCompleted();
						
						switch ( completionCheckMode ) {
							case IF_ATTEMPTED :
								if ( trackingData.getAttemptCount ( learnerId, descendantNodeId, 
										organization.getNode(descendantNodeId).isLeaf() ) != 0 ) {
									break;
								}
								checkForUnknown = false;
								if ( viewContexts == null ) {
									break;
								}
								// fall through
							case IF_NOT_SUSPENDED:
								if ( trackingData.getProgress ( learnerId, descendantNodeId ).suspended ) {
									checkForUnknown = false;
								}
								break;
							default:
								break;
						}
						
						if ( !organization.getNode(descendantNodeId).getSequencing().isRollupProgressCompletion() ) {
							checkForUnknown = false;
							if ( viewContexts == null ) {
								break;
							}
						}

						RuleCondition check = new RuleCondition (
								RuleConditionType.COMPLETED,
								null,
								null,
								ConditionOperator.NO_OP );
						
						result = SequencingRules.evaluateRuleConditions (
							trackingData,
							Collections.singletonList(check),
							rule.getChildActivitySet() == RollupChildSelection.ALL ? 
									RuleCombination.ALL : 
									RuleCombination.ANY,
							organization.getNode(descendantNodeId).getSequencing(),
							descendantNodeId,
							learnerId,
							organization,
							affectedObjectiveIds,
							isBeingSkipped,
							null,
							cause,
							values,
							true ) ;
						if ( viewContexts == null ) {
							break;
						}
					}
					// fall through
					case ATTEMPTED :
						result = trackingData.getAttemptCount(
									learnerId, 
									descendantNodeId, 
									organization.getNode(descendantNodeId).isLeaf()
								) > 0;
						if ( viewContexts == null ) {
							break;
						}
						// fall through
					case OBJECTIVE_MEASURE_KNOWN : {
						RuleCondition check = new RuleCondition (
								RuleConditionType.OBJECTIVE_MEASURE_KNOWN,
								null,
								null,
								ConditionOperator.NO_OP );
						
						result = SequencingRules.evaluateRuleConditions (
							trackingData,
							Collections.singletonList(check),
							rule.getChildActivitySet() == RollupChildSelection.ALL ? 
									RuleCombination.ALL : 
									RuleCombination.ANY,
							organization.getNode(descendantNodeId).getSequencing(),
							descendantNodeId,
							learnerId,
							organization,
							affectedObjectiveIds,
							isBeingSkipped,
							null,
							cause,
							values,
							true );
						if ( viewContexts == null ) {
							break;
						}
					}
					// fall through
					case ACTIVITY_PROGRESS_KNOWN : {
						RuleCondition check = new RuleCondition (
								RuleConditionType.ACTIVITY_PROGRESS_KNOWN,
								null,
								null,
								ConditionOperator.NO_OP );
						
						result = SequencingRules.evaluateRuleConditions (
							trackingData,
							Collections.singletonList(check),
							rule.getChildActivitySet() == RollupChildSelection.ALL ? 
									RuleCombination.ALL : 
									RuleCombination.ANY,
							organization.getNode(descendantNodeId).getSequencing(),
							descendantNodeId,
							learnerId,
							organization,
							affectedObjectiveIds,
							isBeingSkipped,
							null,
							cause,
							values,
							true );
						if ( viewContexts == null ) {
							break;
						}
					}
					// fall through
					default :
						result = false;
					}
			
				if ( !checkForUnknown && viewContexts == null ) {
					break;
				}
				
				result = condition.getOperator() == RuleOperator.NOT ? !result : result;
				
				if ( !result && rule.getConditionCombination() == RollupAggregation.ALL ) {
					evaluation = false;
					if ( viewContexts == null ) {
						break;
					}
				}
				
				if ( result && rule.getConditionCombination() == RollupAggregation.ANY ) {
					evaluation = true;
					if ( viewContexts == null ) {
						break;
					}
				}
				
				if ( viewContexts != null ) {
					break;
				}
			} 
			
			
			if ( !checkForUnknown ) {
				denominator --;
			}
			
			if ( ( checkForUnknown || viewContexts != null ) && evaluation ) {
				numerator++;
			}
			
			if ( denominator > 0 ) {
				percentIncluded = 1.0F * numerator / denominator;
				if ( viewContexts != null ) {
					percentIncluded = 0.0F;
				}
			}
			else {
				percentIncluded = 0.0F;
			}
			
			if ( rule.getChildActivitySet() == RollupChildSelection.AT_LEAST_COUNT && numerator >= rule.getMinimumCount() ) {
				return true;
			}
			
			if ( rule.getChildActivitySet() == RollupChildSelection.AT_LEAST_PERCENT && new BigDecimal (percentIncluded).
					compareTo (rule.getMinimumPercent()) >= 0) {
				return true;
			}
			
			if ( evaluation || rule.getChildActivitySet() == RollupChildSelection.ALL ) {
				if ( !evaluation ) {
					returnValue = false;
					if ( viewContexts == null ) {
						return returnValue;
					}
				}
				
				if ( rule.getChildActivitySet() == RollupChildSelection.ANY ) {
					returnValue = true;
					if ( viewContexts == null ) {
						return returnValue;
					}
				}
				
				if ( rule.getChildActivitySet() == RollupChildSelection.NONE ) {
					returnValue = false;
					if ( viewContexts == null ) {
						return returnValue;
					}
				}
			}
			
			if ( viewContexts != null ) {
				return returnValue;
			}
		}	
		return returnValue;
	}

    /**
     * Decodes an entry of the string table and caches the result.
     */
    private static String decode(int id, int key) {
        int slot = (id ^ 0x74d) & 0xffff;
        if (decodedStrings[slot] == null) {
            char[] chars = encodedStrings[slot].toCharArray();
            int seed;
            switch (chars[0] & 0xff) {
                case 0: seed = 227; break;
                case 1: seed = 55; break;
                case 2: seed = 165; break;
                case 3: seed = 90; break;
                case 4: seed = 196; break;
                case 5: seed = 13; break;
                case 6: seed = 158; break;
                case 7: seed = 72; break;
                case 8: seed = 103; break;
                case 9: seed = 177; break;
                case 10: seed = 224; break;
                case 11: seed = 24; break;
                case 12: seed = 81; break;
                case 13: seed = 243; break;
                case 14: seed = 207; break;
                case 15: seed = 95; break;
                case 16: seed = 246; break;
                case 17: seed = 45; break;
                case 18: seed = 216; break;
                case 19: seed = 32; break;
                case 20: seed = 104; break;
                case 21: seed = 228; break;
                case 22: seed = 76; break;
                case 23: seed = 36; break;
                case 24: seed = 135; break;
                case 25: seed = 248; break;
                case 26: seed = 111; break;
                case 27: seed = 195; break;
                case 28: seed = 14; break;
                case 29: seed = 59; break;
                case 30: seed = 87; break;
                case 31: seed = 63; break;
                case 32: seed = 110; break;
                case 33: seed = 35; break;
                case 34: seed = 162; break;
                case 35: seed = 166; break;
                case 36: seed = 39; break;
                case 37: seed = 141; break;
                case 38: seed = 10; break;
                case 39: seed = 94; break;
                case 40: seed = 97; break;
                case 41: seed = 121; break;
                case 42: seed = 206; break;
                case 43: seed = 146; break;
                case 44: seed = 105; break;
                case 45: seed = 99; break;
                case 46: seed = 120; break;
                case 47: seed = 131; break;
                case 48: seed = 89; break;
                case 49: seed = 188; break;
                case 50: seed = 69; break;
                case 51: seed = 51; break;
                case 52: seed = 16; break;
                case 53: seed = 18; break;
                case 54: seed = 4; break;
                case 55: seed = 238; break;
                case 56: seed = 132; break;
                case 57: seed = 66; break;
                case 58: seed = 140; break;
                case 59: seed = 222; break;
                case 60: seed = 180; break;
                case 61: seed = 240; break;
                case 62: seed = 200; break;
                case 63: seed = 154; break;
                case 64: seed = 145; break;
                case 65: seed = 134; break;
                case 66: seed = 138; break;
                case 67: seed = 220; break;
                case 68: seed = 251; break;
                case 69: seed = 157; break;
                case 70: seed = 3; break;
                case 71: seed = 152; break;
                case 72: seed = 147; break;
                case 73: seed = 226; break;
                case 74: seed = 128; break;
                case 75: seed = 52; break;
                case 76: seed = 34; break;
                case 77: seed = 61; break;
                case 78: seed = 115; break;
                case 79: seed = 184; break;
                case 80: seed = 48; break;
                case 81: seed = 102; break;
                case 82: seed = 62; break;
                case 83: seed = 179; break;
                case 84: seed = 78; break;
                case 85: seed = 215; break;
                case 86: seed = 233; break;
                case 87: seed = 9; break;
                case 88: seed = 212; break;
                case 89: seed = 79; break;
                case 90: seed = 116; break;
                case 91: seed = 209; break;
                case 92: seed = 189; break;
                case 93: seed = 7; break;
                case 94: seed = 194; break;
                case 95: seed = 153; break;
                case 96: seed = 137; break;
                case 97: seed = 54; break;
                case 98: seed = 106; break;
                case 99: seed = 100; break;
                case 100: seed = 112; break;
                case 101: seed = 41; break;
                case 102: seed = 22; break;
                case 103: seed = 198; break;
                case 104: seed = 136; break;
                case 105: seed = 168; break;
                case 106: seed = 249; break;
                case 107: seed = 67; break;
                case 108: seed = 124; break;
                case 109: seed = 88; break;
                case 110: seed = 65; break;
                case 111: seed = 252; break;
                case 112: seed = 0; break;
                case 113: seed = 170; break;
                case 114: seed = 239; break;
                case 115: seed = 53; break;
                case 116: seed = 174; break;
                case 117: seed = 193; break;
                case 118: seed = 133; break;
                case 119: seed = 245; break;
                case 120: seed = 213; break;
                case 121: seed = 232; break;
                case 122: seed = 199; break;
                case 123: seed = 70; break;
                case 124: seed = 161; break;
                case 125: seed = 151; break;
                case 126: seed = 46; break;
                case 127: seed = 114; break;
                case 128: seed = 143; break;
                case 129: seed = 82; break;
                case 130: seed = 191; break;
                case 131: seed = 101; break;
                case 132: seed = 229; break;
                case 133: seed = 172; break;
                case 134: seed = 203; break;
                case 135: seed = 150; break;
                case 136: seed = 49; break;
                case 137: seed = 2; break;
                case 138: seed = 205; break;
                case 139: seed = 167; break;
                case 140: seed = 230; break;
                case 141: seed = 208; break;
                case 142: seed = 68; break;
                case 143: seed = 86; break;
                case 144: seed = 223; break;
                case 145: seed = 126; break;
                case 146: seed = 159; break;
                case 147: seed = 163; break;
                case 148: seed = 1; break;
                case 149: seed = 8; break;
                case 150: seed = 75; break;
                case 151: seed = 57; break;
                case 152: seed = 175; break;
                case 153: seed = 47; break;
                case 154: seed = 201; break;
                case 155: seed = 19; break;
                case 156: seed = 98; break;
                case 157: seed = 155; break;
                case 158: seed = 178; break;
                case 159: seed = 253; break;
                case 160: seed = 118; break;
                case 161: seed = 6; break;
                case 162: seed = 176; break;
                case 163: seed = 250; break;
                case 164: seed = 29; break;
                case 165: seed = 237; break;
                case 166: seed = 190; break;
                case 167: seed = 25; break;
                case 168: seed = 40; break;
                case 169: seed = 235; break;
                case 170: seed = 187; break;
                case 171: seed = 202; break;
                case 172: seed = 122; break;
                case 173: seed = 33; break;
                case 174: seed = 221; break;
                case 175: seed = 21; break;
                case 176: seed = 130; break;
                case 177: seed = 85; break;
                case 178: seed = 37; break;
                case 179: seed = 127; break;
                case 180: seed = 109; break;
                case 181: seed = 247; break;
                case 182: seed = 242; break;
                case 183: seed = 84; break;
                case 184: seed = 117; break;
                case 185: seed = 56; break;
                case 186: seed = 125; break;
                case 187: seed = 74; break;
                case 188: seed = 31; break;
                case 189: seed = 204; break;
                case 190: seed = 231; break;
                case 191: seed = 149; break;
                case 192: seed = 96; break;
                case 193: seed = 241; break;
                case 194: seed = 20; break;
                case 195: seed = 210; break;
                case 196: seed = 17; break;
                case 197: seed = 5; break;
                case 198: seed = 182; break;
                case 199: seed = 164; break;
                case 200: seed = 192; break;
                case 201: seed = 142; break;
                case 202: seed = 181; break;
                case 203: seed = 27; break;
                case 204: seed = 91; break;
                case 205: seed = 28; break;
                case 206: seed = 225; break;
                case 207: seed = 183; break;
                case 208: seed = 113; break;
                case 209: seed = 23; break;
                case 210: seed = 217; break;
                case 211: seed = 107; break;
                case 212: seed = 64; break;
                case 213: seed = 15; break;
                case 214: seed = 108; break;
                case 215: seed = 211; break;
                case 216: seed = 26; break;
                case 217: seed = 185; break;
                case 218: seed = 236; break;
                case 219: seed = 144; break;
                case 220: seed = 156; break;
                case 221: seed = 83; break;
                case 222: seed = 58; break;
                case 223: seed = 12; break;
                case 224: seed = 255; break;
                case 225: seed = 92; break;
                case 226: seed = 160; break;
                case 227: seed = 129; break;
                case 228: seed = 30; break;
                case 229: seed = 123; break;
                case 230: seed = 77; break;
                case 231: seed = 11; break;
                case 232: seed = 73; break;
                case 233: seed = 93; break;
                case 234: seed = 42; break;
                case 235: seed = 38; break;
                case 236: seed = 71; break;
                case 237: seed = 44; break;
                case 238: seed = 186; break;
                case 239: seed = 214; break;
                case 240: seed = 244; break;
                case 241: seed = 43; break;
                case 242: seed = 139; break;
                case 243: seed = 50; break;
                case 244: seed = 80; break;
                case 245: seed = 254; break;
                case 246: seed = 219; break;
                case 247: seed = 60; break;
                case 248: seed = 218; break;
                case 249: seed = 173; break;
                case 250: seed = 234; break;
                case 251: seed = 148; break;
                case 252: seed = 171; break;
                case 253: seed = 169; break;
                case 254: seed = 119; break;
                default: seed = 197; break;
            }
            int base = seed;
            int lowKey = (key & 0xff) - base;
            if (lowKey < 0) {
                lowKey += 256;
            }
            int highKey = ((key & 0xffff) >>> 8) - base;
            if (highKey < 0) {
                highKey += 256;
            }
            for (int pos = 0; pos < chars.length; pos++) {
                int parity = pos % 2;
                int charPos = pos;
                char current = chars[charPos];
                if (parity == 0) {
                    chars[charPos] = (char) (current ^ lowKey);
                    lowKey = ((lowKey >>> 3 | lowKey << 5) ^ chars[pos]) & 0xff;
                } else {
                    chars[charPos] = (char) (current ^ highKey);
                    highKey = ((highKey >>> 3 | highKey << 5) ^ chars[pos]) & 0xff;
                }
            }
            decodedStrings[slot] = new String(chars).intern();
        }
        return decodedStrings[slot];
    }
}
