/*
 * Keeps a session timeout information cookie in step with the user's session on each HTTP request.
 * This happens only when a context manager is available. determineCookieAction chooses ADD when
 * the request's existing session has a session context and REMOVE otherwise. addOrRemoveCookie
 * then applies that choice through a SessionTimeoutCookieWriter. The request always continues down
 * the chain afterwards.
 */
package com.lorlator.servlet;

import com.lorlator.appl.al.SessionTimeoutCookieWriter;
import com.lorlator.core.ContextManager;

import java.io.IOException;
import java.time.Clock;

import javax.annotation.Nullable;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SessionTimeoutInfoCookieFilter extends TalentSuiteFilter
{
	@Override
	public final void doFilter(
		final ServletRequest request,
		final ServletResponse response,
		final FilterChain chain)
		throws IOException, ServletException
	{
		if (request instanceof HttpServletRequest && this.contextManager().isPresent())
		{
			final HttpServletRequest httpRequest = (HttpServletRequest)request;
			// Passing false means the filter never creates a session, so a request without one
			// resolves to REMOVE.
			final HttpSession session = httpRequest.getSession(false);
			final CookieAction cookieAction = this.determineCookieAction(session);
			// The action is worked out for any HTTP request, but it is applied only when the
			// response is HTTP too.
			if (response instanceof HttpServletResponse)
			{
				this.addOrRemoveCookie(httpRequest, (HttpServletResponse)response, session, cookieAction);
			}
		}
		// Runs whether or not a cookie was touched, and only after the cookie header has been set.
		chain.doFilter(request, response);
	}
	
	void addOrRemoveCookie(
		final HttpServletRequest request,
		final HttpServletResponse response,
		final HttpSession session,
		final CookieAction cookieAction)
	{
		if (cookieAction == CookieAction.ADD)
		{
			this.instantiateCookie().addCookie(request, response, session);
		}
		else
		{
			this.instantiateCookie().removeCookie(request, response);
		}
	}
	
	/**
	 * Each call builds a new writer on the system clock, so no writer state is shared between
	 * requests.
	 */
	SessionTimeoutCookieWriter instantiateCookie()
	{
		return new SessionTimeoutCookieWriter(Clock.systemDefaultZone());
	}
	
	/**
	 * Calls get() without a check, so the caller must first ensure contextManager() is present. A
	 * null session gives REMOVE, a session without a context gives REMOVE, and one with a context
	 * gives ADD.
	 */
	CookieAction determineCookieAction(final @Nullable HttpSession session)
	{
		final ContextManager contextManager = this.contextManager().get();
		
		return (session == null
			? null
			: contextManager.findSessionContext(session)
		) == null
			? CookieAction.REMOVE
			: CookieAction.ADD
		;
	}
	
	/**
	 * The action to take with the session timeout information cookie.
	 */
	enum CookieAction
	{
		/**
		 * Adds the session timeout information cookie.
		 */
		ADD,
		
		/**
		 * Removes the session timeout information cookie.
		 */
		REMOVE;
	}
}
