package com.lorlator.mekp.common.configuration;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Where the licence of an installation stands, one a context: the installation's id, the licence
 * properties its host last sent, and when they were last updated.
 */
public class LicenseState {

	/**
	 * One state per context, never removed.
	 */
	private static final Map<ContextManager, LicenseState> states = new ConcurrentHashMap<>();

	private final String installationId;
	private MekpLicenseProperties licenseProperties = new MekpLicenseProperties();
	/**
	 * Starts at time 0 (the epoch) until properties are first set.
	 */
	private Date lastUpdated = new Date(0L);

	LicenseState(String installationId) {
		this.installationId = installationId;
	}

	/** The licence state of the context's installation, its id read from the context's properties. */
	public static LicenseState of(ContextManager context) {
		// The id is read once, at the first use for each context; later changes to the property do
		// not reach it.
		return states.computeIfAbsent(context, c -> new LicenseState(c.getProperty("installationId", "")));
	}

	public String getInstallationId() {
		return installationId;
	}

	public MekpLicenseProperties getLicenseProperties() {
		return licenseProperties;
	}

	/** Takes the properties the host sent, now. */
	public void setLicenseProperties(MekpLicenseProperties licenseProperties) {
		// The two fields are set one after the other without locking.
		this.licenseProperties = licenseProperties;
		this.lastUpdated = new Date();
	}

	public Date getLastUpdated() {
		return lastUpdated;
	}

	/** Keeps when the installation's licence was last updated. */
	public void persist(Connection connection) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO mekp_license_state (installation_id, last_updated) VALUES (?, ?)"
				+ " ON DUPLICATE KEY UPDATE last_updated = VALUES(last_updated)")) {
			ps.setString(1, installationId);
			// Only the time is kept here; MekpLicenseProperties.store keeps the id and version.
			ps.setTimestamp(2, new Timestamp(lastUpdated.getTime()));
			ps.executeUpdate();
		}
	}
}
