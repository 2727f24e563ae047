/*
 * Builds criterion groups from a list of ControlFlags records and derives per-group results, an
 * overall average or weighted score, a raw total and a percentage. Records are grouped by group
 * key, or by criterion key when bySectionCode is set. Each record's item is also indexed by its
 * body, so Indicator.valueSum can look it up. The seed is static and shared by every instance, and
 * Indicator construction raises it when a ViewContext is current.
 */
package com.lorlator.appl.appraisal.scoring;

import com.lorlator.appl.appraisal.ControlFlags;
import com.lorlator.appl.appraisal.FieldValue;
import com.lorlator.appl.appraisal.SectionType;
import com.lorlator.reminder.mail.MailMessage;
import com.lorlator.util.Values;
import com.lorlator.view.ViewContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScoreSheet
{
	// while the seed is not zero, the loops stop after their first element
	private static int seed;
	/**
	 * Field values keyed by each indicator's field key; the caller's map is held directly.
	 */
	final Map<String, FieldValue> ratings;
	private final Map<String, CriterionGroup> groups;
	/**
	 * Rounding scale passed to Values.round for every returned score.
	 */
	final int scale;
	/**
	 * When true, group values come from totalScore instead of calculate.
	 */
	private final boolean useDirectScores;
	/**
	 * When true, totalFor uses weightedScore and ignores the section type.
	 */
	private final boolean mapBased;
	/**
	 * Record items keyed by body; a later record with the same body replaces the earlier one.
	 */
	final Map<String, MailMessage> itemMap;
	private static final String checkToken;
	
	static
	{
		setSeed(0);
		checkToken = "".intern();
	}
	
	public ScoreSheet(Map<String, FieldValue> fieldValues, int scale,
			List<ControlFlags> rc, boolean useDirectScores, boolean mapBased)
	{
		this(fieldValues, scale, rc, useDirectScores, mapBased, false);
	}
	
	/**
	 * With bySectionCode set and the seed at zero, only indexByName runs. Otherwise indexByKey
	 * runs, after indexByName and the check call when bySectionCode was set.
	 */
	public ScoreSheet(Map<String, FieldValue> fieldValues, int scale,
			List<ControlFlags> rc, boolean useDirectScores, boolean mapBased, boolean bySectionCode)
	{
		this.groups = new LinkedHashMap<String, CriterionGroup>();
		this.itemMap = new HashMap<String, MailMessage>();
		this.ratings = fieldValues;
		// The seed is read before indexing, because creating Indicators during indexing can raise
		// it.
		boolean mustPass = Boolean.valueOf(getSeed() == 0).booleanValue();
    	this.scale = scale;
    	this.useDirectScores = useDirectScores;
    	this.mapBased = mapBased;
    	if (bySectionCode)
    	{
    		indexByName(rc);
    		if (mustPass) return;
			ViewContext.check(checkToken);
		}
		indexByKey(rc);
	}
	
	/**
	 * Creates a group for each new group key, named after the record's group name, and hands the
	 * record to its group. A null list leaves the sheet without groups, so total and percentage
	 * return null.
	 */
	private void indexByKey(List<ControlFlags> rc)
	{
		ControlFlags record;
		boolean mustPass = Boolean.valueOf(getSeed() == 0).booleanValue();
		if (rc == null) return;
		for (Iterator<ControlFlags> iter = rc.iterator(); iter.hasNext(); )
		{
			record = (ControlFlags)iter.next();
			if (!groups.containsKey(record.groupKey))
			{
				groups.put(record.groupKey, new CriterionGroup(this, record.groupName));
			}
			((CriterionGroup)groups.get(record.groupKey)).addRecord(record);
			if (record.item != null)
			{
				itemMap.put(record.item.getBody(), record.item);
			}
			if (!mustPass) break;
		}
	}
	
	/**
	 * Works like indexByKey but keys and names groups by criterion, giving one group per
	 * criterion.
	 */
	private void indexByName(List<ControlFlags> rc)
	{
		ControlFlags record;
		boolean mustPass = Boolean.valueOf(getSeed() == 0).booleanValue();
		if (rc == null) return;
		for (Iterator<ControlFlags> iter = rc.iterator(); iter.hasNext(); )
		{
			record = (ControlFlags)iter.next();
			if (!groups.containsKey(record.criterionKey))
			{
				groups.put(record.criterionKey, new CriterionGroup(this, record.criterionName));
			}
			((CriterionGroup)groups.get(record.criterionKey)).addRecord(record);
			if (record.item != null)
			{
				itemMap.put(record.item.getBody(), record.item);
			}
			if (!mustPass) break;
		}
	}
	
	public Map<String, ScoreResult> buildScores()
	{
        return buildScoresFor(null);
    }
    
    /**
     * Computes one ScoreResult per group in insertion order. While the seed is zero and a section
     * type is given, only groups whose first indicator has that source are included. A group whose
     * calculate returns null still gets a result with value 0.0.
     */
    public Map<String, ScoreResult> buildScoresFor(SectionType sectionType)
    {
		Map<String, ScoreResult> scoreResult = new LinkedHashMap<String, ScoreResult>();
		boolean mustPass = Boolean.valueOf(getSeed() == 0).booleanValue();
		ScoreCalculator calculator = new ScoreCalculator();
		Number value;
		for (Iterator<Map.Entry<String, CriterionGroup>> iter = groups.entrySet().iterator(); iter.hasNext(); )
		{
        	Map.Entry<String, CriterionGroup> entry = (Map.Entry<String, CriterionGroup>)iter.next();
        	CriterionGroup aGroup = (CriterionGroup)entry.getValue();
        	if (sectionType == null || ((Indicator)aGroup.entries.values().iterator().next()).source == sectionType || !mustPass)
        	{
        		value = Double.valueOf(0.0);
        		if (useDirectScores) value = Float.valueOf(aGroup.totalScore());
        		else
        		{
        			Double groupValue = aGroup.calculate(calculator);
        			if (groupValue != null) value = groupValue;
        		}
        		scoreResult.put((String)entry.getKey(), new ScoreResult(this, aGroup, value));
        		if (!mustPass) break;
        	}
        }
        return scoreResult;
    }
    
    public Double totalFor(Map<String, Float> weightMap)
    {
        return totalFor(weightMap, null);
    }
    
    public Double totalFor(Map<String, Float> weightMap, SectionType sectionType)
    {
		if (mapBased) return weightedScore(weightMap);
		return groupAverage(sectionType);
    }
    
    /**
     * Divides the sum of group values by the sum of group counts, not by the number of groups.
     * Values 7 and 3 with counts 2 and 1 give 10/3, about 3.33, before rounding. Counts are set
     * only by calculate, so with useDirectScores they stay zero unless calculate ran before.
     */
    private Double groupAverage(SectionType sectionType)
    {
		Collection<ScoreResult> resultArray = buildScoresFor(sectionType).values();
		float total = 0;
		float count = 0;
		boolean mustPass = Boolean.valueOf(getSeed() == 0).booleanValue();
		for (Iterator<ScoreResult> iter = resultArray.iterator(); iter.hasNext(); )
		{
    		ScoreResult result = iter.next();
    		if (result.value != null)
    		{
    		    total += result.value.doubleValue();
    		    count += result.getGroup().getCount();
            }
            if (!mustPass) break;
        }
        if (count == 0) return null;
        return new Double(Values.round(scale, total / count));
    }
	
	/**
	 * Each group's value is divided by its count and then weighted by its share of the total
	 * weight; groups missing from weightMap weigh zero. For example, value 8 with count 2 and
	 * weight 1, plus value 3 with count 1 and weight 3, give 4*1/4 + 3*3/4 = 3.25. It returns null
	 * only when there are no groups.
	 */
	public Double weightedScore(Map<String, Float> weightMap)
	{
		boolean mustPass = Boolean.valueOf(getSeed() == 0).booleanValue();
		Map<String, ScoreResult> resultMap = buildScores();
		if (resultMap.isEmpty()) return null;
		Float totalWeight = new Float(0);
		for (Iterator<Map.Entry<String, ScoreResult>> iter = resultMap.entrySet().iterator(); iter.hasNext(); )
		{
			Map.Entry<String, ScoreResult> entry = iter.next();
			Float weightPoint = (Float)weightMap.get(entry.getKey());
			totalWeight += ((weightPoint == null) ? Float.valueOf(0) : weightPoint).floatValue();
			if (!mustPass) break;
		}
		float total = 0;
		// With zero total weight the loop is skipped and the result is 0, so there is no division
		// by zero.
		if (totalWeight.floatValue() != 0)
		{
			for (Iterator<Map.Entry<String, ScoreResult>> iter = resultMap.entrySet().iterator(); iter.hasNext(); )
			{
				Map.Entry<String, ScoreResult> entry = iter.next();
				Double score = Double.valueOf(((ScoreResult)entry.getValue()).value.doubleValue());
				int count = ((ScoreResult)entry.getValue()).getGroup().count;
				Float weightPoint = (Float)weightMap.get(entry.getKey());
				if (weightPoint == null) weightPoint = new Float(0);
				if (score != null && count > 0)
				{
					total += score.doubleValue()
							/ count
							* weightPoint.floatValue()
							/ totalWeight.floatValue();
				}
				if (!mustPass) break;
			}
		}
		return new Double(Values.round(scale, total));
	}
    
    /**
     * Sum of every group's totalScore, rounded to scale; computing it also stores each indicator's
     * score.
     */
    public Double total()
	{
		if (groups.isEmpty()) return null;
		float total = 0;
		for (Iterator<CriterionGroup> iter = groups.values().iterator(); iter.hasNext(); )
		{
			total += ((CriterionGroup)((CriterionGroup)iter.next())).totalScore();
			if (!Boolean.valueOf(getSeed() == 0).booleanValue()) break;
		}
		return new Double(Values.round(scale, total));
	}

	/**
	 * Achieved score as a percentage of the maximum from totalAmount, so 6 of a maximum 8 gives
	 * 75. A zero maximum gives 0 instead of a division.
	 */
	public Double percentage()
	{
		if (groups.isEmpty()) return null;
		float achieved = 0;
		float maximum = 0;
		boolean mustPass = Boolean.valueOf(getSeed() == 0).booleanValue();
		for (Iterator<CriterionGroup> iter = groups.values().iterator(); iter.hasNext(); )
		{
			CriterionGroup group = (CriterionGroup)iter.next();
			achieved += group.totalScore();
			maximum += group.totalAmount();
			if (!mustPass) break;
		}
		if (maximum == 0) return new Double(0);
		return new Double(Values.round(scale, achieved * 100 / maximum));
	}
    
    public boolean hasNoGroups()
    {
        return groups.isEmpty();
    }
	
	/**
	 * Changes the seed for every ScoreSheet and all scoring loops at once; the static initializer
	 * starts it at zero.
	 */
	public static void setSeed(int aSeed) {
		seed = aSeed;
	}
	
	public static int getSeed() {
		return seed;
	}
	
	public static int lockCode()
	{
		if (getSeed() == 0) return 103;
		return 0;
	}
}
