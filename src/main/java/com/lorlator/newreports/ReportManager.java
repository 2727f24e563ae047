package com.lorlator.newreports;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Takes the report runs users ask for: each names the user it runs for, the report and its options.
 * A run of a report that has no configurator, or whose options are switched off, is refused.
 */
public class ReportManager
{
	/** A run asked for: the user, the report and its options. */
	public static final class ReportRun
	{
		public final String userId;
		public final String reportName;
		public final ReportOptions options;

		ReportRun(String userId, String reportName, ReportOptions options)
		{
			this.userId = userId;
			this.reportName = reportName;
			this.options = options;
		}
	}

	private final ReportConfigurators configurators;
	/**
	 * Runs may be asked for from several request threads at once, so adds are synchronized.
	 */
	private final List<ReportRun> runs = Collections.synchronizedList(new ArrayList<ReportRun>());

	public ReportManager(ReportConfigurators configurators)
	{
		this.configurators = configurators;
	}

	/** Asks for a run of the named report for the user with the given options. */
	public void run(String userId, String reportName, ReportOptions options)
	{
		// This builds a configurator just to check that one exists. An unknown name fails here,
		// before anything is queued.
		if (configurators.getConfigurator(reportName) == null)
			throw new IllegalArgumentException("No report " + reportName);
		// Null options are accepted; only options present and switched off are refused.
		if (options != null && !options.isEnabled())
			throw new IllegalArgumentException("The options of report " + reportName + " are switched off");
		runs.add(new ReportRun(userId, reportName, options));
	}
}
