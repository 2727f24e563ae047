/*
 * Carries one criterion of a wizard report and stores a report's list of criteria in
 * report_wizard_criteria, one row per criterion, numbered by its place in the list. The values are
 * joined into one column with a newline between them on save and split on it again on load. The
 * column is kept by its label and is looked up again through ReportWizardManager.getColumn.
 */
package com.lorlator.appl.report.wizard;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * A criterion of a wizard report: the column it filters on, the kind of criterion, the values the
 * user chose and the label shown for them. Kept by report in report_wizard_criteria.
 */
public class ReportCriteriaValue {

	private static final String VALUE_SEPARATOR = "\n"; //$NON-NLS-1$

	private final ReportColumn column;
	private final String[] values;
	private final String criteriaType;
	private final String label;

	public ReportCriteriaValue(ReportColumn column, String[] values, String criteriaType, String label) {
		this.column = column;
		// A null array becomes empty, so getValues and getValue never see null.
		this.values = values == null ? new String[0] : values;
		this.criteriaType = criteriaType;
		this.label = label;
	}

	public ReportColumn getColumn() {
		return column;
	}

	public String[] getValues() {
		// Returns a copy, so callers cannot change the criterion's values in place.
		return values.clone();
	}

	public String getCriteriaType() {
		return criteriaType;
	}

	public String getLabel() {
		return label;
	}

	/** The criteria of the report, in the order they were saved. */
	public static List<ReportCriteriaValue> load(Connection connection, String reportId, ContextManager contextManager, String userId) {
		List<ReportCriteriaValue> criteria = new ArrayList<ReportCriteriaValue>();
		try (PreparedStatement stmt = connection.prepareStatement(
				"SELECT column_name, criteria_type, criteria_values, label FROM report_wizard_criteria WHERE report_id = ? ORDER BY position")) { //$NON-NLS-1$
			stmt.setString(1, reportId);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					String stored = rs.getString(3);
					// The -1 limit keeps trailing empty values: "a\n\nb\n" gives four values, the
					// last one empty, while an empty or null column gives none. A value that held
					// a newline when saved comes back as two values.
					String[] values = stored == null || stored.isEmpty() ? new String[0] : stored.split(VALUE_SEPARATOR, -1);
					criteria.add(new ReportCriteriaValue(ReportWizardManager.getColumn(rs.getString(1)), values, rs.getString(2), rs.getString(4)));
				}
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return criteria;
	}

	/** Replaces the stored criteria of the report with the given ones. */
	public static void saveAll(Connection connection, String reportId, List<ReportCriteriaValue> criteria) throws SQLException {
		deleteAll(connection, reportId);
		try (PreparedStatement stmt = connection.prepareStatement(
				"INSERT INTO report_wizard_criteria (report_id, position, column_name, criteria_type, criteria_values, label) VALUES (?, ?, ?, ?, ?, ?)")) { //$NON-NLS-1$
			int position = 0;
			for (ReportCriteriaValue value : criteria) {
				stmt.setString(1, reportId);
				// Positions start at 0 and follow the list order, which the ORDER BY position in
				// load restores.
				stmt.setInt(2, position++);
				stmt.setString(3, value.column == null ? null : value.column.getLabel());
				stmt.setString(4, value.criteriaType);
				// An empty array is stored as an empty string, which load reads back as no values.
				stmt.setString(5, String.join(VALUE_SEPARATOR, value.values));
				stmt.setString(6, value.label);
				stmt.executeUpdate();
			}
		}
	}

	public static void deleteAll(Connection connection, String reportId) {
		try (PreparedStatement stmt = connection.prepareStatement("DELETE FROM report_wizard_criteria WHERE report_id = ?")) { //$NON-NLS-1$
			stmt.setString(1, reportId);
			stmt.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ReportCriteriaValue)) {
			return false;
		}
		ReportCriteriaValue other = (ReportCriteriaValue) obj;
		// The label is left out, so two criteria on the same column, kind and values are equal
		// whatever their labels; hashCode also leaves it out to stay consistent with equals.
		return Objects.equals(column, other.column) && Objects.equals(criteriaType, other.criteriaType)
				&& Arrays.equals(values, other.values);
	}

	@Override
	public int hashCode() {
		return Objects.hash(column, criteriaType) * 31 + Arrays.hashCode(values);
	}

	/** The first value chosen; null where none is. */
	public String getValue() {
		return values.length == 0 ? null : values[0];
	}
}
