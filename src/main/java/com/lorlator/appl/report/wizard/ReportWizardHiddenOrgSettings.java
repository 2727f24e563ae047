package com.lorlator.appl.report.wizard;

import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.config.context.ContextSettings.UserSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.objects.ObjectType;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The organizations a wizard report keeps out of its rows (report_wizard_hidden_org), and the
 * condition on the organization column that the report's owner may see.
 */
public class ReportWizardHiddenOrgSettings implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String reportId;

	public ReportWizardHiddenOrgSettings(String reportId) {
		this.reportId = reportId;
	}

	public String getObjectId() {
		return reportId;
	}

	public ObjectType getObjectType() {
		return ObjectType.REPORT_WIZARD;
	}

	/** The organizations hidden from the report. */
	public Set<String> loadHiddenOrgs(Connection connection) {
		// Keeps the rows' order and drops repeated org ids.
		Set<String> orgs = new LinkedHashSet<String>();
		try (PreparedStatement stmt = connection.prepareStatement("SELECT org_id FROM report_wizard_hidden_org WHERE report_id = ?")) { //$NON-NLS-1$
			stmt.setString(1, reportId);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					orgs.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			// Wrapped unchecked, so callers of buildQuery get no checked SQLException.
			throw new RuntimeException(e);
		}
		return orgs;
	}

	/**
	 * The condition the report's rows meet: organizations the owner's pool makes visible, less
	 * those hidden from the report.
	 */
	public String buildQuery(ContextManager contextManager, Connection connection, PermittedObjectPool objectPool,
			UserSession userSession, UserSettings userSettings) {
		// Organizations the owner's pool makes visible. The result is a bare condition, with no
		// WHERE keyword.
		StringBuilder query = new StringBuilder("org_id IN (").append(objectPool.toSqlList(ObjectType.ORGANIZATION)).append(')'); //$NON-NLS-1$
		Set<String> hidden = loadHiddenOrgs(connection);
		// No NOT IN clause is added when nothing is hidden, since an empty "NOT IN ()" list is not
		// valid SQL.
		if (!hidden.isEmpty()) {
			query.append(" AND org_id NOT IN ("); //$NON-NLS-1$
			String separator = ""; //$NON-NLS-1$
			for (String org : hidden) {
				// Single quotes are doubled so each id stays one literal. Example: ids a and O'x
				// give " AND org_id NOT IN ('a','O''x')".
				query.append(separator).append('\'').append(org.replace("'", "''")).append('\''); //$NON-NLS-1$ //$NON-NLS-2$
				separator = ","; //$NON-NLS-1$
			}
			query.append(')');
		}
		return query.toString();
	}
}
