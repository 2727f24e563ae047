/*
 * Adapts a TransactionContext to the ReportContext API, so report code can read the request,
 * connections, locale, cache and access data of the running transaction. Most accessors forward to
 * the wrapped context or to its ContextManager. Others build a new object on every call (name
 * format, organization lookup, report parameters, options, object pool), and a few return fixed
 * values (mode 0, every key enabled, an empty table, no target user). The title given to the
 * constructor goes to the superclass and comes back in the report options.
 */
package com.lorlator.custom.mott.newreports.generator;

import com.lorlator.appl.cache.DataCache;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.organization.OrganizationLookup;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.AssignedUser;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.core.ContextManager;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.layout.config.model.items.Settings;
import com.lorlator.layout.config.model.types.ReportFlags;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportOptions;
import com.lorlator.newreports.ReportParameters;
import com.lorlator.format.Formatter;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.CalendarFactory;

import java.sql.Connection;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

final class ReportContextAdapter extends ReportContext
{
	/**
	 * Set once by the constructor and read by nearly every accessor, so it must be non-null before
	 * any getter is called.
	 */
	final TransactionContext context;
	
	ReportContextAdapter(String title,TransactionContext anc)
	{
		super(title);
		context=anc;
	}
	
	@Override
	public final HttpServletRequest getRequest()
	{
		return context.getRequest();
	}
	
	@Override
	public final Connection getConnection()
	{
		return context.getConnection();
	}
	
	@Override
	public final Connection getReportConnection()
	{
		return context.getReportConnection();
	}
	

	@Override
	public final ContextManager getContextManager()
	{
		return context.getContextManager();
	}

	@Override
	public final ResourceBundle getBundle()
	{
		return context.getBundle();
	}
	

	@Override
	public final NameFormat getNameFormat()
	{
		// Not taken from the context: a new NameFormat with the two flags fixed here is built on
		// each call.
		return new NameFormat(true,false);
	}
	

	@Override
	public final CalendarFactory getCalendarFactory()
	{
		return context.calendarFactory();
	}

	@Override
	public final DataCache getCache()
	{
		// Reads the cache through the context manager, the same cache that getOrganizationLookup
		// wraps.
		return context.getContextManager().getCache();
	}
	

	@Override
	public final Locale getLocale()
	{
		return context.getLocale();
	}
	
	@Override
	public final OrganizationLookup getOrganizationLookup()
	{
		// A new lookup is built per call with default flags and settings, so callers doing
		// repeated lookups should keep one instance.
		return new OrganizationLookup(context.getContextManager().getCache(),ReportFlags.DEFAULT,Settings.DEFAULT);
	}
	

	@Override
	public final AssignedUser getAssignment()
	{
		// The context yields an optional value; orNull turns an absent assignment into null, so
		// callers must null-check the result.
		return context.assignment().orNull();
	}

	@Override
	public final String getAssignmentId()
	{
		return context.assignmentId().orNull();
	}

	@Override
	public final Formatter getTitleAndIdFormat()
	{
		return context.getTitleAndIdFormat();
	}

	@Override
	public final ContextSettings getLayoutConfig()
	{
		return context.getContextManager().getLayoutConfig();
	}
	

	@Override
	public String [][] getTable(String id)
	{
		// The id is ignored and the result is a table with zero rows.
		return new String[0][0];
	}

	@Override
	public ReportParameters getReportParameters()
	{
		// Parameters are rebuilt from the current request on every call.
		return new ReportParameters(context.getRequest());
	}

	@Override
	public TimeZone getTimeZone()
	{
		return context.timeZone();
	}

	@Override
	public AccessRights getAccessControl()
	{
		return context.getAccessControl();
	}

	@Override
	public AccessChecker getLogicalDomain()
	{
		return context.getLogicalDomain();
	}

	@Override
	public int getMode()
	{
		// Mode is fixed at 0 whatever the transaction holds.
		return 0;
	}

	@Override
	public boolean isEnabled(String key)
	{
		// Every key, whatever its value, counts as enabled.
		return true;
	}

	@Override
	public ReportOptions getReportOptions()
	{
		// Reuses the title passed to the constructor, with the option flag set to true.
		return new ReportOptions(title,true);
	}

	@Override
	public PermittedObjectPool getPermittedObjectPool()
	{
		return new PermittedObjectPool(null,context.getPersistenceManager().objectStore,"");
	}

	@Override
	public AssignedUser getTargetUser()
	{
		// This adapter has no target user, so this and getTargetUserId both return null.
		return null;
	}

	@Override
	public String getTargetUserId()
	{
		return null;
	}
	
}
