/*
 * Turns a workbook into column headers, a two-level category tree, order records and attribute
 * values. The lookup maps passed in translate cell text into category values.
 */
package com.lorlator.appl.spreadsheet;

import com.lorlator.tree.ItemGroup;
import com.lorlator.appl.option.ColumnHeader;
import com.lorlator.appl.reminder.AttributeValue;
import com.lorlator.appl.reminder.Category;
import com.lorlator.appl.reminder.OrderRecord;

import java.util.List;
import java.util.Map;

public interface WorkbookReader {

	public List<ColumnHeader> readSheetHeaders();

	public List<ItemGroup<Category>> readGroups();

	public List<OrderRecord> readOrders(Map<String, String> orderTypeLookup);

	public List<AttributeValue> readAttributes(Map<String, String> categoryLookup, List<String> orderHeaders);
}
