package com.lorlator.loader2;

import java.util.List;

/**
 * The loaded result of a statistics report: its title and counts, the table of values, the
 * groups and cross-table cubes, and the labels and footer lines the formatters print with them.
 */
public class ReportData {
	/**
	 * Every field is null, or 0 for count, until it is set.
	 */
	private String title;
	private String subtitle;
	private int count;
	private String flag;
	private String[][] values;
	private List<?> groups;
	private String rowsFooter;
	private String summary;
	private String totalLabel;
	private String lastLabel;
	private String[][][] cubes;
	private String[] rowLabels;
	private String[] columnLabels;
	private String[][] cellLabels;
	private int[][] counts;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/** The mode of the report (e.g. monthly), as the formatters test it. */
	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String[][] getValues() {
		return values;
	}

	/**
	 * Arrays are kept by reference, so later changes to them show through the getters.
	 */
	public void setValues(String[][] values) {
		this.values = values;
	}

	/** Group labels A and B, then the total and checked counts a group pair. */
	public List<?> getGroups() {
		return groups;
	}

	public void setGroups(List<?> groups) {
		this.groups = groups;
	}

	public String getRowsFooter() {
		return rowsFooter;
	}

	public void setRowsFooter(String rowsFooter) {
		this.rowsFooter = rowsFooter;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTotalLabel() {
		return totalLabel;
	}

	public void setTotalLabel(String totalLabel) {
		this.totalLabel = totalLabel;
	}

	public String getLastLabel() {
		return lastLabel;
	}

	public void setLastLabel(String lastLabel) {
		this.lastLabel = lastLabel;
	}

	public String[][][] getCubes() {
		return cubes;
	}

	public void setCubes(String[][][] cubes) {
		this.cubes = cubes;
	}

	public String[] getRowLabels() {
		return rowLabels;
	}

	public void setRowLabels(String[] rowLabels) {
		this.rowLabels = rowLabels;
	}

	public String[] getColumnLabels() {
		return columnLabels;
	}

	public void setColumnLabels(String[] columnLabels) {
		this.columnLabels = columnLabels;
	}

	public String[][] getCellLabels() {
		return cellLabels;
	}

	public void setCellLabels(String[][] cellLabels) {
		this.cellLabels = cellLabels;
	}

	public int[][] getCounts() {
		return counts;
	}

	public void setCounts(int[][] counts) {
		this.counts = counts;
	}
}
