package com.lorlator.newreports;

import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.core.ContextManager;
import com.lorlator.format.Formatter;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.TitleAndId;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

/**
 * The context of a report the scheduler runs for a user, with no request of that user behind it;
 * reports tell such a run by this type. It carries the stored options of the report (its
 * directory, a query string of the report's options), the owner the run is made for and the
 * report's name.
 */
public class SchedulerContext extends ReportContext
{
	private final ContextManager contextManager;
	private final Connection connection;
	private final String options;
	private final String ownerName;
	private User user;

	protected SchedulerContext(String reportRoot)
	{
		// This builds a context with no connection, services, user or options; only the title is
		// set.
		this(null, null, null, null, null, reportRoot);
	}

	public SchedulerContext(ContextManager contextManager, Connection connection, User user, String options, String ownerName,
			String reportName)
	{
		super(reportName);
		this.contextManager = contextManager;
		this.connection = connection;
		this.user = user;
		this.options = options;
		this.ownerName = ownerName;
	}

	/** The user the report runs for. */
	public void setUser(User user)
	{
		this.user = user;
	}

	@Override
	public User getCurrentUser()
	{
		// This returns the held user instead of loading one. The inherited getUserId, isAdmin and
		// getOrgId then work without a request.
		return user;
	}

	@Override
	public String getUserName()
	{
		// The name comes from the held user because a scheduled run has no request to ask.
		return user == null ? null : user.getLoginName();
	}

	public String getOwnerName()
	{
		return ownerName;
	}

	/** The report that runs: its name. */
	public String getReportType()
	{
		return getTitle();
	}

	/** The format the stored options ask for; online where they name none. */
	public ReportFormat getFormat()
	{
		// The stored options are parsed again on every call; null options give an empty map.
		String[] format = ReportOptions.parse(options).get(ReportOptionsKey.FORMAT.toString());
		// Only the first stored FORMAT value counts; none or an unknown name gives ONLINE.
		return ReportFormat.parse(format == null || format.length == 0 ? null : format[0]);
	}

	@Override
	public HttpServletRequest getRequest()
	{
		return null;
	}

	@Override
	public Connection getConnection()
	{
		return connection;
	}

	@Override
	public ContextManager getContextManager()
	{
		return contextManager;
	}

	@Override
	public Locale getLocale()
	{
		// Without a user, the JVM's default locale is used.
		return user == null ? Locale.getDefault() : user.getLocale();
	}

	@Override
	public CalendarFactory getCalendarFactory()
	{
		// The zone and locale are captured now, so a later setUser does not change a factory
		// already handed out.
		final TimeZone zone = user == null ? TimeZone.getDefault() : user.getTimeZone();
		final Locale locale = getLocale();
		return () -> Calendar.getInstance(zone, locale);
	}

	@Override
	public NameFormat getNameFormat()
	{
		return contextManager.getNameFormat();
	}

	@Override
	public Formatter getTitleAndIdFormat()
	{
		// The application's format is looked up again for each item formatted.
		return item -> contextManager.getTitleAndIdFormat().format(new TitleAndId(item.label, item.value, item.id));
	}

	@Override
	public AccessRights getAccessControl()
	{
		// This needs a user to be set; unlike the locale and calendar, it has no fallback.
		return contextManager.getPermissionManager().getPermissions(user.getUserId(), user.getRole());
	}
}
