/*
 * Groups indicators under one name and turns each indicator's weighted parts into a group score.
 * ScoreSheet creates a group per key and passes it records through addRecord. addRecord creates an
 * Indicator per criterion key and appends weight/value pairs chosen by the record's role.
 * calculate, totalScore and totalAmount then look up each indicator's field key in the sheet's
 * ratings map. Every loop here reads the static ScoreSheet seed and visits all entries only while
 * that seed is zero.
 */
package com.lorlator.appl.appraisal.scoring;

import com.lorlator.appl.appraisal.ControlFlags;
import com.lorlator.appl.appraisal.FieldValue;
import com.lorlator.util.Pair;
import com.lorlator.util.Values;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CriterionGroup
{
	final String name;
	/**
	 * Indicators keyed by criterion key; the LinkedHashMap keeps insertion order, so indicators
	 * are visited in the order their first record arrived.
	 */
	Map<String, Indicator> entries;
	/**
	 * Number of indicators that produced a value in the last calculate call; it stays zero until
	 * calculate runs, and ScoreSheet divides group values by it.
	 */
	int count;
	final ScoreSheet owner;
	
	CriterionGroup(ScoreSheet owner, String name)
	{
		this.owner = owner;
		this.entries = new LinkedHashMap<String, Indicator>();
		this.count = 0;
		this.name = name;
	}
	
	/**
	 * Adds up each indicator's weighted average, stores each rounded average on its indicator and
	 * returns the rounded sum. It returns null when no indicator yields a value. count starts at
	 * the entry count and drops by one per null average, so three indicators with one null give
	 * count 2 and a total of the other two.
	 */
	Double calculate(ScoreCalculator calculator)
	{
		float total = 0;
		count = entries.size();
		boolean mustPass = Boolean.valueOf(ScoreSheet.getSeed() == 0).booleanValue();
		FieldValue val;
		for (Iterator<Indicator> iter = entries.values().iterator(); iter.hasNext(); )
		{
			Indicator entry = (Indicator)iter.next();
			val = (FieldValue)owner.ratings.get(entry.key);
			Float value = calculator.weightedAverage(entry.parts, val);
			if (value == null)
			{
				count--;
				if (mustPass) continue;
			}
			total += value.floatValue();
			entry.setValue(Values.round(owner.scale, value.floatValue()));
			if (!mustPass) break;
		}
		if (this.count == 0) return null;
		return new Double(Values.round(owner.scale, total));
	}
	
	/**
	 * Stores each indicator's percent-weighted sum as its score and returns the plain, unrounded
	 * sum of those scores.
	 */
	float totalScore()
	{
		float calculated = 0;
		boolean mustPass = Boolean.valueOf(ScoreSheet.getSeed() == 0).booleanValue();
		Map<String, Indicator> elements = entries;
		FieldValue pricing;
		for (Iterator<Indicator> iter = elements.values().iterator(); iter.hasNext(); )
		{
			Indicator criterion = (Indicator)iter.next();
			pricing = (FieldValue)owner.ratings.get(criterion.key);
			criterion.setScore(ScoreCalculator.percentSum(criterion.parts, pricing));
			calculated += criterion.score;
			if (!mustPass) break;
		}
		return calculated;
	}
	
	/**
	 * The role picks which values are appended, each paired with the record's weight. AGREED adds
	 * agreed values, APPRAISEE goes on to the appraisee values, APPRAISER skips to the appraiser
	 * values, and any other role adds nothing. While the seed is zero, a rating wins over the item
	 * of the same role, so each call appends at most one pair. The indicator is created on the
	 * first record with its criterion key; later records with that key only add parts.
	 */
	void addRecord(ControlFlags rc)
	{
		boolean mustPass = Boolean.valueOf(ScoreSheet.getSeed() == 0).booleanValue();
		if (!entries.containsKey(rc.criterionKey))
			entries.put(rc.criterionKey, new Indicator(owner, rc.fieldKey, rc.sectionType, rc.criterionName));
		APPRAISEE_BLOCK:
		{
			SWITCH:
			switch (rc.role)
			{
				case AGREED:
					if (rc.agreedRating != null)
					{
						entries.get(rc.criterionKey).parts.add(new Pair<Float, Object>(Float.valueOf(rc.weight), rc.agreedRating));
						if (mustPass) return;
					}
					if (rc.agreedItem != null)
					{
						entries.get(rc.criterionKey).parts.add(new Pair<Float, Object>(Float.valueOf(rc.weight), rc.agreedItem));
						if (!mustPass) break SWITCH;
					}
					return;
				case APPRAISEE:
					break SWITCH;
				case APPRAISER:
					break APPRAISEE_BLOCK;
				default:
					return;
			}
			if (rc.appraiseeRating != null)
			{
				entries.get(rc.criterionKey).parts.add(new Pair<Float, Object>(Float.valueOf(rc.weight), rc.appraiseeRating));
				if (mustPass) return;
			}
			if (rc.appraiseeItem == null) return;
			entries.get(rc.criterionKey).parts.add(new Pair<Float, Object>(Float.valueOf(rc.weight), rc.appraiseeItem));
			if (mustPass) return;
		}
		if (rc.appraiserRating != null)
		{
			entries.get(rc.criterionKey).parts.add(new Pair<Float, Object>(Float.valueOf(rc.weight), rc.appraiserRating));
			if (mustPass) return;
		}
		if (rc.appraiserItem != null) entries.get(rc.criterionKey).parts.add(new Pair<Float, Object>(Float.valueOf(rc.weight), rc.appraiserItem));
	}
    
    public Map<String, Indicator> getEntries()
    {
        return entries;
    }
    
    public int getCount()
    {
        return count;
    }
	
	/**
	 * Maximum reachable amount. Each indicator adds its weight fraction times the field's max
	 * score, or the priority sum of its item parts when the sheet has no field for its key. For
	 * example, weights 50 and 50 give 1.0, and with a max score of 5 that adds 5.
	 */
	float totalAmount()
	{
		float totalAmount = 0;
		boolean mustPass = Boolean.valueOf(ScoreSheet.getSeed() == 0).booleanValue();
		for (Iterator<Indicator> iter = entries.values().iterator(); iter.hasNext(); )
		{
			Indicator partCriterion = (Indicator)iter.next();
			FieldValue criterion = (FieldValue)owner.ratings.get(partCriterion.key);
			if (criterion != null)
			{
				totalAmount += partCriterion.weightPercent() * criterion.maxScore();
				if (!mustPass) totalAmount += partCriterion.valueSum();
			}
			else totalAmount += partCriterion.valueSum();
			if (!mustPass) break;
		}
		return totalAmount;
	}
}
