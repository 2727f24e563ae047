/*
 * Keeps permission templates, each with an id, name, code, active flag and a nullable criteria
 * hash, on the connection given at construction. Deleting only sets the deleted flag: findAll then
 * hides the template, findDeletedIds lists it, and purgeDeleted removes every flagged row at once.
 * Each SQLException is rethrown wrapped in an IllegalStateException.
 */
package com.lorlator.dao.access.template;

import com.lorlator.appl.permission.template.PermissionTemplate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads and writes the permission templates (table permission_templates). A template deleted is
 * first marked, and purged once what refers to it is gone.
 */
public class TemplateDao {

	private final Connection connection;

	public TemplateDao(Connection connection) {
		this.connection = connection;
	}

	/** The templates not deleted. */
	public List<PermissionTemplate> findAll() {
		List<PermissionTemplate> templates = new ArrayList<>();
		// Templates come back ordered by id, so the list order stays the same between calls.
		try (PreparedStatement ps = connection.prepareStatement("SELECT template_id, name, code, active, criteria_hash "
				+ "FROM permission_templates WHERE deleted = FALSE ORDER BY template_id"); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				// getObject keeps a SQL NULL hash as null, where getInt would give 0.
				templates.add(new PermissionTemplate(rs.getString(1), rs.getString(2), rs.getString(3), rs.getBoolean(4),
						(Integer) rs.getObject(5)));
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return templates;
	}

	public void insertAll(List<PermissionTemplate> templates) {
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO permission_templates (template_id, name, code, active, "
				+ "criteria_hash) VALUES (?, ?, ?, ?, ?)")) {
			// The templates are sent as one batch, each bound in the column order of the insert.
			for (PermissionTemplate template : templates) {
				ps.setString(1, template.getId());
				ps.setString(2, template.getName());
				ps.setString(3, template.getCode());
				ps.setBoolean(4, template.isActive());
				ps.setObject(5, template.getCriteriaHash());
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stores the criteria hash of each of the templates. */
	public void updateCriteriaHashes(List<PermissionTemplate> templates) {
		try (PreparedStatement ps = connection.prepareStatement("UPDATE permission_templates SET criteria_hash = ? WHERE template_id = ?")) {
			// Each row is matched by its template id alone; only the hash column changes, whether
			// or not the template is marked deleted.
			for (PermissionTemplate template : templates) {
				ps.setObject(1, template.getCriteriaHash());
				ps.setString(2, template.getId());
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Marks the templates deleted. */
	public void delete(List<String> ids) {
		// An empty list would give "IN ()", which is not valid SQL, so nothing is run.
		if (ids.isEmpty()) {
			return;
		}
		// The rows stay in the table; only findAll stops returning them.
		try (PreparedStatement ps = connection.prepareStatement("UPDATE permission_templates SET deleted = TRUE WHERE template_id IN ("
				+ String.join(", ", Collections.nCopies(ids.size(), "?")) + ")")) {
			for (int i = 0; i < ids.size(); i++) {
				ps.setString(i + 1, ids.get(i));
			}
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The ids of the templates marked deleted. */
	public List<String> findDeletedIds() {
		List<String> ids = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT template_id FROM permission_templates WHERE deleted = TRUE");
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				ids.add(rs.getString(1));
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return ids;
	}

	/** Removes the templates marked deleted. */
	public void purgeDeleted() {
		// Removes every flagged row in one statement, including any marked after findDeletedIds
		// was last read.
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM permission_templates WHERE deleted = TRUE")) {
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
