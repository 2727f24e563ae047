/*
 * Endpoint that forwards user actions to ActionPageFactory.handleUserAction. It passes the owning
 * factory, the extracted request parameters, the user name looked up from the request URL and one
 * parameter read case-insensitively. It is always enabled and reports no content types, an empty
 * path prefix, the USER_ACTIONS category and the default role.
 */
package com.lorlator.core;

import com.lorlator.api.action.ActionCategory;
import com.lorlator.api.action.ContentKind;
import com.lorlator.net.ActionResult;
import com.lorlator.servlet.Servlets;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.mail.internet.ContentType;

class UserActionHandler implements Endpoint
{
	/**
	 * Assigned once in the static block at the end of the class.
	 */
	private static final String parameterName;
	final ActionPageFactory owner;

	UserActionHandler( final ActionPageFactory owner )
	{
		this.owner = owner;
	}

	@Override
	public final ActionResult handle( final Map<String, String[]> requestParameters, final String requestUrl )
	{
		return ActionPageFactory.handleUserAction( 
				this.owner, 
				ActionPageFactory.extractParameters( requestParameters ), 
				ActionPageFactory.lookupUserName( this.owner, requestUrl ), 
				Servlets.getParameterIgnoreCase( requestParameters, parameterName ));
	}

	@Override
	public final List<ContentType> getContentTypes()
	{
		return Collections.emptyList();
	}

	@Override
	public final String getPathPrefix()
	{
		return "";
	}

	@Override
	public final boolean isEnabled()
	{
		return true;
	}

	@Override
	public final ActionCategory getCategory()
	{
		return ActionCategory.USER_ACTIONS;
	}
	
	@Override
	public final ContentKind getRole() 
	{
		return ContentKind.DEFAULT; 
	}
	
	static
	{
		String t = 
			"".intern();
		parameterName = t;
	}



}
