/*
 * Reads, replaces and deletes job profile bundles through plain JDBC on the connection given at
 * construction. findByObjects fetches the rows of many codes in one query. save and delete address
 * a single row by code and language, so both rely on the bundle's name and description carrying
 * those two values.
 */
package com.lorlator.dao.binding;

import com.lorlator.dao.content.JobProfileContent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The language bundles of job profiles (table job_profile_bundles): per profile code and language its
 * title and description. A bundle's name is the profile code, its key and description the language.
 */
public class JobProfileBindingDao implements ObjectBundleDao<JobProfileContent> {

	private final Connection connection;

	public JobProfileBindingDao(Connection connection) {
		this.connection = connection;
	}

	@Override
	public List<JobProfileContent> findByObjects(Collection<String> profileCodes) {
		// Returning an empty list at once avoids building an IN clause with no marks, which SQL
		// does not accept.
		if (profileCodes.isEmpty()) {
			return Collections.emptyList();
		}
		List<JobProfileContent> bundles = new ArrayList<>();
		// There is one placeholder per code, e.g. three codes give "?, ?, ?". The loop below binds
		// the codes to indexes 1, 2 and 3 in the collection's iteration order.
		String marks = String.join(", ", Collections.nCopies(profileCodes.size(), "?"));
		try (PreparedStatement ps = connection.prepareStatement("SELECT profile_code, language_id, title, description FROM job_profile_bundles"
				+ " WHERE profile_code IN (" + marks + ") ORDER BY profile_code, language_id")) {
			int index = 1;
			for (String code : profileCodes) {
				ps.setString(index++, code);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Column 2, the language, is passed twice, so the bundle's key and description
					// both hold it.
					bundles.add(new JobProfileContent(rs.getString(1), rs.getString(2), rs.getString(2), false).setTitle(rs.getString(3))
							.setBody(rs.getString(4)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The language bundles of the job profiles can't be read", e);
		}
		return bundles;
	}

	@Override
	public void save(JobProfileContent bundle, boolean parent) {
		// REPLACE removes a row that clashes on a primary or unique key before inserting. Saving a
		// code and language that already exist therefore overwrites that row instead of failing.
		try (PreparedStatement ps = connection.prepareStatement("REPLACE INTO job_profile_bundles (profile_code, language_id, title, description)"
				+ " VALUES (?, ?, ?, ?)")) {
			ps.setString(1, bundle.getName());
			ps.setString(2, bundle.getDescription());
			ps.setString(3, bundle.getTitle());
			ps.setString(4, bundle.getBody());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException("The language bundle of job profile " + bundle.getName() + " can't be saved", e);
		}
	}

	@Override
	public void delete(JobProfileContent bundle) {
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM job_profile_bundles WHERE profile_code = ? AND language_id = ?")) {
			ps.setString(1, bundle.getName());
			ps.setString(2, bundle.getDescription());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException("The language bundle of job profile " + bundle.getName() + " can't be deleted", e);
		}
	}
}
