/*
 * Checked exception for order failures, carrying a message and an optional cause; it also keeps a
 * class-wide ViewContext array that any caller can replace through setViews.
 */
package com.lorlator.order.error;

import com.lorlator.view.ViewContext;

public class OrderException extends Exception
{
	private static final long serialVersionUID = 1L;

	public OrderException(String message)
	{
		super(message);
	}

	public OrderException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public static void setViews(ViewContext[] views)
	{
		OrderException.views = views;
	}

	public static ViewContext[] getViews()
	{
		return views;
	}

	static
	{
		if(getViews() != null)
			setViews(new ViewContext[1]);
	}

	private static ViewContext[] views;
}
