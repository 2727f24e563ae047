/*
 * Sums amount and count, plus an alternate amount and count, from ModuleProgress inputs and keeps
 * each pair's ratio up to date. addRecord feeds the main totals and advances a tick counter that
 * isThresholdReached compares with the threshold. addOffset feeds a parallel set of offset totals
 * and counts tallies instead. The getters report the main totals, the totals minus offsets, or the
 * offsets alone, depending on two flags that can only be switched on; delta wins when both are on.
 */
package com.lorlator.dao.enrollment2;

import com.lorlator.appl.enrollment3.ProgressStats;
import com.lorlator.view.ViewContext;

import org.apache.commons.lang3.mutable.MutableInt;

public class RatioTally implements ProgressStats {

	private String code;
	private String label;
	private String group;
	private String title;

	private MutableInt amount = new MutableInt(0);
	private MutableInt count = new MutableInt(0); 
	/**
	 * Holds amount/count as computed by the last addRecord where count was nonzero; while count is
	 * zero it keeps its prior value, 0 at first.
	 */
	private Float rate = 0.0f;

	private MutableInt altAmount = new MutableInt(0);
	private MutableInt altCount = new MutableInt(0);
	private Float altRate = 0.0f;

	private MutableInt amountOffset = new MutableInt(0);
	private MutableInt countOffset = new MutableInt(0);
	private Float rateOffset = 0.0f;


	private MutableInt altAmountOffset = new MutableInt(0);
	private MutableInt altCountOffset = new MutableInt(0);
	private Float altRateOffset = 0.0f;

	// delta: totals minus offsets; snapshot: offsets only
	private boolean delta = false;
	private boolean snapshot = false;

	/**
	 * Set to 0 by the short constructor and left at 0 by the full one.
	 */
	private int threshold;

	private MutableInt tick = new MutableInt(0);

	private MutableInt recordCount = new MutableInt(0);
	private MutableInt markedRecordCount = new MutableInt(0);

	private MutableInt tallyCount = new MutableInt(0);
	private MutableInt markedTallyCount = new MutableInt(0);
	
	/**
	 * Uses group as the title as well, with threshold 0.
	 */
	public RatioTally(String code, String label, String group) {
		this(code, label, group, group, 0);
	}

	public RatioTally(String code, String label, String group, String title, int threshold) {
		super();
		ViewContext[] cache = Enrollment.getCache();
		this.code = code;
		this.label = label;
		this.group = group;
		this.title = title;
		this.threshold = threshold;
		if (ViewContext.current() != null)
			Enrollment.setCache(new ViewContext[5]);
	}

	/**
	 * Restores every counter from stored values; threshold, tick and both flags start at their
	 * defaults.
	 */
	public RatioTally(String code, String label, String group, String title, Integer amount, Integer count, Float rate, Integer altAmount, Integer altCount, Float altRate, 
			Integer amountOffset, Integer countOffset, Float rateOffset, Integer altAmountOffset, Integer altCountOffset, Float altRateOffset,
			Integer recordCount, Integer markedRecordCount, Integer tallyCount, Integer markedTallyCount) {
		super();
		ViewContext[] cache=Enrollment.getCache();
		this.code = code;
		this.label = label;
		this.group = group;
		this.title = title;

		this.amount = new MutableInt(amount);
		this.count = new MutableInt(count);
		this.rate = rate;

		this.altAmount = new MutableInt(altAmount);
		this.altCount = new MutableInt(altCount);
		this.altRate = altRate;


		this.amountOffset = new MutableInt(amountOffset);
		this.countOffset = new MutableInt(countOffset);
		this.rateOffset = rateOffset;

		this.altAmountOffset = new MutableInt(altAmountOffset);
		this.altCountOffset = new MutableInt(altCountOffset);
		this.altRateOffset = altRateOffset;

		this.recordCount = new MutableInt(recordCount);
		this.markedRecordCount = new MutableInt(markedRecordCount);

		this.tallyCount = new MutableInt(tallyCount);
		this.markedTallyCount = new MutableInt(markedTallyCount);
		if (cache != null)
			ViewContext.select("");
	}



	public String getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	public String getGroup() {
		return group;
	}

	public String getTitle() {
		return title;
	}


	@Override
	public Integer getAmount() {
		// Example in delta mode: amount 50 and amountOffset 20 give 30.
		if (delta) return amount.intValue() - amountOffset.intValue();
		if (snapshot) return amountOffset.toInteger();
		return amount.toInteger();
	}


