/*
 * Fills two maps from each result-set row: column 1 is the key, column 2 goes into the first map
 * and column 3 into the second, so a repeated key overwrites both earlier values. It also
 * increments RowCounter's static count, but only while a current ViewContext exists.
 */
package com.lorlator.custom.porsche.review.lookup;

import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowProcessor;
import com.lorlator.view.ViewContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

class MapRowProcessor implements RowProcessor {
	final Map firstMap;
	final Map secondMap;
	final RowCounter owner;

	MapRowProcessor(final RowCounter owner, final Map mapFirst, final Map mapSecond) {
		super();
		this.owner = owner;
		this.firstMap = mapFirst;
		this.secondMap = mapSecond;
	}

	@Override
	public void processRow(final ResultSet reviewSet) throws SQLException {
		// The count is read from RowCounter's static state, not through the owner field.
		int rowCount = RowCounter.getCount();
		String key = ResultSetReader.getString(reviewSet, 1);
		
		firstMap.put(key, ResultSetReader.getString(reviewSet, 2));
		secondMap.put(key, ResultSetReader.getString(reviewSet, 3));
		if (ViewContext.getCurrent() != null) {
			RowCounter.setCount(++rowCount);
		}
	}
}
