/*
 * Holds one node of a progress tree, identified by its code and its parent's code, and derives a
 * three-state completion flag from a list of enrollments. updateProgress adds each enrollment
 * admitted by the context's item scope to either the main or the leaf counters, recomputes the
 * ratio and then sets done. updateLastUpdated separately moves lastUpdated forward to the latest
 * withdraw date. The ProgressStats getters report the counters and map done onto 0 or 1 values,
 * and because the counters only grow, repeated updateProgress calls add to earlier tallies rather
 * than replace them.
 */
package com.lorlator.dao.progress;

import com.google.common.base.Function;
import com.lorlator.appl.analyticssync.ItemScope;
import com.lorlator.appl.enrollment3.MatchContext;
import com.lorlator.appl.enrollment3.ProgressStats;
import com.lorlator.dao.enrollment2.Department;
import com.lorlator.dao.enrollment2.Enrollment;

import java.util.List;

import org.apache.commons.lang3.mutable.MutableInt;
import org.joda.time.Instant;

public class ProgressNode implements ProgressStats {
	public static Function<ProgressNode, String> TO_STRING = new ProgressNodeToString();

	private String code;
	private String name;
	private String description;
	private String parentCode;
	private String url;
	/**
	 * Counters start at zero and are incremented in place by updateProgress; nothing in this class
	 * resets them.
	 */
	private MutableInt completedCount = new MutableInt(0);
	private MutableInt totalCount = new MutableInt(0);
	private Float progressRatio = 0.0f;
	private MutableInt leafCompleted = new MutableInt(0);
	private MutableInt leafTotal = new MutableInt(0);
	/**
	 * Null means undecided, which updateProgress produces when no main items have been counted and
	 * no tracked item was incomplete.
	 */
	private Boolean done;
	private Instant lastUpdated;

	public ProgressNode(String code, String parentCode, String url, Instant lastUpdated) {
		this(code, parentCode, null, url, lastUpdated);
	}

	public ProgressNode(String code, String parentCode, String name, String url, Instant lastUpdate) {
		this.code = code;
		this.parentCode = parentCode;
		this.name = name;
		this.url = url;
		this.lastUpdated = lastUpdate;
	}

	public ProgressNode(String code, String name, String description, String parentCode, String url, Integer completedCount, Integer totalCount,
			Float progressRatio, Integer leafCompleted, Integer leafTotal, Boolean done, Instant lastUpdated) {
		this.code = code;
		this.name = name;
		this.description = description;
		this.parentCode = parentCode;
		this.url = url;
		this.completedCount = new MutableInt(completedCount);
		this.totalCount = new MutableInt(totalCount);
		this.progressRatio = progressRatio;
		this.leafCompleted = new MutableInt(leafCompleted);
		this.leafTotal = new MutableInt(leafTotal);
		this.done = done;
		this.lastUpdated = lastUpdated;
	}

