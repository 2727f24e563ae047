package com.lorlator.newreports;

import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.core.ContextManager;
import com.lorlator.format.Formatter;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.MessageBundle;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

/**
 * What a report generator runs with: the request that asked for the report (none for a
 * scheduled run), the database connection, the application context, and the language, time
 * zone, formats and rights of the user the report is for.
 */
public abstract class ReportContext
{
	private final String reportRoot;

	protected ReportContext(String reportRoot)
	{
		this.reportRoot = reportRoot;
	}

	public abstract HttpServletRequest getRequest();

	public abstract Connection getConnection();

	public abstract ContextManager getContextManager();

	public abstract Locale getLocale();

	public abstract CalendarFactory getCalendarFactory();

	public abstract NameFormat getNameFormat();

	public abstract Formatter getTitleAndIdFormat();

	public abstract AccessRights getAccessControl();

	/**
	 * The connection reports read from; the main connection unless a context has one apart.
	 */
	public Connection getReportConnection()
	{
		return getConnection();
	}

	/**
	 * These aliases only delegate. Overriding the abstract getter changes every name at once;
	 * overriding an alias changes only that name.
	 */
	public Connection getDatabase()
	{
		return getConnection();
	}

	public CalendarFactory getCalendar()
	{
		return getCalendarFactory();
	}

	public ContextManager getAppContext()
	{
		return getContextManager();
	}

	public ContextManager getApplicationContext()
	{
		return getContextManager();
	}

	public ContextManager getServices()
	{
		return getContextManager();
	}

	public NameFormat getNameFormatter()
	{
		return getNameFormat();
	}

	/**
	 * The application's messages in the report's language.
	 */
	public ResourceBundle getBundle()
	{
		// A new bundle is built on every call, so callers that read many messages should keep the
		// result.
		return new MessageBundle(getLocale(), getContextManager());
	}

	public ResourceBundle getResourceBundle()
	{
		return getBundle();
	}

	public ResourceBundle getResources()
	{
		return getBundle();
	}

	public TimeZone getTimeZone()
	{
		// This is the application's zone. SchedulerContext's calendars use the user's own zone
		// instead.
		return getContextManager().getTimeZone();
	}

	/**
	 * The report's title (the root it was started under) until a context sets its own.
	 */
	public String getTitle()
	{
		return reportRoot;
	}

	/**
	 * The login name of the user the report is for: the request's user where there is a
	 * request.
	 */
	public String getUserName()
	{
		HttpServletRequest request = getRequest();
		// With no request, for example on a scheduled run, there is no user name unless a subclass
		// overrides this.
		return request == null ? null : request.getRemoteUser();
	}

	/**
	 * The user the report is for, as the database holds it now.
	 */
	public User getCurrentUser()
	{
		// The user is reloaded on every call. getUserId, isAdmin, getOrgId and
		// getPermittedObjectPool each cost one lookup.
		return User.loadByUsername(getContextManager(), getConnection(), getUserName());
	}

	/**
	 * The options the report was asked for, for its heading: a row [label, value] an option the
	 * request gave a value, in the order of the option keys; the label is the message under the
	 * report's key and the option's parameter ("report.start_date"), several values are joined.
	 */
	public String[][] getParameterSummary(String reportKey)
	{
		List<String[]> rows = new ArrayList<String[]>();
		HttpServletRequest request = getRequest();
		// A scheduled run has no request, so its heading lists no options.
		if (request == null)
			return new String[0][];
		ResourceBundle bundle = getBundle();
		for (ReportOptionsKey key : ReportOptionsKey.values())
		{
			// The parameter name is the key's lower-case name, for example START_DATE reads
			// "start_date".
			String[] values = request.getParameterValues(key.toString());
			if (values == null)
				continue;
			List<String> given = new ArrayList<String>();
			// Values are trimmed and blanks dropped, but duplicates are kept here, unlike
			// ReportOptionsKey.getValues.
			for (String value : values)
				if (value != null && !value.trim().isEmpty())
					given.add(value.trim());
			if (!given.isEmpty())
				rows.add(new String[] { bundle.getString(reportKey + "." + key), String.join(", ", given) });
		}
		return rows.toArray(new String[0][]);
	}

	public User getSessionUser()
	{
		return getCurrentUser();
	}

	public User getUser()
	{
		return getCurrentUser();
	}

	/**
	 * The caption of the report under the given message key.
	 */
	public String getCaption(String key)
	{
		return getBundle().getString(key);
	}

	/**
	 * The objects the user the report is for may see.
	 */
	public com.lorlator.appl.permission.PermittedObjectPool getPermittedObjectPool()
	{
		// This goes through getUserId, so it loads the user once more; a null id is passed on as
		// is.
		return getContextManager().createPermittedObjectPool(getUserId(), getConnection());
	}

	/**
	 * The id of the user the report is for.
	 */
	public String getUserId()
	{
		User user = getCurrentUser();
		return user == null ? null : user.getId();
	}

	/**
	 * The message under the given key, in the report's language.
	 */
	public String getMessage(String key)
	{
		return getBundle().getString(key);
	}

	/**
	 * The separator of the values of CSV reports: the comma.
	 */
	public String getDelimiter()
	{
		return ",";
	}

	/**
	 * Whether the user the report is for is an administrator.
	 */
	public boolean isAdmin()
	{
		// No user, for example a request without a remote user, means not an administrator.
		User user = getCurrentUser();
		return user != null && user.isAdmin();
	}

	/**
	 * Where the pools of the objects a user may see come from: the application's context.
	 */
	public ContextManager getPermissionSource()
	{
		return getContextManager();
	}

	/**
	 * The database the pools of permitted objects are read from: the report's connection.
	 */
	public Connection getPermissionScope()
	{
		return getConnection();
	}

	/**
	 * The settings of the site the report runs on.
	 */
	public com.lorlator.config.context.ContextSettings getSettings()
	{
		return getContextManager().getSettings();
	}

	/**
	 * The permissions the report runs under.
	 */
	public ReportPermissions getPermissions()
	{
		// A new permissions object is made per call, bound to this context's current connection.
		return new ReportPermissions(getContextManager(), getConnection());
	}

	/**
	 * The organization of the user the report is for; null where there is no such user.
	 */
	public String getOrgId()
	{
		User user = getCurrentUser();
		return user == null ? null : user.getOrganizationId();
	}

	public com.lorlator.config.context.ContextSettings getConfiguration()
	{
		return getContextManager().getConfiguration();
	}

	/** The lookup data of the report (the labels of transaction types). */
	public com.lorlator.appl.data.ReportData getReportData()
	{
		return new com.lorlator.appl.data.ReportData(getConnection());
	}
}