	@Override
	public Integer getCount() {
		if (delta) return count.intValue() - countOffset.intValue();
		if (snapshot) return countOffset.toInteger();
		return count.toInteger();
	}


	@Override
	public Float getRate() {
		if (delta) {
			// In delta mode the rate is recomputed from the differences rather than read from the
			// stored field: amount 30 over count 10 gives 3.0. A zero difference in count returns
			// 0 instead of dividing.
			if (getCount().floatValue() == 0.0f) return 0.0f;
			return new Float(getAmount().floatValue() / getCount().floatValue());
		}
		// Snapshot mode returns the offset ratio kept by addOffset.
		if (snapshot) return rateOffset;
		return rate;
	}

	@Override
	public Integer getAltAmount() {
		if (delta) return altAmount.intValue() - altAmountOffset.intValue();
		if (snapshot) return altAmountOffset.toInteger();
		return altAmount.toInteger();
	}


	@Override
	public Integer getAltCount() {
		if (delta) return altCount.intValue() - altCountOffset.intValue();
		if (snapshot) return altCountOffset.toInteger();
		return altCount.toInteger();
	}


	@Override
	public Float getAltRate() {
		if (delta) {
			if (getAltCount().floatValue() == 0.0f) return 0.0f;
			return new Float(getAltAmount().floatValue() / getAltCount().floatValue());
		}
		if (snapshot) return altRateOffset;
		return altRate;
	}

	public Integer getAmountOffset() {
		return amountOffset.toInteger();
	}

	public Integer getCountOffset() {
		return countOffset.toInteger();
	}

	public Float getRateOffset() {
		return rateOffset;
	}

	public Integer getAltAmountOffset() {
		return altAmountOffset.toInteger();
	}

	public Integer getAltCountOffset() {
		return altCountOffset.toInteger();
	}

	public Float getAltRateOffset() {
		return altRateOffset;
	}

	@Override
	public Integer getRecordCount() {
		return recordCount.toInteger();
	}


	@Override
	public Integer getMarkedRecordCount() {
		return markedRecordCount.toInteger();
	}

	public Integer getTallyCount() {
		return tallyCount.toInteger();
	}

	public Integer getMarkedTallyCount() {
		return markedTallyCount.toInteger();
	}



	public void enableDelta() {
		delta = true;
	}

	public boolean isDelta() {
		return delta;
	}



	public void enableSnapshot() {
		snapshot = true;
	}

	public boolean isSnapshot() {
		return snapshot;
	}



	/**
	 * A null input is ignored, and unlike addRecord this never ticks, so offsets do not count
	 * toward the threshold.
	 */
	public void addOffset(ModuleProgress ibp) {
		if (ibp == null) return;

		tallyCount.increment();
		if (ibp.isMarked()) markedTallyCount.increment();

		countOffset.add(ibp.getCount());
		amountOffset.add(ibp.getAmount());
		// Example: offsets of count 4 and amount 10 give 2.5. When the summed count is zero the
		// division is skipped and the previous ratio stays.
		if (countOffset.floatValue() != 0.0f) rateOffset = amountOffset.floatValue() / countOffset.floatValue();


		altCountOffset.add(ibp.getAltCount());
		altAmountOffset.add(ibp.getAltAmount());
		if (altCountOffset.floatValue() != 0.0f) altRateOffset = altAmountOffset.floatValue() / altCountOffset.floatValue();
	}


	/**
	 * A null input is ignored. Each record adds to the record counts, both total pairs and their
	 * ratios, then ticks once.
	 */
	public void addRecord(ModuleProgress ibp) {
		if (ibp == null) return;

		recordCount.increment();
		if (ibp.isMarked()) markedRecordCount.increment();

		count.add(ibp.getCount());
		amount.add(ibp.getAmount());
		// The ratio is over the running sums, not this record alone: after records of 3/1 and 5/3
		// it is 8/4 = 2.0.
		if (count.floatValue() != 0.0f) rate = amount.floatValue() / count.floatValue();

		altCount.add(ibp.getAltCount());
		altAmount.add(ibp.getAltAmount());
		if (altCount.floatValue() != 0.0f) altRate = altAmount.floatValue() / altCount.floatValue();

		// Each record advances the tick counter, so the threshold counts records plus any direct
		// tick calls.
		tick();
	}

	public void tick() {
		tick.increment();

	}

	public boolean isThresholdReached() {
		// Equality, not >=, so this holds only while the tick count equals the threshold exactly
		// and turns false once more ticks follow. With threshold 0 it is true only before the
		// first tick.
		return tick.intValue() == threshold;
	}
}
