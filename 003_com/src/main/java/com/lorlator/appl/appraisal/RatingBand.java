/*
 * Describes a named rating band with a score range and tests scores against it. Both bounds and
 * the tested score are compared as whole hundredths after rounding, so values that agree to two
 * decimal places match despite float error.
 */
package com.lorlator.appl.appraisal;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

public class RatingBand
{
	private final String name;

	private final String category;

	private final String code;

	private final String description;

	private final BigDecimal minScore;

	private final BigDecimal maxScore;

	public RatingBand(String name, String category, String code, String description,
			BigDecimal minScore, BigDecimal maxScore)
	{
		this.name =  name;
		this.category = category;
		this.code = code;
		this.description = description;
		this.minScore = minScore;
		this.maxScore = maxScore;
	}

	public String getName()
	{
		return name;
	}

	public String getCategory()
	{
		return category;
	}

	public String getCode()
	{
		return code;
	}

	public String getDescription()
	{
		return description;
	}

	public BigDecimal getMinScore()
	{
		return minScore;
	}

	public BigDecimal getMaxScore()
	{
		return maxScore;
	}

	public boolean containsScore(float point)
	{
		int min = Math.round(minScore.floatValue() * 100.0F);
		int max = Math.round(maxScore.floatValue() * 100.0F);
		// Both ends are inclusive. With bounds 2.5 and 3.49, scaled to 250 and 349, a point of
		// 3.49 rounds to 349 and is contained, while 3.5 becomes 350 and is not.
		int testValue = Math.round(point * 100F);
		return (min <= testValue) && (testValue <= max);
	}

	public boolean isNameEmpty()
	{
		// True only for a null or zero-length name; a name made of spaces does not count as empty
		// here.
		return StringUtils.isEmpty(name);
	}

	public boolean isValid()
	{
		int min = Math.round(minScore.floatValue() * 100.0F);
		int max = Math.round(maxScore.floatValue() * 100.0F);
		// Both bounds must lie between 0 and 100 (0 to 10000 in hundredths), max must be strictly
		// above min, and code and description must not be blank; the name is not checked.
		return (max > min) && (max <= 10000) && (min <= 10000)
				&& (max >= 0) && (min >= 0) && !StringUtils.isBlank(code)
				&& !StringUtils.isBlank(description);
	}
}
