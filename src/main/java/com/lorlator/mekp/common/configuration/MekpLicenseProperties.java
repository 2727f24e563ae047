package com.lorlator.mekp.common.configuration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The licence of a MEKP node as its host issued it: the licence's id and version.
 */
public class MekpLicenseProperties {

	/**
	 * No setter is shown, so a fresh instance stores null for both fields.
	 */
	private String licenseId;
	private String licenseVersion;

	public String getLicenseId() {
		return licenseId;
	}

	public String getLicenseVersion() {
		return licenseVersion;
	}

	/** Keeps the licence as the one of the installation; commits at once when asked to. */
	public void store(Connection connection, boolean commit, String installationId) throws SQLException {
		// One row per installation; storing again replaces the id and version.
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO mekp_license_properties (installation_id, license_id, license_version)"
				+ " VALUES (?, ?, ?) ON DUPLICATE KEY UPDATE license_id = VALUES(license_id), license_version = VALUES(license_version)")) {
			ps.setString(1, installationId);
			ps.setString(2, licenseId);
			ps.setString(3, licenseVersion);
			ps.executeUpdate();
		}
		// Commits only when asked and only outside auto-commit, because commit() throws
		// SQLException in auto-commit mode.
		if (commit && !connection.getAutoCommit()) {
			connection.commit();
		}
	}
}
