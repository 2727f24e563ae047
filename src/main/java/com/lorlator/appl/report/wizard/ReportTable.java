package com.lorlator.appl.report.wizard;

import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;

import java.util.Map;

/**
 * A table the report wizard can report on: its id and name, the definitions of its columns, the
 * alias it is joined under, and how it may be used in a report.
 */
public class ReportTable {

	private final String id;
	private final String name;
	/**
	 * Maps column key to definition. The map given is kept, not copied, so later changes to it
	 * show here.
	 */
	private final Map<String, String> columns;
	private final String alias;
	private final boolean selectable;
	private final boolean primary;
	private final String distinctColumn;
	private final AttributeScope attributeScope;
	private final boolean unbindable;
	private final String label;
	/** Whether the table may be left out of a report's joins; set as the wizard's definitions are read. */
	boolean optional;
	/** The schema the table is read from, and the comment added to its joins; set as the wizard's definitions are read. */
	String schema;
	String comments;

	public ReportTable(final String id, final String name, final Map<String, String> definitions,
			final String alias, final boolean selectable, final boolean primary, final String distinctColumn,
			final AttributeScope attributeScope, final boolean unbindable, final String label) {
		this.id = id;
		this.name = name;
		this.columns = definitions;
		this.alias = alias;
		this.selectable = selectable;
		this.primary = primary;
		this.distinctColumn = distinctColumn;
		this.attributeScope = attributeScope;
		this.unbindable = unbindable;
		this.label = label;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** The definitions of the table's columns, by column key. */
	public Map<String, String> getColumns() {
		return columns;
	}

	public String getAlias() {
		return alias;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public boolean isPrimary() {
		return primary;
	}

	public String getDistinctColumn() {
		return distinctColumn;
	}

	public AttributeScope getAttributeScope() {
		return attributeScope;
	}

	public boolean isUnbindable() {
		return unbindable;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Whether the given table is one this table joins to directly; a plain table joins to none.
	 */
	protected boolean isTarget(ReportTable table) {
		// A plain table joins to nothing, so getJoinDistance finds only the table itself. An
		// override is how a table declares its direct joins.
		return false;
	}

	/**
	 * The join path from this table to the given one: the table itself, or this table and a
	 * table that joins to it directly; an empty path when neither.
	 */
	JoinDistance getJoinDistance(ReportTable fromTable, ReportType distanceType) {
		// Compared by identity: another instance with the same id is not the same table.
		if (this == fromTable) {
			return JoinDistance.fromTable(this);
		}
		// Tested from fromTable's side, so the pair is found only where fromTable names this table
		// as a target. Only paths of one step are found.
		if (fromTable.isTarget(this)) {
			return JoinDistance.fromTablePair(this, fromTable);
		}
		return JoinDistance.EMPTY;
	}

	public String getSchema() {
		return schema;
	}

	public String getComments() {
		return comments;
	}
}
