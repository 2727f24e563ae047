/*
 * Caches the report wizard's kinds of report, columns and tables in static maps that every lookup
 * reads. Only getDefaultReportType triggers reading. Until it or load has run, getReportType,
 * getColumn and findTable answer null and getTables answers an empty set. load reads the column
 * rows first, then the type-to-column rows, the types, the table column definitions and the
 * tables, and last links each column to its table by id.
 */
package com.lorlator.appl.report.wizard;

import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * What the report wizard offers: its kinds of report, their columns and the tables reported on,
 * read once from the wizard's definition tables (report_wizard_type, report_wizard_column,
 * report_wizard_type_column, report_wizard_table, report_wizard_table_column).
 */
public final class ReportWizardManager {

	/**
	 * Also serves as the loaded marker: ensureLoaded skips reading once this is non-null.
	 */
	private static Map<String, ReportType> types;
	private static Map<String, ReportColumn> columns;
	private static Map<String, ReportTable> tables;
	private static ReportType defaultType;

	private ReportWizardManager() {
	}

	/** The kind of report a new wizard report starts as. */
	public static ReportType getDefaultReportType(ContextManager contextManager) {
		ensureLoaded(contextManager);
		return defaultType;
	}

	/** The kind of report of the given code; null for an unknown code. */
	public static synchronized ReportType getReportType(String code) {
		return types == null ? null : types.get(code);
	}

	/** The column of the given name; null for an unknown name. */
	public static synchronized ReportColumn getColumn(String name) {
		return columns == null ? null : columns.get(name);
	}

	/** The table of the given name; null for an unknown name. */
	public static synchronized ReportTable findTable(String name) {
		return tables == null ? null : tables.get(name);
	}

	/** Every table the wizard reports on. */
	public static synchronized Set<ReportTable> getTables() {
		// Builds a new set on each call, in the order the tables were read, so callers can change
		// it without touching the cache.
		return tables == null ? new LinkedHashSet<ReportTable>() : new LinkedHashSet<ReportTable>(tables.values());
	}

	private static synchronized void ensureLoaded(ContextManager contextManager) {
		if (types != null) {
			return;
		}
		// The connection is closed when reading ends. A failed read is rethrown unchecked and
		// types stays null, so the next call tries again.
		try (Connection connection = contextManager.getDataSource().getConnection()) {
			load(connection);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/** Reads the wizard's definitions. */
	static synchronized void load(Connection connection) throws SQLException {
		// Results go into local maps and reach the static fields only at the end, so a query that
		// fails leaves the cache as it was.
		Map<String, ReportColumn> loadedColumns = new HashMap<String, ReportColumn>();
		// ReportColumn has no equals of its own, so this map and every other map keyed by columns
		// match by instance; a second load creates new instances that match none of the column
		// keys built from the first.
		Map<ReportColumn, String> columnTables = new HashMap<ReportColumn, String>();
		try (PreparedStatement stmt = connection.prepareStatement(
				"SELECT column_name, group_name, data_type, hidden, attribute_scope, user_filtered, table_id, aggregate_type FROM report_wizard_column"); //$NON-NLS-1$
				ResultSet rs = stmt.executeQuery()) {
			while (rs.next()) {
				String scope = rs.getString(5);
				ReportColumn column = new ReportColumn(rs.getString(1), rs.getString(2), rs.getString(3), rs.getBoolean(4),
						new AttributeSource(scope == null ? null : AttributeScope.valueOf(scope), rs.getBoolean(6)));
				column.aggregateType = rs.getString(8);
				columnTables.put(column, rs.getString(7));
				// Keyed by label; a later row with the same name replaces the earlier one.
				loadedColumns.put(column.getLabel(), column);
			}
		}
		Map<String, Set<ReportColumn>> typeColumns = new HashMap<String, Set<ReportColumn>>();
		try (PreparedStatement stmt = connection.prepareStatement(
				"SELECT type_name, column_name FROM report_wizard_type_column ORDER BY type_name, position"); //$NON-NLS-1$
				ResultSet rs = stmt.executeQuery()) {
			while (rs.next()) {
				ReportColumn column = loadedColumns.get(rs.getString(2));
				if (column != null) {
					// Unknown column names are skipped; the set keeps position order and drops a
					// column listed twice for one type.
					typeColumns.computeIfAbsent(rs.getString(1), k -> new LinkedHashSet<ReportColumn>()).add(column);
				}
			}
		}
		Map<String, ReportType> loadedTypes = new LinkedHashMap<String, ReportType>();
		ReportType loadedDefault = null;
		try (PreparedStatement stmt = connection.prepareStatement(
				"SELECT type_name, is_default, default_criteria, user_scoped FROM report_wizard_type ORDER BY type_name"); //$NON-NLS-1$
				ResultSet rs = stmt.executeQuery()) {
			while (rs.next()) {
				// A type with no column rows gets an empty set.
				Set<ReportColumn> cols = typeColumns.getOrDefault(rs.getString(1), new LinkedHashSet<ReportColumn>());
				ReportType type = new ReportType(rs.getString(1), cols, rs.getBoolean(3));
				type.userScoped = rs.getBoolean(4);
				loadedTypes.put(type.getName(), type);
				// The first type by name is the default unless a later row sets is_default. With A
				// (unset), B (set) and C (unset) the default is B; with B and C both set it is C;
				// an empty table leaves it null.
				if (loadedDefault == null || rs.getBoolean(2)) {
					loadedDefault = type;
				}
			}
		}
		Map<String, Map<String, String>> definitions = new HashMap<String, Map<String, String>>();
		try (PreparedStatement stmt = connection.prepareStatement(
				"SELECT table_id, column_key, definition FROM report_wizard_table_column"); //$NON-NLS-1$
				ResultSet rs = stmt.executeQuery()) {
			while (rs.next()) {
				definitions.computeIfAbsent(rs.getString(1), k -> new LinkedHashMap<String, String>()).put(rs.getString(2), rs.getString(3));
			}
		}
		Map<String, ReportTable> loadedTables = new LinkedHashMap<String, ReportTable>();
		Map<String, ReportTable> tablesById = new HashMap<String, ReportTable>();
		try (PreparedStatement stmt = connection.prepareStatement(
				"SELECT table_id, table_name, alias, selectable, is_primary, distinct_column, attribute_scope, unbindable, label, optional, schema_name, comments FROM report_wizard_table ORDER BY table_id"); //$NON-NLS-1$
				ResultSet rs = stmt.executeQuery()) {
			while (rs.next()) {
				String scope = rs.getString(7);
				ReportTable table = new ReportTable(rs.getString(1), rs.getString(2),
						definitions.getOrDefault(rs.getString(1), new LinkedHashMap<String, String>()), rs.getString(3),
						rs.getBoolean(4), rs.getBoolean(5), rs.getString(6), scope == null ? null : AttributeScope.valueOf(scope),
						rs.getBoolean(8), rs.getString(9));
				table.optional = rs.getBoolean(10);
				table.schema = rs.getString(11);
				table.comments = rs.getString(12);
				loadedTables.put(table.getName(), table);
				tablesById.put(table.getId(), table);
			}
		}
		for (Map.Entry<ReportColumn, String> entry : columnTables.entrySet()) {
			// A column whose table_id matches no table is left with a null table.
			entry.getKey().table = tablesById.get(entry.getValue());
		}
		columns = loadedColumns;
		tables = loadedTables;
		defaultType = loadedDefault;
		// types is set last because ensureLoaded takes it as the sign that everything else is in
		// place.
		types = loadedTypes;
	}
}
