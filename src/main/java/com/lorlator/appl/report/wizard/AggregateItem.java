/*
 * Holds, for each column of one wizard report, which summaries are asked for and whether the
 * column is grouped on, and moves those flags to and from report_wizard_aggregate. loadAll builds
 * one item per stored row and takes the column object from ReportWizardManager.getColumn, so the
 * manager's definitions must be read first or every column comes back null. saveAll replaces the
 * report's rows by deleting them and then inserting one row per item.
 */
package com.lorlator.appl.report.wizard;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The summaries a wizard report shows for one of its columns (sum, average, maximum, minimum,
 * count, distinct values) and whether the column is grouped on. Kept in report_wizard_aggregate.
 */
public class AggregateItem {

	/**
	 * Kept only with the item; saveAll writes its own reportId argument, not this field.
	 */
	private final String reportId;
	private final ReportColumn column;
	private boolean sum;
	private boolean average;
	private boolean max;
	private boolean min;
	private boolean count;
	private boolean distinct;
	private boolean grouping;

	public AggregateItem(String reportId, ReportColumn column) {
		this.reportId = reportId;
		this.column = column;
	}

	public ReportColumn getColumn() {
		return column;
	}

	public boolean isSum() {
		return sum;
	}

	public boolean isAverage() {
		return average;
	}

	public boolean isMax() {
		return max;
	}

	public boolean isMin() {
		return min;
	}

	public boolean isCount() {
		return count;
	}

	public boolean isDistinct() {
		return distinct;
	}

	public boolean isGrouping() {
		return grouping;
	}

	/** Groups the report on this column. */
	public void enableGrouping() {
		this.grouping = true;
	}

	/** Whether the column holds numbers, so its sums and averages are shown as numbers. */
	public boolean isNumeric() {
		// A missing column or type counts as not numeric, and case is ignored, so "integer" or
		// "Decimal" match and "VARCHAR" does not.
		String type = column == null ? null : column.getType();
		return type != null && (type.equalsIgnoreCase("NUMBER") || type.equalsIgnoreCase("INTEGER") //$NON-NLS-1$ //$NON-NLS-2$
				|| type.equalsIgnoreCase("DECIMAL")); //$NON-NLS-1$
	}

	/** How many summaries are asked for the column. */
	public int getSummaryCount() {
		int n = 0;
		// Grouping is not a summary and is not counted: with sum and count set and grouping on,
		// the result is 2.
		for (boolean b : new boolean[] { sum, average, max, min, count, distinct }) {
			if (b) {
				n++;
			}
		}
		return n;
	}

	public static Map<ReportColumn, AggregateItem> loadAll(Connection connection, String reportId) {
		Map<ReportColumn, AggregateItem> items = new HashMap<ReportColumn, AggregateItem>();
		try (PreparedStatement stmt = connection.prepareStatement(
				"SELECT column_name, is_sum, is_average, is_max, is_min, is_count, is_distinct, is_grouping FROM report_wizard_aggregate WHERE report_id = ?")) { //$NON-NLS-1$
			stmt.setString(1, reportId);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					// ReportColumn has no equals of its own, so the map is keyed by the very
					// instance the manager holds; rows whose name the manager does not know share
					// the null key, and only the last such row read is kept.
					AggregateItem item = new AggregateItem(reportId, ReportWizardManager.getColumn(rs.getString(1)));
					// getBoolean reads SQL NULL as false, so a flag missing from the row leaves
					// that summary off.
					item.sum = rs.getBoolean(2);
					item.average = rs.getBoolean(3);
					item.max = rs.getBoolean(4);
					item.min = rs.getBoolean(5);
					item.count = rs.getBoolean(6);
					item.distinct = rs.getBoolean(7);
					item.grouping = rs.getBoolean(8);
					items.put(item.column, item);
				}
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return items;
	}

	public static void saveAll(Connection connection, String reportId, Collection<AggregateItem> items) throws SQLException {
		// The old rows are removed before any insert; if an insert then fails, the report keeps
		// only the rows written so far unless the caller's connection rolls back.
		deleteAll(connection, reportId);
		try (PreparedStatement stmt = connection.prepareStatement(
				"INSERT INTO report_wizard_aggregate (report_id, column_name, is_sum, is_average, is_max, is_min, is_count, is_distinct, is_grouping) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)")) { //$NON-NLS-1$
			for (AggregateItem item : items) {
				stmt.setString(1, reportId);
				// The column is stored by its label, the same name loadAll looks it up by.
				stmt.setString(2, item.column == null ? null : item.column.getLabel());
				stmt.setBoolean(3, item.sum);
				stmt.setBoolean(4, item.average);
				stmt.setBoolean(5, item.max);
				stmt.setBoolean(6, item.min);
				stmt.setBoolean(7, item.count);
				stmt.setBoolean(8, item.distinct);
				stmt.setBoolean(9, item.grouping);
				stmt.executeUpdate();
			}
		}
	}

	public static void deleteAll(Connection connection, String reportId) {
		try (PreparedStatement stmt = connection.prepareStatement("DELETE FROM report_wizard_aggregate WHERE report_id = ?")) { //$NON-NLS-1$
			stmt.setString(1, reportId);
			stmt.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
