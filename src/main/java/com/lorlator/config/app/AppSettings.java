package com.lorlator.config.app;

import com.lorlator.config.context.ContextSettings;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The application's settings: those of the site (see {@link ContextSettings}) and those of this
 * application server: its name, whether it runs in a cluster, and how it keeps statistics. They are
 * read once from system properties ({@code -Dlorlator.clustered=true} and the like); unset ones take
 * their defaults.
 */
public final class AppSettings extends ContextSettings {

	/**
	 * Built once when the class loads, so system properties set later are not seen.
	 */
	private static final AppSettings INSTANCE = new AppSettings();

	private final String serverName;
	private final boolean clustered;
	private final boolean metricsEnabled;
	private final boolean sharedStatsEnabled;
	private final int statsExpiryMinutes;

	private AppSettings() {
		super(systemValues());
		// localHostName() runs even when the property is set, because the default is computed
		// before the lookup.
		serverName = System.getProperty("lorlator.serverName", localHostName());
		// True only for the text "true", in any case; unset means not clustered.
		clustered = Boolean.getBoolean("lorlator.clustered");
		metricsEnabled = Boolean.parseBoolean(System.getProperty("lorlator.metrics.enabled", "true"));
		// Shared statistics need a cluster: without one this is false whatever the property says.
		sharedStatsEnabled = clustered && Boolean.parseBoolean(System.getProperty("lorlator.stats.shared", "true"));
		// An unset or non-numeric value gives 10.
		statsExpiryMinutes = Integer.getInteger("lorlator.stats.expiryMinutes", 10);
	}

	private static String localHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}

	public static AppSettings getInstance() {
		return INSTANCE;
	}

	/** The name this server goes by among the servers of a cluster. */
	public String getServerName() {
		return serverName;
	}

	@Override
	public boolean isClustered() {
		return clustered;
	}

	/** Whether execution times are measured and kept. */
	public boolean isMetricsEnabled() {
		return metricsEnabled;
	}

	/** Whether the servers of a cluster share their statistics (only when clustered). */
	public boolean isSharedStatsEnabled() {
		return sharedStatsEnabled;
	}

	/** After how many minutes a server's shared statistics count as stale. */
	public int getStatsExpiryMinutes() {
		return statsExpiryMinutes;
	}
}