	/**
	 * Returns a new node with the given names and every other value copied; the counts are wrapped
	 * in new MutableInt objects, so later updates to one node do not change the other.
	 */
	public ProgressNode withNames(String name, String description) {
		return new ProgressNode(code, name, description, parentCode, url, completedCount.toInteger(), totalCount.toInteger(), progressRatio.floatValue(),
				leafCompleted.toInteger(), leafTotal.toInteger(), done, lastUpdated);
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getParentCode() {
		return parentCode;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public Integer getPassedCount() {
		return completedCount.toInteger();
	}

	@Override
	public Integer getFailedCount() {
		return totalCount.toInteger();
	}

	@Override
	public Float getAverageScore() {
		return progressRatio;
	}

	public Integer getLeafCompleted() {
		return leafCompleted.toInteger();
	}

	public Integer getLeafTotal() {
		return leafTotal.toInteger();
	}

	public void setDone(Boolean done) {
		this.done = done;
	}

	public Boolean getDone() {
		return done;
	}

	public boolean isUnset() {
		return done == null;
	}

	public Instant getLastUpdated() {
		return lastUpdated;
	}

	@Override
	public Float getPercentComplete() {
		// Yields 1 only when done is TRUE; both null and FALSE give 0.
		return isUnset() || !getDone() ? 0f : 1f;
	}

	@Override
	public Integer getCompletedCount() {
		return isUnset() || !getDone() ? 0 : 1;
	}

	/**
	 * Returns 1 once done has been decided, and 0 while it is unset. getAttemptCount gives the
	 * inverse.
	 */
	@Override
	public Integer getTotalCount() {
		return isUnset() ? 0 : 1;
	}

	@Override
	public Integer getLockedCount() {
		// Constant 1, whatever the node's state.
		return 1;
	}

	@Override
	public Integer getAttemptCount() {
		return isUnset() ? 1 : 0;
	}

	public void updateProgress(List<Enrollment> itemList, MatchContext progressContext) {
		// Any incomplete tracked item forces done to FALSE, overriding the counter comparison
		// below.
		boolean foundOneIncomplete = false;
		if (itemList != null && !itemList.isEmpty()) {
			ItemScope itemType = progressContext.getItemScope();
			for (Enrollment curItem : itemList) {
				if (isIncluded(itemType, curItem, progressContext)) {
					// mandatory items count towards the main ratio, the others towards the leaf tally
					if (curItem.isDropped()) {
						totalCount.increment();
						if (curItem.getCreditFlag() != null && curItem.getCreditFlag()) {
							completedCount.increment();
						}
					} else {
						leafTotal.increment();
						// As in the mandatory branch, an optional item with null completion
						// counts as incomplete.
						if (curItem.getCreditFlag() != null && curItem.getCreditFlag()) {
							leafCompleted.increment();
						}
					}

				}
				if (isTracked(itemType, curItem, progressContext)) {
					// Any credit flag other than TRUE, including null, marks the node incomplete.
					foundOneIncomplete |= Boolean.TRUE != curItem.getCreditFlag();
				}
			}
			// Avoids dividing by zero; with no main items the previous ratio, initially 0, is
			// kept. Example: 2 credited of 3 gives 0.6667.
			if (totalCount.intValue() != 0) {
				progressRatio = completedCount.floatValue() / totalCount.floatValue();
			}

		}
		// Reads the accumulated total, so counts from earlier calls decide this even when the
		// current list is empty.
		boolean empty = totalCount.intValue() == 0;
		// Example: with no incomplete tracked item, 3 credited of 3 gives TRUE, 2 of 3 gives
		// FALSE, and a total of 0 gives null.
		setDone((foundOneIncomplete) ? Boolean.FALSE
				: (empty) ? null : (completedCount.intValue() == totalCount.intValue()) ? Boolean.TRUE : Boolean.FALSE);
	}

	private boolean isTracked(ItemScope itemType, Enrollment item, MatchContext progressContext) {
		// MODULES tracks active TOP_LEVEL items, PROGRAMS tracks dropped SUBMODULE items, and
		// PROGRAM_PROGRESS tracks both; since && binds tighter than ||, each scope check pairs
		// only with its own conditions.
		return ((itemType == ItemScope.MODULES && item.getDepartment() == Department.TOP_LEVEL && !item.isInactiveFor(progressContext))
				|| (itemType == ItemScope.PROGRAMS && item.getDepartment() == Department.SUBMODULE && item.isDropped()
						|| (itemType == ItemScope.PROGRAM_PROGRESS &&
								(item.getDepartment() == Department.TOP_LEVEL && !item.isInactiveFor(progressContext)
										|| item.getDepartment() == Department.SUBMODULE && item.isDropped()))));
	}

	private boolean isIncluded(ItemScope itemType, Enrollment item, MatchContext progressContext) {
		// Substitute items are never counted, in any scope.
		if (item.getDepartment() == Department.SUBSTITUTE) {
			return false;
		}
		// Inactive TOP_LEVEL items are rejected before the scope checks, so MODULES admits every
		// remaining item while both program scopes admit only SUBMODULE items.
		if (item.getDepartment() == Department.TOP_LEVEL && item.isInactiveFor(progressContext))
			return false;
		else if (itemType == ItemScope.MODULES
				|| (itemType == ItemScope.PROGRAMS && item.getDepartment() == Department.SUBMODULE)
				|| (itemType == ItemScope.PROGRAM_PROGRESS && item.getDepartment() == Department.SUBMODULE))
			return true;
		return false;
	}

	public void updateLastUpdated(List<Enrollment> itemList, MatchContext curContext) {
		// A null or empty list leaves lastUpdated unchanged.
		if (itemList == null || itemList.isEmpty()) {
			return;
		}
		// Starting from the current value means the result is the latest of it and all non-null
		// withdraw dates, so lastUpdated never moves backwards.
		Instant curInstant = lastUpdated;
		for (Enrollment progressItem : itemList) {
			if (progressItem.getWithdrawDate() != null) {
				curInstant = (curInstant == null || progressItem.getWithdrawDate().isAfter(curInstant)) ? progressItem.getWithdrawDate() : curInstant;
			}
		}
		lastUpdated = curInstant;
	}
}
