/*
 * Extends a learning module's drill-down data to a program that holds child modules, and derives
 * the program's status and completion from its required children. statusUpdateIfNeccessary runs
 * once per instance and updates each child before reading its completion, while getModuleStatus
 * folds the children's statuses into the inherited one. Modules can also be grouped by their order
 * value, and visitors see the program before its children.
 */
package com.lorlator.appl.manager;

import com.google.common.collect.Lists;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.learningpath.LearningPathVisitor;
import com.lorlator.shared.content.ContentType2;
import com.lorlator.util.DateRange;
import com.lorlator.view.ViewAnnotations.FeatureType;
import com.lorlator.view.ViewAnnotations.RequiresFeature;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RequiresFeature(value = FeatureType.TEMPLATE)
public class ProgramSessionDrillDownData extends LearningModuleDrillDownData {
	
	private final boolean isEnforceModuleSequence;

	private final List<LearningModuleDrillDownData> programDrill;

	public ProgramSessionDrillDownData(
			LearningModuleDisplay learningModuleDisplay, 
			String	learningId, 
			boolean required, 
			int order,
			ContentType2 contentType,
			boolean isEnforceModuleSequence,
			List<LearningModuleDrillDownData> programDrill, 
			boolean withinGracePeriod, 
			boolean expiring, 
			boolean renewable, 
			boolean visible,
			Timestamp completionDate, 
			DateRange<Timestamp> completionDateRange, 
			Timestamp userEnrollCreationDate, 
			String	enrollStatus, 
			Timestamp effectiveTillDate) {
		super(learningModuleDisplay, learningId, required, order, contentType, withinGracePeriod, false, renewable,
				visible, expiring, completionDate, completionDateRange, null, userEnrollCreationDate, enrollStatus, effectiveTillDate);
		this.isEnforceModuleSequence = isEnforceModuleSequence;
		this.programDrill = programDrill;
	}
	
	@Override
	public List<LearningModuleDrillDownData> getModules() {
		if(programDrill == null) {
			// A new empty list is returned on each call when there are no modules, so anything
			// added to it is lost.
			return Lists.newArrayList();
		}
		return programDrill;
	}

	@Override
	CompetencyStatus getModuleStatus() {
		// Optional modules never change the result, and a required NOT_COMPLETE outranks
		// everything: required statuses COMPLETION_AT_RISK then NOT_COMPLETE give NOT_COMPLETE,
		// while COMPLETION_AT_RISK alone gives COMPLETION_AT_RISK.
		CompetencyStatus defaultStatus = super.getModuleStatus();
		for (LearningModuleDrillDownData learningModuleDrillDown : getModules()) {
			if (learningModuleDrillDown.isRequired()) {
				CompetencyStatus status = learningModuleDrillDown.getModuleStatus();
				// any required module not complete makes the whole program not complete
				if (status == CompetencyStatus.NOT_COMPLETE) {
					defaultStatus = status;
					break;
				}
				// a required module at risk puts the program at risk
				if (status == CompetencyStatus.COMPLETION_AT_RISK) {
					defaultStatus = status;
				}
			}
		}
		return defaultStatus;
	}
	
	@Override
	void statusUpdateIfNeccessary() {
		if (stastusUpdated == false) {	// this is so that we don't need to do the same thing multiple time if it is already updated.
			super.statusUpdateIfNeccessary();
			boolean isBySubstitute = isBySubstitute();
			
			// update each module too; required modules decide the program's completion
			for (LearningModuleDrillDownData learningModuleDrillDown : getModules()) {
				// Each child is updated before its isCompleted is read, so nested programs work
				// out their own completion first.
				learningModuleDrillDown.statusUpdateIfNeccessary();
				if (isBySubstitute == false && learningModuleDrillDown.isRequired()) {
					isCompleted	=	isCompleted && learningModuleDrillDown.isCompleted();
					// The grace check runs after the AND, so it can only turn true while every
					// required child seen so far is complete; for example, required A complete in
					// grace followed by an incomplete B leaves isCompleted false with
					// withinGracePeriod already true.
					if (isCompleted && learningModuleDrillDown.isWithinGracePeriod())	withinGracePeriod	= true;	// any one
				}
			}

			stastusUpdated = true;
		}
	}
	
	public boolean hasContent() {
		// False both for a null module list and for an empty one.
		return programDrill!=null&&programDrill.size()>0;
	}

	public void setPrerequiestireMapForCourseBlock(Map<String, List<Prerequisite>> prerequisiteBlocks) {
		this.prerequisiteMap			=		prerequisiteBlocks;
	}

	public boolean isEnforceModuleSequence() {
		return isEnforceModuleSequence;
	}

	public final Collection<List<LearningModuleDrillDownData>> courseGroups() {
		Map<Integer, List<LearningModuleDrillDownData>> groups = getGroupCourseList(getModules());
		return groups.values();
	}
	
	public static Map<Integer, List<LearningModuleDrillDownData>> getGroupCourseList(Collection<LearningModuleDrillDownData> modules) {

		// A TreeMap keeps groups in ascending order value, and modules that share an order go into
		// one list in input order; for example, orders 2, 1, 2 give {1: [second], 2: [first,
		// third]}.
		Map<Integer, List<LearningModuleDrillDownData>> groups = new TreeMap<Integer, List<LearningModuleDrillDownData>>();
		for (LearningModuleDrillDownData module : modules) {
			List<LearningModuleDrillDownData> list = groups.get(module.getOrder());
			if (list == null) {
				list = new ArrayList<LearningModuleDrillDownData>();
				groups.put(module.getOrder(), list);
			}
			list.add(module);
		}
		return groups;
	}

	@Override
	public void accept(LearningPathVisitor visitor) {
		super.accept(visitor);
		// Uses getModules, so a program with no modules visits none.
		for (LearningModuleDrillDownData learningModuleDrillDown : getModules()) {
			learningModuleDrillDown.accept(visitor);
		}
	}		
}
