package com.lorlator.dao.progress;

import com.google.common.base.Function;
import com.lorlator.appl.progress.ProgressContext;
import com.lorlator.appl.progress.ProgressSource;
import com.lorlator.appl.usersync.ItemType;

import java.util.List;

import org.apache.commons.lang3.mutable.MutableInt;
import org.joda.time.Instant;

public class ProgressNode implements ProgressSource {
	public static Function<ProgressNode, String> TO_STRING = new ProgressNodeToString();

	private String code;
	private String name;
	private String description;
	private String parentCode;
	private String url;
	private MutableInt completedCount = new MutableInt(0);
	private MutableInt totalCount = new MutableInt(0);
	private Float progressRatio = 0.0f;
	private MutableInt leafCompleted = new MutableInt(0);
	private MutableInt leafTotal = new MutableInt(0);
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

	/**
	 * A null count argument throws a NullPointerException on unboxing into MutableInt.
	 */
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
	 * Returns a copy with new name and description. The counters are re-wrapped, so the copy does
	 * not share mutable state with this node.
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
	public Integer getCompletedCount() {
		return completedCount.toInteger();
	}

	@Override
	public Integer getTotalCount() {
		return totalCount.toInteger();
	}

	@Override
	public Float getProgressRatio() {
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
	public Float getDoneFloat() {
		// An unset node counts as not done: 0.
		return isUnset() || !getDone() ? 0f : 1f;
	}

	@Override
	public Integer getDoneInt() {
		return isUnset() || !getDone() ? 0 : 1;
	}

	/**
	 * Returns 1 once done has been decided, and 0 while it is unset. getPendingFlag gives the
	 * inverse.
	 */
	@Override
	public Integer getPendingCount() {
		return isUnset() ? 0 : 1;
	}

	@Override
	public Integer getOne() {
		return 1;
	}

	@Override
	public Integer getPendingFlag() {
		return isUnset() ? 1 : 0;
	}

	/**
	 * The counters are incremented, never reset, so calling this again on the same node adds the
	 * same items twice.
	 */
	public void updateProgress(List<ProgressItem> itemList, ProgressContext progressContext) {
		boolean foundOneIncomplete = false;
		if (itemList != null && !itemList.isEmpty()) {
			ItemType itemType = progressContext.getItemType();
			for (ProgressItem curItem : itemList) {
				if (isIncluded(itemType, curItem, progressContext)) {
					// mandatory items count towards the main ratio, the others towards the leaf tally
					if (curItem.isMandatory()) {
						totalCount.increment();
						if (curItem.getCompleted() != null && curItem.getCompleted()) {
							completedCount.increment();
						}
					} else {
						leafTotal.increment();
						// Unlike the mandatory branch, this unboxes without a null check, so an
						// optional item with null completion throws a NullPointerException.
						if (curItem.getCompleted()) {
							leafCompleted.increment();
						}
					}

				}
				if (isTracked(itemType, curItem, progressContext)) {
					// A null completion counts as incomplete here, because only Boolean.TRUE
					// passes the identity check.
					foundOneIncomplete |= Boolean.TRUE != curItem.getCompleted();
				}
			}
			// Guarding against zero keeps the ratio at its previous value instead of NaN, e.g. 2
			// completed of 4 gives 0.5.
			if (totalCount.intValue() != 0) {
				progressRatio = completedCount.floatValue() / totalCount.floatValue();
			}

		}
		boolean empty = totalCount.intValue() == 0;
		// Done is false if any tracked item is not completed. With no mandatory items it stays
		// null (unset). Otherwise it is true only when every mandatory item is completed, e.g. 3
		// of 3 gives true and 2 of 3 gives false.
		setDone((foundOneIncomplete) ? Boolean.FALSE
				: (empty) ? null : (completedCount.intValue() == totalCount.intValue()) ? Boolean.TRUE : Boolean.FALSE);
	}

	/**
	 * Tracked items decide whether the node is incomplete, independently of which items are
	 * counted in the totals.
	 */
	private boolean isTracked(ItemType itemType, ProgressItem item, ProgressContext progressContext) {
		return ((itemType == ItemType.MODULES && item.getLevel() == ItemLevel.TOP_LEVEL && !item.isExcludedFor(progressContext))
				|| (itemType == ItemType.PROGRAMS && item.getLevel() == ItemLevel.SUBMODULE && item.isMandatory()
						|| (itemType == ItemType.PROGRAM_PROGRESS &&
								(item.getLevel() == ItemLevel.TOP_LEVEL && !item.isExcludedFor(progressContext)
										|| item.getLevel() == ItemLevel.SUBMODULE && item.isMandatory()))));
	}

	/**
	 * Substitutes never count, and excluded top-level items never count. Under MODULES every other
	 * level counts, while PROGRAMS and PROGRAM_PROGRESS count only submodules.
	 */
	private boolean isIncluded(ItemType itemType, ProgressItem item, ProgressContext progressContext) {
		if (item.getLevel() == ItemLevel.SUBSTITUTE) {
			return false;
		}
		if (item.getLevel() == ItemLevel.TOP_LEVEL && item.isExcludedFor(progressContext))
			return false;
		else if (itemType == ItemType.MODULES
				|| (itemType == ItemType.PROGRAMS && item.getLevel() == ItemLevel.SUBMODULE)
				|| (itemType == ItemType.PROGRAM_PROGRESS && item.getLevel() == ItemLevel.SUBMODULE))
			return true;
		return false;
	}

	public void updateLastUpdated(List<ProgressItem> itemList, ProgressContext curContext) {
		if (itemList == null || itemList.isEmpty()) {
			return;
		}
		Instant curInstant = lastUpdated;
		for (ProgressItem progressItem : itemList) {
			if (progressItem.getLastUpdated() != null) {
				// Keeps the latest timestamp seen, starting from the node's own. Items with a null
				// timestamp are skipped.
				curInstant = (curInstant == null || progressItem.getLastUpdated().isAfter(curInstant)) ? progressItem.getLastUpdated() : curInstant;
			}
		}
		lastUpdated = curInstant;
	}
}
