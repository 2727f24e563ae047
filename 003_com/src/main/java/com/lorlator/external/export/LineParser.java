/*
 * Adapts CellFactory.create to the Mapper interface, so each string of a row can be turned into a
 * CellValue when the row is written.
 */
package com.lorlator.external.export;

import com.lorlator.util.Mapper;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

final class LineParser implements Mapper<String, CellValue> {
	@Override
	public final CellValue apply(final String s) {
		return CellFactory.create(s);
	}
}
