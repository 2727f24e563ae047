/*
 * Appends each row it is given to the list passed at construction.
 */
package com.lorlator.util.csv;

import java.util.List;

class RowCollector implements RowProcessor {

	final List rows;


	RowCollector(List rows) {
		this.rows = rows;
	}


	@Override
	public void processRow(List<String> row) {
		rows.add(row);
	}

}
