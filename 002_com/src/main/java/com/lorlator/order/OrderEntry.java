package com.lorlator.order;

import com.lorlator.appl.course.ApprovalState;

public final class OrderEntry
{
	private final CatalogContext order;
	private ApprovalState course;

	public OrderEntry(CatalogContext order, ApprovalState course)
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

	public ApprovalState getCourse()
	{
		return course;
	}

	public void setCourse(ApprovalState course)
	{
		this.course = course;
	}
}
