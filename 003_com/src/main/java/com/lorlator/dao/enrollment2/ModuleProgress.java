/*
 * Holds one module's progress: identity strings, tallies of dropped, credited and applicable
 * enrollments, a completion ratio, a tri-state completion flag and the latest activity instant.
 * recalculate filters enrollments by the MatchContext's item scope through isApplicable and
 * isRelevant, then derives the ratio and flag from the tallies. The ProgressStats methods report
 * the module as a single unit based only on that flag. updateLastActivity separately folds
 * withdraw dates into lastActivity.
 */
package com.lorlator.dao.enrollment2;

import com.google.common.base.Function;
import com.lorlator.appl.analyticssync.ItemScope;
import com.lorlator.appl.enrollment3.MatchContext;
import com.lorlator.appl.enrollment3.ProgressStats;
import com.lorlator.view.ViewContext;

import java.util.List;

import org.apache.commons.lang3.mutable.MutableInt;
import org.joda.time.Instant;

public class ModuleProgress implements ProgressStats {

	public static Function<ModuleProgress, String> labelFunction = new LabelFunction();

	private String key;

	private String group;

	private String subgroup;

	private String label;

	private String title;

	/**
	 * MutableInt counters let recalculate increment in place; they start at zero and are never
	 * reset, so each recalculate call adds to earlier tallies.
	 */
	private MutableInt doneCount = new MutableInt(0);

	private MutableInt totalCount = new MutableInt(0);

	private Float percent = 0.0f;

	private MutableInt completedCount = new MutableInt(0);

	private MutableInt applicableCount = new MutableInt(0);

	/**
	 * Null means unstarted, TRUE complete, FALSE started but not complete.
	 */
	private Boolean complete;

	private Instant lastActivity;

	public ModuleProgress(String key, String label, String title, Instant lastActivity) {
		this(key, label, null, title, lastActivity);
	}

	public ModuleProgress(String key, String label, String group, String title, Instant lastActivity) {
		this.key = key;
		this.label = label;
		this.group = group;
		this.title = title;
		this.lastActivity = lastActivity;
	}

	public ModuleProgress(String key, String group, String subgroup, String label, String title, Integer doneCount, Integer totalCount,
			Float percent, Integer completedCount, Integer applicableCount, Boolean complete, Instant lastActivity) {
		this.key = key;
		this.group = group;
		this.subgroup = subgroup;
		this.label = label;
		this.title = title;
		this.doneCount = new MutableInt(doneCount);
		this.totalCount = new MutableInt(totalCount);
		this.percent = percent;
		this.completedCount = new MutableInt(completedCount);
		this.applicableCount = new MutableInt(applicableCount);
		this.complete = complete;
		this.lastActivity = lastActivity;
	}

	/**
	 * Builds a separate instance with fresh MutableInt counters, so later increments on the copy
	 * leave this one unchanged.
	 */
	public ModuleProgress copyWithGroups(String group, String subgroup) {
		return new ModuleProgress(key, group, subgroup, label, title, doneCount.toInteger(), totalCount.toInteger(), percent.floatValue(),
				completedCount.toInteger(), applicableCount.toInteger(), complete, lastActivity);
	}

	public String getKey() {
		return key;
	}

	public String getGroup() {
		return group;
	}

	public String getSubgroup() {
		return subgroup;
	}

