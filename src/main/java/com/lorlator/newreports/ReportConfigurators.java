package com.lorlator.newreports;

/**
 * The configurators of the reports, by report name: report R603 is set up by
 * com.lorlator.newreports.configurators.ConfiguratorR603.
 */
public class ReportConfigurators
{
	/**
	 * The report name is appended as is, so "R603" loads
	 * com.lorlator.newreports.configurators.ConfiguratorR603; names are case-sensitive.
	 */
	private static final String PREFIX = "com.lorlator.newreports.configurators.Configurator";

	/**
	 * The configurator of the named report; null where none is registered.
	 */
	public ReportConfigurator getConfigurator(String reportName)
	{
		try
		{
			// A new instance is made on every call; nothing is cached between lookups.
			Object configurator = Class.forName(PREFIX + reportName).getDeclaredConstructor().newInstance();
			// A class that exists but is not a ReportConfigurator counts as unregistered.
			return configurator instanceof ReportConfigurator ? (ReportConfigurator) configurator : null;
		}
		catch (ReflectiveOperationException e)
		{
			// A missing class, an inaccessible constructor and a constructor that throws all end
			// here as "not registered".
			return null;
		}
	}
}
