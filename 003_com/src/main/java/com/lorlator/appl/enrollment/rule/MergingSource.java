/*
 * Evaluation target that carries only a name and a table of target entries keyed by row and
 * column. Every other EvalTarget accessor throws AssertionError. mergeCells folds one such table
 * into another in place.
 */
package com.lorlator.appl.enrollment.rule;

import com.google.common.collect.Table;
import com.google.common.collect.Table.Cell;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.core.dbtasks.TargetEntry;
import com.lorlator.dao.enrollment2.Department;

import java.util.List;

public class MergingSource implements EvalTarget {

	private String sourceName;
	private Table<String, String, List<TargetEntry>> cells;

	public MergingSource(String name) {
		sourceName = name;
	}

	@Override
	public String getCode() {
		return this.sourceName;
	}

	/**
	 * The table is kept by reference, and getTable returns null until this is called.
	 */
	public void setCells(Table<String, String, List<TargetEntry>> entries) {
		this.cells = entries;
	}

	Table<String, String, List<TargetEntry>> mergeCells(
			Table<String, String, List<TargetEntry>> target,
			Table<String, String, List<TargetEntry>> extra) {

		// A missing cell takes the extra list object itself, so later merges into that cell also
		// change the extra table's list; an existing list is appended to and must be mutable.
		for (Cell<String, String, List<TargetEntry>> ent : extra.cellSet()) {
			List<TargetEntry> cell = target.get(ent.getRowKey(),
					ent.getColumnKey());
			if (cell == null) {
				target.put(ent.getRowKey(), ent.getColumnKey(), ent.getValue());
				continue;
			}
			
			if (!(ent.getValue().isEmpty()))
			  cell.addAll(ent.getValue());
		}
		return target;
	}

	@Override
	public Table<String, String, List<TargetEntry>> getTable() {
		return this.cells;
	}

	@Override
	public String getTitle() {
		throw new AssertionError();
	}

	@Override
	public String getCategory() {
		throw new AssertionError();
	}

	@Override
	public Department getType() {
		throw new AssertionError();
	}

	@Override
	public TranscriptEntry3 getRecord() {
		throw new AssertionError();
	}

}
