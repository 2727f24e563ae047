/*
 * Holds two BillingCalendar values as a pair; the fields are package-visible and can be reassigned
 * within the package.
 */
package com.lorlator.order;

import com.lorlator.util.BillingCalendar;

public class MoneyPair 
{
	BillingCalendar first,second;

	public MoneyPair(BillingCalendar first, BillingCalendar second) 
	{
		this.first = first;
		this.second = second;
	}		
	
	public BillingCalendar getFirst() {
		return first;
	}

	public BillingCalendar getSecond() {
		return second;
	}	
}
