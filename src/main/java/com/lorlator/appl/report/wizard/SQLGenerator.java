package com.lorlator.appl.report.wizard;

import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.newreports.ReportContext;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Writes the query of a wizard report from what the user chose: the columns shown (with their
 * summaries), the tables they come from joined to the first, the criteria, grouping and sorting.
 */
public class SQLGenerator {

	/** The tables the report's columns and criteria come from, the primary table first. */
	public Set<ReportTable> getTables(ReportWizardDAO report) throws ReportWizardException {
		// Shown columns, sort columns and criteria columns all bring in their tables.
		List<ReportColumn> used = new ArrayList<ReportColumn>(report.getSelectedColumns());
		used.addAll(report.getSortColumns());
		for (ReportCriteriaValue criteria : report.getCriteria()) {
			used.add(criteria.getColumn());
		}
		Set<ReportTable> tables = new LinkedHashSet<ReportTable>();
		for (ReportColumn column : used) {
			// A single column without a table fails the whole report.
			if (column == null || column.getTable() == null) {
				throw new ReportWizardException(ReportWizardError.NO_COLUMN_SELECTED);
			}
			// Primary tables go in first, so the table the others join to is a primary one where
			// any is used. Example: columns from B, A (primary), B give [A, B].
			if (column.getTable().isPrimary()) {
				tables.add(column.getTable());
			}
		}
		for (ReportColumn column : used) {
			// The LinkedHashSet drops repeats, leaving the rest in the order of use.
			tables.add(column.getTable());
		}
		return tables;
	}

	/** The report's query for the database of the given type. */
	public String generate(DatabaseType databaseType, ReportWizardDAO report, ReportContext context) throws ReportWizardException {
		Set<ReportTable> tables = getTables(report);
		if (tables.isEmpty()) {
			throw new ReportWizardException(ReportWizardError.NO_COLUMN_SELECTED);
		}
		List<Pair<ReportTable, ReportJoiningDao>> joins = new ArrayList<Pair<ReportTable, ReportJoiningDao>>();
		ReportTable first = null;
		for (ReportTable table : tables) {
			// The first table gets no join; every later table is joined to the first.
			joins.add(Pair.of(table, first == null ? null : new ReportJoiningDao(first, table)));
			if (first == null) {
				first = table;
			}
		}

		StringBuilder sql = new StringBuilder("SELECT "); //$NON-NLS-1$
		List<String> groupBy = new ArrayList<String>();
		boolean summarized = false;
		String separator = ""; //$NON-NLS-1$
		for (ReportColumnInstance instance : report.getColumnInstances()) {
			String expression = expression(instance.getColumn());
			sql.append(separator);
			if (instance.getFunction() == null) {
				sql.append(expression);
				// Only plain columns go to GROUP BY; summarized ones are aggregated.
				groupBy.add(expression);
			} else {
				sql.append(instance.getFunction()).append('(').append(expression).append(')');
				summarized = true;
			}
			separator = ", "; //$NON-NLS-1$
		}
		sql.append(" FROM").append(ReportJoiningDao.buildJoinClause(report, joins, databaseType, context)); //$NON-NLS-1$

		List<String> conditions = new ArrayList<String>();
		for (ReportCriteriaValue criteria : report.getCriteria()) {
			String[] values = criteria.getValues();
			// A criterion without values adds no condition. getParameters adds none of its values
			// either, so placeholders and parameters stay aligned.
			if (values.length == 0) {
				continue;
			}
			StringBuilder condition = new StringBuilder(expression(criteria.getColumn())).append(" IN ("); //$NON-NLS-1$
			for (int i = 0; i < values.length; i++) {
				// One placeholder per value: three values give "IN (?,?,?)".
				condition.append(i > 0 ? ",?" : "?"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			conditions.add(condition.append(')').toString());
		}
		if (!Validate.isBlank(report.getFooter())) {
			conditions.add(report.getFooter());
		}
		if (!Validate.isBlank(report.getFilterExpression())) {
			// Parentheses keep an OR inside the filter from binding across the surrounding ANDs.
			conditions.add('(' + report.getFilterExpression() + ')');
		}
		if (!conditions.isEmpty()) {
			sql.append(" WHERE ").append(String.join(" AND ", conditions)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// GROUP BY only when plain and summarized columns are mixed.
		if (summarized && !groupBy.isEmpty()) {
			sql.append(" GROUP BY ").append(String.join(", ", groupBy)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (report.isSorted() && !report.getSortColumns().isEmpty()) {
			List<String> order = new ArrayList<String>();
			for (ReportColumnInstance instance : report.getSortColumnInstances()) {
				// Summarized columns are left out of ORDER BY, and one direction applies to every
				// sort column.
				if (instance.getFunction() == null) {
					order.add(expression(instance.getColumn()) + ("DESC".equalsIgnoreCase(report.getSortOrder()) ? " DESC" : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
			if (!order.isEmpty()) {
				sql.append(" ORDER BY ").append(String.join(", ", order)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return sql.toString();
	}

	/** The column as its table defines it; the table's alias and the column's name where it gives no definition. */
	private static String expression(ReportColumn column) {
		ReportTable table = column.getTable();
		String definition = table.getColumns().get(column.getLabel());
		if (!Validate.isBlank(definition)) {
			return definition;
		}
		// Example: alias "t" and label "name" give "t.name"; with no alias the table's name is
		// used.
		return (Validate.isBlank(table.getAlias()) ? table.getName() : table.getAlias()) + '.' + column.getLabel();
	}

	/** The values of the report's criteria, in the order of the query's parameters. */
	public List<String> getParameters(ReportWizardDAO report) {
		List<String> parameters = new ArrayList<String>();
		for (ReportCriteriaValue criteria : report.getCriteria()) {
			// Walks the criteria in the same order as generate, so the values match its IN
			// placeholders one for one.
			parameters.addAll(Arrays.asList(criteria.getValues()));
		}
		return parameters;
	}
}
