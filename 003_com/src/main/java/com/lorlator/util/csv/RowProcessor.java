/*
 * Callback that readRows invokes once per parsed row, in input order.
 */
package com.lorlator.util.csv;

import java.util.List;

public interface RowProcessor {

	public void processRow(List<String> row);

}
