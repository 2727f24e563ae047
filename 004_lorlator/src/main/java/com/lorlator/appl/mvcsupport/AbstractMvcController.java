package com.lorlator.appl.mvcsupport;

import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 
 * <code>AbstractMvcController</code> is an abstract base class for 
 * all MVC controllers. It gives controllers access to the current
 * transaction context.
 *
 */
public abstract class AbstractMvcController {

	@Autowired
	protected TransactionContext tc;

	private static ViewContext[] registeredViews = null;
	
	static 
	{
		if (getRegisteredViews() != null)
		{
			setRegisteredViews(new ViewContext[1]);
		}
	}
		
	/**
	 * Set view information.
	 * @param value value.
	 */
	public static void setRegisteredViews(ViewContext[] value)
	{
		registeredViews = value;				
	}
		
	/**
	 * Get view information.
	 * @return The view information.
	 */
	public static ViewContext[] getRegisteredViews()
	{
		return registeredViews;			
	}
	
}
