/*
 * Pairs a CatalogContext with an ActionOutcome. The code is read from the context on each call,
 * and the outcome can be replaced later through setCourse.
 */
package com.lorlator.order;

import com.lorlator.appl.course.ActionOutcome;

public final class OrderEntry
{
	private final CatalogContext order;
	private ActionOutcome course;

	public OrderEntry(CatalogContext order, ActionOutcome course)
	{
		super();
		this.order = order;
		this.course = course;
	}

	public String getCode()
	{
		return order.getCode();
	}

	public CatalogContext getOrder()
	{
		return order;
	}

	public ActionOutcome getCourse()
	{
		return course;
	}

	public void setCourse(ActionOutcome course)
	{
		this.course = course;
	}
}