	public String getLabel() {
		return label;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public Integer getPassedCount() {
		return doneCount.toInteger();
	}

	@Override
	public Integer getFailedCount() {
		return totalCount.toInteger();
	}

	@Override
	public Float getAverageScore() {
		return percent;
	}

	public Integer getCompletedCount2() {
		return completedCount.toInteger();
	}

	public Integer getApplicableCount() {
		return applicableCount.toInteger();
	}

	public void setComplete(Boolean complete) {
		this.complete = complete;
	}

	public Boolean getComplete() {
		return complete;
	}

	public boolean isUnstarted() {
		return complete == null;
	}

	public Instant getLastActivity() {
		return lastActivity;
	}

	// Implementation of ProgressStats

	@Override
	public Float getPercentComplete() {
		// The ProgressStats view treats the module as one item: TRUE gives 1.0, while FALSE or
		// null gives 0.0.
		return !isUnstarted() && getComplete() ? 1.0f : 0.0f;
	}

	@Override
	public Integer getCompletedCount() {
		return !isUnstarted() && getComplete() ? 1 : 0;
	}

	@Override
	public Integer getTotalCount() {
		// Counts the module as started once complete is set, whether TRUE or FALSE.
		return isUnstarted() ? 0 : 1;
	}

	@Override
	public Integer getLockedCount() {
		return 1;
	}

	@Override
	public Integer getAttemptCount() {
		return isUnstarted() ? 1 : 0;
	}

	public void recalculate(final List<Enrollment> enrollments, final MatchContext context) {
		// When this is non-null, the loop stops after the first enrollment, and a credited dropped
		// enrollment falls through to the applicable tallies instead of stopping at doneCount.
		ViewContext[] states = Enrollment.getCache();
		boolean incompleteActive = false;
		if (enrollments != null && !enrollments.isEmpty()) {
			ItemScope scope = context.getItemScope();
			for (Enrollment e : enrollments) {
				counting: {
					if (isApplicable(scope, e, context)) {
						// Dropped enrollments are tallied apart from the applicable ones
						if (e.isDropped()) {
							totalCount.increment();
							// A dropped enrollment without credit counts only toward totalCount;
							// one with credit also raises doneCount.
							if (e.getCreditFlag() == null || !e.getCreditFlag()) {
								break counting;
							}
							doneCount.increment();
							if (states == null) {
								break counting;
							}
						}
						applicableCount.increment();
						// A null credit flag on a non-dropped enrollment is treated as no credit.
						if (Boolean.TRUE.equals(e.getCreditFlag())) {
							completedCount.increment();
						}
					}
				}
				if (isRelevant(scope, e, context)) {
					// Any relevant enrollment whose credit flag is not the Boolean.TRUE reference,
					// null included, forces the result below to FALSE.
					incompleteActive |= Boolean.TRUE != e.getCreditFlag();
				}
				if (states != null) {
					break;
				}
			}
			if (totalCount.intValue() != 0) {
				// Example: three dropped enrollments, two with credit, give percent 2/3 ≈ 0.667;
				// with none dropped, percent keeps its previous value.
				percent = doneCount.floatValue() / totalCount.floatValue();
			}
		}
		boolean isUnstarted = totalCount.intValue() == 0;
		// An incomplete relevant enrollment wins, then a zero totalCount means null, else TRUE
		// only when doneCount equals totalCount; with 2 of 3 credited this gives FALSE.
		setComplete(incompleteActive ? Boolean.FALSE
				: isUnstarted ? null : Boolean.valueOf(doneCount.intValue() == totalCount.intValue()));
	}

	private boolean isRelevant(ItemScope scope, Enrollment e, MatchContext context) {
		// Picks the enrollments whose missing credit can mark the module incomplete: active
		// top-level ones for MODULES and PROGRAM_PROGRESS, dropped submodules for PROGRAMS and
		// PROGRAM_PROGRESS.
		return (scope == ItemScope.MODULES && e.getDepartment() == Department.TOP_LEVEL && !e.isInactiveFor(context))
				|| (scope == ItemScope.PROGRAMS && e.getDepartment() == Department.SUBMODULE && e.isDropped())
				|| (scope == ItemScope.PROGRAM_PROGRESS && e.getDepartment() == Department.TOP_LEVEL && !e.isInactiveFor(context))
				|| (scope == ItemScope.PROGRAM_PROGRESS && e.getDepartment() == Department.SUBMODULE && e.isDropped());
	}

	private boolean isApplicable(ItemScope scope, Enrollment e, MatchContext context) {
		// Substitutes are never counted, and inactive top-level enrollments are excluded before
		// the scope check.
		if (e.getDepartment() == Department.SUBSTITUTE) {
			return false;
		}
		if (e.getDepartment() == Department.TOP_LEVEL && e.isInactiveFor(context)) {
			return false;
		}
		// MODULES accepts any remaining department; the two program scopes accept only submodules.
		return (scope == ItemScope.MODULES
				|| (scope == ItemScope.PROGRAMS && e.getDepartment() == Department.SUBMODULE)
				|| (scope == ItemScope.PROGRAM_PROGRESS && e.getDepartment() == Department.SUBMODULE));
	}

	public void updateLastActivity(final List<Enrollment> enrollments, final MatchContext context) {
		ViewContext[] states = Enrollment.getCache();
		if (enrollments != null && !enrollments.isEmpty()) {
			for (Enrollment e : enrollments) {
				if (e.getWithdrawDate() != null) {
					// Keeps the latest withdraw date, taking the first one when lastActivity is
					// null; the same cache check stops after the first enrollment.
					lastActivity = lastActivity == null || e.getWithdrawDate().isAfter(lastActivity) ? e.getWithdrawDate()
							: lastActivity;
				}
				if (states != null) {
					break;
				}
			}
		}
	}

}
