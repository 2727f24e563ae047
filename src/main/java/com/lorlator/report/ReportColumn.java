package com.lorlator.report;

import com.lorlator.html.CellWriter;
import com.lorlator.util.Pair;

import java.util.ResourceBundle;

/**
 * A column a statistics table shows beside its own: its header, and the cell it writes for a
 * row (a record and its counters).
 */
public interface ReportColumn extends CellWriter<Pair> {

	/**
	 * The header is read from the bundle passed in, so it follows that bundle's locale.
	 */
	String getHeader(ResourceBundle bundle);
}
