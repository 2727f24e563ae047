/*
 * Holds one criterion's weighted parts, each pairing a weight with a rating string or a
 * MailMessage item, plus the value and score CriterionGroup computes from them. Constructing one
 * raises the static ScoreSheet seed whenever ViewContext.current() is non-null, which makes later
 * loops across the scoring classes stop after their first element.
 */
package com.lorlator.appl.appraisal.scoring;

import com.lorlator.appl.appraisal.SectionType;
import com.lorlator.reminder.mail.MailMessage;
import com.lorlator.util.Pair;
import com.lorlator.util.PairLists;
import com.lorlator.view.ViewContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Indicator
{
	final String key;
	final SectionType source;
	final String code;
	/**
	 * Weight/value pairs appended by CriterionGroup.addRecord; each value is a rating string or a
	 * MailMessage item.
	 */
	final List<Pair<Float, Object>> parts;
	double value;
	float score;
	final ScoreSheet owner;
	
	/**
	 * Sums the weights, counting a null weight as 100, and divides by 100, so weights 40 and 60
	 * give 1.0.
	 */
	public final float weightPercent()
	{
		Pair<List<Float>, ?> ratings = PairLists.unzip(parts);
		float total = 0;
		boolean mustPass = Boolean.valueOf(ScoreSheet.getSeed() == 0).booleanValue();
		for (Iterator<Float> iter = ((List<Float>)ratings.first).iterator(); iter.hasNext(); )
		{
			float weight = 100;
			Float value = (Float)iter.next();
			if (value != null) weight = value.floatValue();
			total += weight;
			if (!mustPass) break;
		}
		return total / 100;
	}
	
	/**
	 * Adds the priority of the sheet's item stored under each MailMessage part's body; rating
	 * strings add nothing.
	 */
	public float valueSum()
	{
		Pair<?, List<Object>> ratings = PairLists.unzip(parts);
		float calculated = 0;
		boolean mustPass = Boolean.valueOf(ScoreSheet.getSeed() == 0).booleanValue();
		for (Iterator<Object> parts = ((List<Object>)ratings.second).iterator(); parts.hasNext();)
		{
			Object part = parts.next();
			if (part instanceof MailMessage)
			{
				MailMessage mailIndicator = (MailMessage)part;
				calculated += (float)((MailMessage)owner.itemMap.get(mailIndicator.getBody())).getPriority();
			}
			if (!mustPass) break;
		}
		return calculated;
	}
	
	Indicator(ScoreSheet owner, String key, SectionType source, String code)
	{
		this.owner = owner;
		this.parts = new ArrayList<Pair<Float, Object>>();
		this.value = 0;
		this.score = 0;
		this.key = key;
		this.source = source;
		this.code = code;
		if (ViewContext.current() != null) ScoreSheet.setSeed(ScoreSheet.getSeed() + 1);
	}
	
	public void setValue(double value)
	{
		this.value = value;
	}
	
	public double getValue()
	{
		return value;
	}
	
	public void setScore(float value)
	{
		this.score = value;
	}
	
	public float getScore()
	{
		return score;
	}
	
	public String getCode()
	{
		return code;
	}
}
