package com.lorlator.appl.manager;

import com.google.common.collect.Lists;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.learningpath.LearningPathVisitor;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.selection.EffectiveMode;
import com.lorlator.util.DateRange;
import com.lorlator.view.render.ViewData;
import com.lorlator.view.render.ViewDataType;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A session course block whose own status also depends on the modules under it.
 */
@ViewData(type = ViewDataType.TEMPLATE)
public class ProgramSessionDrillDownData extends LearningModuleDrillDownData {
	private final List<LearningModuleDrillDownData> programDrill;
	private final boolean isEnforceModuleSequence;

	public ProgramSessionDrillDownData(UserAccount user,
			String programLearningId, boolean isRequired, int level,
			EffectiveMode data, boolean isEnforceModuleSequence,
			List<LearningModuleDrillDownData> programDrill, boolean isSelfRegister,
			boolean isForceEnroll, boolean isFavorite, boolean isNotificationSubscriber,
			Timestamp originalDateCompleted, DateRange<Timestamp> gradeProgressPeriod,
			Timestamp overallStatusDate, String approvalNote, Timestamp waivedExemptDate) {
		// Passes a null prerequisite map to the parent; it is set later through
		// setPrerequiestireMapForCourseBlock.
		super(user, programLearningId, isRequired, level, data, isSelfRegister, false,
				isFavorite, isNotificationSubscriber, isForceEnroll, originalDateCompleted,
				gradeProgressPeriod, null, overallStatusDate, approvalNote, waivedExemptDate);
		this.isEnforceModuleSequence = isEnforceModuleSequence;
		this.programDrill = programDrill;
	}

	@Override
	public List<LearningModuleDrillDownData> getModules() {
		// Returns a new empty list when there are no modules, so callers can iterate without a
		// null check.
		if (programDrill == null)
			return Lists.newArrayList();
		else
			return programDrill;
	}

	/**
	 * Calculate the (basic) module status from child modules
	 * @return the module status
	 */
	@Override
	DrillDownStatus getModuleStatus() {
		// Starts from the block's own status; a required module can only lower it, never raise it.
		DrillDownStatus returnedStatus = super.getModuleStatus();

		for (LearningModuleDrillDownData module : getModules()) {
			if (module.isRequired()) {
				DrillDownStatus status = module.getModuleStatus();
				if (status == DrillDownStatus.NOT_COMPLETE) {
					// A required module that is not completed decides the status
					return status;
				}
				// At-risk is kept only if no later required module turns out not complete, which
				// returns right away.
				if(status == DrillDownStatus.COMPLETION_AT_RISK) {
					returnedStatus = status;
				}
			}
		}
		return returnedStatus;
	}

	@Override
	void statusUpdateIfNeccessary() {
		// Only process once for each object, if required.
		if (stastusUpdated) 
			return;
		
		// Call statusUpdate for the highest level.
		super.statusUpdateIfNeccessary();
		
		// With a substitute, module states do not affect the block's completion or grace period.
		final boolean overrideMode = isBySubstitute();
		
		// Check the mod completion status of its modules
		for (LearningModuleDrillDownData mod : getModules()) {
			mod.statusUpdateIfNeccessary();
			
			// In case of overrideMode or the module is not required, there's no point to check completion state/grace period.
			if (overrideMode || !mod.isRequired())
				continue;
			
			// In a waiver-exempt program, a deactivated required module counts as completed.
			if (this.overallStatus == CourseStatus.WAIVER_EXEMPT && mod.overallStatus == CourseStatus.DEACTIVATED) {
				mod.setDeactivatedWithWaiverExemptProgram(true);
			}
			// Once one required module is incomplete the block stays incomplete for the rest of
			// the loop.
			this.isCompleted = this.isCompleted ? (mod.isCompleted() || mod.deactivatedWithWaiverExemptProgram) : false;

			// Also the withinGracePeriod is turned on if any of the module falls under the grace period
			if (this.isCompleted && mod.isWithinGracePeriod())
				this.withinGracePeriod = true;			
		}
		
		// A waiver-exempt program whose required modules all have no status counts as completed.
		if (this.overallStatus == CourseStatus.WAIVER_EXEMPT 
				&& getModules().stream().filter(LearningModuleDrillDownData::isRequired).allMatch(module -> module.overallStatus == null))
			this.isCompleted = true;
		
		// Marks the object as processed so a repeated call returns at once.
		stastusUpdated = true;
	}

	/**
	 * Return whether the session course block has any modules.
	 * @return whether hasContent
	 */
	public boolean hasContent() {
		// False both for a null module list and an empty one.
		return programDrill != null && programDrill.size() > 0;
	}

	public void setPrerequiestireMapForCourseBlock(
			Map<String, List<Prerequisite>> prerequiestireMap) {
		this.prerequisiteMap = prerequiestireMap;
	}

	public boolean isEnforceModuleSequence() {
		return isEnforceModuleSequence;
	}

	// Groups the modules that share the same order.
	public final Collection<List<LearningModuleDrillDownData>> courseGroups() {
		// Groups come back in ascending order because getGroupCourseList uses a TreeMap.
		return getGroupCourseList(getModules()).values();
	}

	/**
	 * Groups modules by their order value, e.g. orders 2, 1, 2 give {1: [b], 2: [a, c]}, keeping
	 * input order within each group.
	 */
	public static Map<Integer, List<LearningModuleDrillDownData>> getGroupCourseList(
			Collection<LearningModuleDrillDownData> modules) {

		Map<Integer, List<LearningModuleDrillDownData>> modMap = new TreeMap<Integer, List<LearningModuleDrillDownData>>();

		for (LearningModuleDrillDownData module : modules) {
			List<LearningModuleDrillDownData> rangeModList = modMap.get(module.getOrder());
			if (rangeModList == null) {
				rangeModList = new ArrayList<LearningModuleDrillDownData>();
				modMap.put(module.getOrder(), rangeModList);
			}
			rangeModList.add(module);
		}

		return modMap;
	}

	// Also visits the modules under this session course block
	@Override
	public void accept(LearningPathVisitor visitor) {
		super.accept(visitor);
		// Iterates through getModules, so a null module list visits no modules.
		for (LearningModuleDrillDownData module : getModules()) {
			module.accept(visitor);
		}
	}
}
