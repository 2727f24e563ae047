/*
 * Rounds money to two decimals, with halves rounded away from zero, so 2.345 becomes 2.35.
 */
package com.lorlator.order;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MoneyRounder
{
	public static final int SCALE = 2;

	public Double round(double money)
	{
		return BigDecimal.valueOf(money).setScale(SCALE, RoundingMode.HALF_UP).doubleValue();
	}
}
