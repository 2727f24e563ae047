package com.lorlator.appl.mvcsupport;

import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.PageContext;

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

	private static PageContext[] registeredViews = null;
	
	static 
	{
		if (getRegisteredViews() != null)
		{
			setRegisteredViews(new PageContext[1]);
		}
	}
		
	/**
	 * Set view information.
	 * @param value value.
	 */
	public static void setRegisteredViews(PageContext[] value)
	{
		registeredViews = value;				
	}
		
	/**
	 * Get view information.
	 * @return The view information.
	 */
	public static PageContext[] getRegisteredViews()
	{
		return registeredViews;			
	}
	
}
