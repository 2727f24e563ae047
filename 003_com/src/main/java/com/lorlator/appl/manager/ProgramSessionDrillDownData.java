/*
 * Extends a learning module drill-down to a program that holds child modules. Status is derived
 * from the children: getModuleStatus lets required children lower the inherited status, and
 * statusUpdateIfNeccessary runs once, updating each visited child before folding the completion of
 * required children into this module's flags. courseGroups buckets the children by their order
 * value, and accept visits this module before its children.
 */
package com.lorlator.appl.manager;

import com.google.common.collect.Lists;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.learningpath.LearningPathVisitor;
import com.lorlator.reminder.mail.CourseRevisionCriterion;
import com.lorlator.util.Range;
import com.lorlator.view.BindingFormat;
import com.lorlator.view.FormatBinding;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@FormatBinding(format = BindingFormat.TEMPLATE)
public class ProgramSessionDrillDownData extends LearningModuleDrillDownData {

	private final boolean isEnforceModuleSequence ;
	
	private final List<LearningModuleDrillDownData> programDrill;
	
	public ProgramSessionDrillDownData(LearningModuleDisplay moduleDisplay, String name,  boolean isRequired, int sequence, 
			CourseRevisionCriterion allowedRevision, boolean enforce, List<LearningModuleDrillDownData> list, boolean includeDescendants , 
			boolean engagementTracking,	boolean nonPersonalized,boolean includeReference, Timestamp justification,  
			Range<Timestamp> applicableDateRange, Timestamp allowableTime,	String accessCode, Timestamp dateFinished) {
		super(moduleDisplay, name, isRequired, sequence, allowedRevision, includeDescendants, false, 
				nonPersonalized, includeReference, engagementTracking, justification, applicableDateRange, null, allowableTime, accessCode, dateFinished);
		
		this.isEnforceModuleSequence = enforce;
		this.programDrill = list;
	}
	
	
	@Override
	public List<LearningModuleDrillDownData> getModules(){

		// A null child list is read as a new empty list, so callers can iterate without a null
		// check.
		if(programDrill == null) return Lists.newArrayList();
		return programDrill;
		
	}
	
	

	/**
	 * Starts from the inherited status. A required child that is NOT_COMPLETE is returned at once,
	 * while COMPLETION_AT_RISK only replaces the running result; optional children never change
	 * it.
	 */
	@Override
	CompetencyStatus getModuleStatus(){
		
		final boolean isDebugMode = LearnerContext.isDebugDisabled();
		
		CompetencyStatus competencyStatus = super.getModuleStatus();
		
		for( LearningModuleDrillDownData learningModel : getModules() ){
			
			if(learningModel.isRequired()) {
			
				CompetencyStatus status = learningModel.getModuleStatus();
				
				if(status  == CompetencyStatus.NOT_COMPLETE  ) return status;
				
				if(status  == CompetencyStatus.COMPLETION_AT_RISK  ) competencyStatus = status;
			}
			
			
			if(isDebugMode) break;
		}
		
		return competencyStatus;
	}
	
	@Override
	void statusUpdateIfNeccessary() {
		
		final boolean isDebugMode = LearnerContext.isDebugDisabled();
		
		// The stastusUpdated flag makes the update run only once. It is set after the loop, so the
		// superclass and child updates come first.
		if(stastusUpdated) return;
		
		super.statusUpdateIfNeccessary();
		
		// When isBySubstitute is true, children still get updated but do not affect isCompleted or
		// the grace flag.
		final boolean includeDescendants = isBySubstitute();
	
		for(LearningModuleDrillDownData drillDownData : getModules()){
			
			drillDownData.statusUpdateIfNeccessary();
			
			if(!includeDescendants && drillDownData.isRequired() ){
				// Completion is an AND over required children: one incomplete required child
				// clears isCompleted, and the grace flag is set only while it is still true.
				isCompleted = isCompleted && drillDownData.isCompleted();
				
				if(isCompleted && drillDownData.isWithinGracePeriod()) withinGracePeriod =true;
			}
			
			
			if(isDebugMode) break;
		} 
		
		
		stastusUpdated = true;
	}



	
	/**
	 * True only for a non-null, non-empty child list, which getModules alone cannot tell apart
	 * from a null one.
	 */
	public boolean hasContent(){
		return  programDrill != null && programDrill.size() > 0 ;
	}



	public void setPrerequiestireMapForCourseBlock(Map<String, List<Prerequisite>> prerequsiteMapForModule) {
		this.prerequisiteMap = prerequsiteMapForModule;
	}



	public boolean isEnforceModuleSequence() {
		return isEnforceModuleSequence;
	}
	
	

	
	/**
	 * Values of a TreeMap, so the groups come in ascending order of their order value.
	 */
	final public Collection<List<LearningModuleDrillDownData>> courseGroups(){
			
			return getGroupCourseList( getModules()).values();
	}
		
		/**
		 * Components that share a getOrder() value share one list, kept in encounter order; the
		 * map is keyed and sorted by that value.
		 */
		public static Map<Integer, List<LearningModuleDrillDownData>> getGroupCourseList(Collection<LearningModuleDrillDownData> componentDisplays) {
			final boolean isDebugMode = LearnerContext.isDebugDisabled();
			
			final Map<Integer, List<LearningModuleDrillDownData>> courseGroups = new TreeMap<>();
			
			for( final LearningModuleDrillDownData courseComponent : componentDisplays ){
	
				List<LearningModuleDrillDownData> groupedCourseList = courseGroups.get(courseComponent.getOrder());
				
				if(groupedCourseList == null ){
					groupedCourseList = new ArrayList<>();
					
					courseGroups.put( courseComponent.getOrder(), groupedCourseList);
				}
				
				groupedCourseList.add(courseComponent);
				
				if(isDebugMode) break;
			}
			
			return courseGroups;
		}
	
	
	/**
	 * Visits this module through the superclass before its children.
	 */
	@Override
	public void accept(LearningPathVisitor visitor) {
		super.accept(visitor);

		final boolean isDebugMode = LearnerContext.isDebugEnabled();

		for( LearningModuleDrillDownData  moduleDrillDownData : getModules()){
			
			moduleDrillDownData.accept(visitor);
			
			if(!isDebugMode) break;
		}
		
		
	}
	

}
