package com.lorlator.appl.report.wizard;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A column the report wizard offers: its label, the group it is listed under, its data type, and
 * whether it is hidden from the user.
 */
public class ReportColumn {
	private final String label;
	private final String group;
	private final String type;
	private final boolean hidden;
	private final AttributeSource attributeSource;
	/** The table the column is read from; set as the wizard's definitions are read. */
	ReportTable table;
	/** How the column's values are summed up or kept apart, as the wizard's definitions give it. */
	String aggregateType;

	public ReportColumn(final String label, final String group, final String type, final boolean hidden) {
		this.label = label;
		this.group = group;
		this.type = type;
		this.hidden = hidden;
		// A plain column has no attribute scope and no user filter, so getAttributeSource is never
		// null for columns built here.
		this.attributeSource = new AttributeSource(null, false);
	}

	public ReportColumn(final String label, final String group, final String type, final boolean hidden,
			final AttributeSource attributeSource) {
		this.label = label;
		this.group = group;
		this.type = type;
		this.hidden = hidden;
		this.attributeSource = attributeSource;
	}

	public String getLabel() {
		return label;
	}

	public String getGroup() {
		return group;
	}

	public String getType() {
		return type;
	}

	public boolean isHidden() {
		return hidden;
	}

	/** The key of the group the column is listed under: columns of one group share it. */
	public int getGroupKey() {
		// Equal group names give equal keys, and a null group gives 0. Different groups can still
		// share a key, so a shared key alone does not show two columns share a group.
		return Objects.hashCode(group);
	}

	public ReportTable getTable() {
		return table;
	}

	/** Where the column takes dynamic attributes from. */
	public AttributeSource getAttributeSource() {
		return attributeSource;
	}

	/** The columns the report shows, in their order. */
	public static List<ReportColumn> loadSelected(Connection connection, String reportId) {
		// Rows without a position hold sort-only columns, so they are left out here.
		return load(connection, reportId, "SELECT column_name FROM report_wizard_report_column WHERE report_id = ? AND position IS NOT NULL ORDER BY position"); //$NON-NLS-1$
	}

	/** The columns the report is sorted by, in their order. */
	public static List<ReportColumn> loadSorted(Connection connection, String reportId) {
		// Rows without a sort position hold columns that are shown but not sorted by.
		return load(connection, reportId, "SELECT column_name FROM report_wizard_report_column WHERE report_id = ? AND sort_position IS NOT NULL ORDER BY sort_position"); //$NON-NLS-1$
	}

	private static List<ReportColumn> load(Connection connection, String reportId, String sql) {
		List<ReportColumn> columns = new ArrayList<ReportColumn>();
		try (PreparedStatement stmt = connection.prepareStatement(sql)) {
			stmt.setString(1, reportId);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					ReportColumn column = ReportWizardManager.getColumn(rs.getString(1));
					// Names that no longer resolve to a column are dropped, so the list can be
					// shorter than the stored rows.
					if (column != null) {
						columns.add(column);
					}
				}
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return columns;
	}

	/** Replaces the stored columns of the report: those shown and those sorted by, each in its order. */
	public static void saveAll(Connection connection, String reportId, List<ReportColumn> selected, List<ReportColumn> sorted) throws SQLException {
		deleteAll(connection, reportId);
		// Shown columns come first, then sort columns not already shown, so each column gets one
		// row carrying both positions. For example, shown [A, B] and sorted [C, A] give rows A(0,
		// 1), B(1, null) and C(null, 0).
		List<ReportColumn> all = new ArrayList<ReportColumn>(selected);
		for (ReportColumn column : sorted) {
			// ReportColumn does not override equals, so only the same instance counts as already
			// listed.
			if (!all.contains(column)) {
				all.add(column);
			}
		}
		try (PreparedStatement stmt = connection.prepareStatement(
				"INSERT INTO report_wizard_report_column (report_id, column_name, position, sort_position) VALUES (?, ?, ?, ?)")) { //$NON-NLS-1$
			for (ReportColumn column : all) {
				int position = selected.indexOf(column);
				int sortPosition = sorted.indexOf(column);
				stmt.setString(1, reportId);
				// Stored by label; loading resolves the label back through
				// ReportWizardManager.getColumn.
				stmt.setString(2, column.getLabel());
				// An indexOf of -1 is stored as SQL NULL, which the load queries filter out.
				stmt.setObject(3, position < 0 ? null : Integer.valueOf(position), Types.INTEGER);
				stmt.setObject(4, sortPosition < 0 ? null : Integer.valueOf(sortPosition), Types.INTEGER);
				stmt.executeUpdate();
			}
		}
	}

	/**
	 * Removes every column row of the report, both shown and sorted.
	 */
	public static void deleteAll(Connection connection, String reportId) {
		try (PreparedStatement stmt = connection.prepareStatement("DELETE FROM report_wizard_report_column WHERE report_id = ?")) { //$NON-NLS-1$
			stmt.setString(1, reportId);
			stmt.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
