/*
 * A table column with a blank header that numbers RatioTally rows from a counter shared with its
 * creator.
 */
package com.lorlator.view.report;

import com.lorlator.dao.enrollment2.RatioTally;
import com.lorlator.view.component.table.TableColumn;

import org.apache.commons.lang3.mutable.MutableInt;

class RowNumberColumn extends TableColumn<RatioTally> {
	
	final MutableInt rowCounter;
	final TallyReport parent;

	RowNumberColumn(TallyReport instance, MutableInt rowCounter) {
		this.parent = instance;
		this.rowCounter = rowCounter;
	}

	@Override
	protected String getHeader() {
		return "";
	}

	@Override
	protected String getCellValue(RatioTally p) {
		// The counter is incremented before it is read, so a counter starting at 0 labels the
		// first row 1. Rendering the same row twice skips a number.
		rowCounter.increment();
		return rowCounter.toString();
	}
}
