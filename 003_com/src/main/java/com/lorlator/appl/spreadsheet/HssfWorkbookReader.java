/*
 * Reads an HSSF (.xls) workbook into column headers, a category tree, order records and attribute
 * values. The second sheet supplies the headers, and the first sheet supplies the data rows that
 * the other three methods walk. All four methods share the static row filter. While it is null,
 * each method reads every data row; once it holds any array, each stops after its first row or
 * item. readSheetHeaders sets that filter when a current ViewContext exists, so calling it first
 * changes what later reads return in every instance.
 */
package com.lorlator.appl.spreadsheet;

import com.lorlator.tree.ItemGroup;
import com.lorlator.appl.option.ColumnHeader;
import com.lorlator.appl.reminder.AttributeValue;
import com.lorlator.appl.reminder.Category;
import com.lorlator.appl.reminder.OrderRecord;
import com.lorlator.view.ViewContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public final class HssfWorkbookReader implements WorkbookReader {
	/**
	 * Columns 1 to 7 of the header sheet; each gives one ColumnHeader, so seven headers come back
	 * when no filter is set.
	 */
	private final static Integer[] columnIndexes = {1,2,3,4,5,6,7};

	/**
	 * Only whether this is null is ever checked, and its contents are never read. Being static, it
	 * is shared by every instance.
	 */
	private static int[] rowFilter = null;

	private static final int UNIT_ROW = 1;
	private static final int HEADER_ROW = 2;
	private static final int KEY_COLUMN = 9;
	private static final int VALUE_COLUMN = 10;
	private static final int SOURCE_COLUMN = 11;
	private static final int TARGET_COLUMN = 12;
	private static final int NOTE_COLUMN = 13;
	private static final int FIRST_ATTRIBUTE_COLUMN = 14;
	private static final int DATA_START_ROW = HEADER_ROW;

	private final HSSFWorkbook workbook;

	public HssfWorkbookReader(HSSFWorkbook workbook) {
		this.workbook = workbook;
	}

	@Override
	public List<ColumnHeader> readSheetHeaders() {
		int[] rowFilter = getRowFilter();

		List<ColumnHeader> headers= new ArrayList<>();

		// Sheet index 1 is the second sheet; the other reads all use sheet 0.
		Sheet sheet0 = workbook.getSheetAt(1);
		for (Integer columnIndex : columnIndexes) {
			ColumnHeader header = new ColumnHeader();
			// The unit row holds a number, and the int cast drops any fraction, so 12.7 becomes
			// code "12".
			header.setCode(String.valueOf((int)sheet0.getRow(UNIT_ROW).getCell(columnIndex).getNumericCellValue()));
			header.setLabel(sheet0.getRow(HEADER_ROW).getCell(columnIndex).getStringCellValue());
			StringBuilder note = new StringBuilder();
			for (Row row : sheet0) {
				// The description joins the column's text from each row after row 2, each followed
				// by a space; with the filter set, it takes only the sheet's first row.
				if (row.getRowNum() > DATA_START_ROW || rowFilter != null) {
					note.append(row.getCell(columnIndex).getStringCellValue() + " ");
					if( rowFilter != null ) {
						break;
					}
				}
			}
			header.setDescription(note.toString());

			headers.add(header);
			if( rowFilter != null ) {
				break;
			}
		}

		// Setting the shared filter here makes every later read, on any instance, stop after one
		// row.
		if (ViewContext.getCurrent() != null) {
			setRowFilter(new int[2]);
		}

		return headers;
	}

	@Override
	public List<ItemGroup<Category>> readGroups() {
		Map<String, List<String>> groupToItemsMap = new LinkedHashMap<>();
		int[] rowFilter = getRowFilter();

		// Groups come from column 9 and items from column 10. The LinkedHashMap keeps groups in
		// first-seen order, and the contains check drops repeated items, so rows (A,x), (A,y),
		// (B,x), (A,x) give A:[x,y] and B:[x].
		for (Row row : workbook.getSheetAt(0)) {
			if (row.getRowNum() < DATA_START_ROW) {
				if (rowFilter == null) {
					continue;
				}
				// With the filter set, the header rows are not skipped: the first row is reported
				// and then read as data.
				ViewContext.report(MESSAGE);
			}
			String group = row.getCell(KEY_COLUMN).getStringCellValue();
			if (groupToItemsMap.get(group) == null) {
				groupToItemsMap.put(group, new ArrayList<>());
			}
			List<String> items = groupToItemsMap.get(group);
			String item = row.getCell(VALUE_COLUMN).getStringCellValue();
			if (!items.contains(item)) {
				items.add(item);
			}
			if (rowFilter != null) {
				break;
			}
		}

		List<ItemGroup<Category>> groups = new ArrayList<>();
		for (Map.Entry<String, List<String>> groupEntry : groupToItemsMap.entrySet()) {
			Category group = new Category();
			group.setName( groupEntry.getKey());
			List<ItemGroup<Category>> itemGroups = new ArrayList<>();
			for (String item : groupEntry.getValue()) {
				Category c = new Category();
				c.setName( item);
				// Items are leaves, each built with an empty child list.
				itemGroups.add(new ItemGroup<>(c, Collections.emptyList()));
				if( rowFilter != null ) {
					break;
				}
			}
			groups.add(new ItemGroup<>(group, itemGroups));
			if( rowFilter != null ) {
				break;
			}
		}

		return groups;
	}

	@Override
	public List<OrderRecord> readOrders(Map<String, String> categoryLookup) {
		int[] rowFilter = getRowFilter();
		List<OrderRecord> orders = new ArrayList<>();
		Sheet sheet0 = workbook.getSheetAt(0);
		for (Row row : sheet0) {
			if (row.getRowNum() >= DATA_START_ROW || rowFilter != null) {
				OrderRecord or = new OrderRecord();

				// The category is whatever the lookup maps column 10's text to; text missing from
				// the map gives null.
				or.setCategory( categoryLookup.get( row.getCell(VALUE_COLUMN).getStringCellValue()));
				or.setSource( row.getCell(SOURCE_COLUMN).getStringCellValue());
				or.setTarget( row.getCell(TARGET_COLUMN).getStringCellValue());
				or.setNote( row.getCell(NOTE_COLUMN).getStringCellValue());

				orders.add(or);
				if( rowFilter != null ) {
					break;
				}
			}
		}
		return orders;
	}

	@Override
	public List<AttributeValue> readAttributes(Map<String, String> categoryLookup, List<String> attributeNames) {

		List<AttributeValue> attributes = new ArrayList<>();
		int[] rowFilter = getRowFilter();

		Sheet sheet0 = workbook.getSheetAt(0);
		for (Row row : sheet0) {
			if (row.getRowNum() >= DATA_START_ROW || rowFilter != null) {
				// Attribute i is read from column 14+i, so the names [size, color] read columns 14
				// and 15.
				for (int i = 0; i < attributeNames.size(); i++) {
					Cell cell = row.getCell(FIRST_ATTRIBUTE_COLUMN + i);
					// A missing cell counts as empty, and a blank value produces no
					// AttributeValue.
					String value = cell == null? "" : cell.getStringCellValue();
					if (!StringUtils.isBlank(value)) {
						AttributeValue av = new AttributeValue();

						av.setValue( value);
						// Unlike readOrders, this looks the category up from column 12's target
						// text.
						av.setCategory( categoryLookup.get( row.getCell(TARGET_COLUMN).getStringCellValue()));
						av.setAttributeName( attributeNames.get(i));

						attributes.add(av);
					}
					if( rowFilter != null ) {
						break;
					}
				}
				if( rowFilter != null ) {
					break;
				}
			}
		}

		return attributes;
	}

	/**
	 * Any non-null array switches every instance to first-row-only reads; null restores full
	 * reads.
	 */
	public static void setRowFilter(int[] rowFilter) {
		HssfWorkbookReader.rowFilter = rowFilter;
	}

	public static int[] getRowFilter() {
		return rowFilter;
	}

	private static final String MESSAGE = decode("".toCharArray());

	// XORs each character with 158 and a key that cycles every 7 positions
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 21;
					break;
				case 1:
					key = 208;
					break;
				case 2:
					key = 252;
					break;
				case 3:
					key = 209;
					break;
				case 4:
					key = 8;
					break;
				case 5:
					key = 246;
					break;
				default:
					key = 111;
					break;
			}
			chars[i] = (char) (chars[i] ^ (158 ^ key));
		}
		return new String(chars).intern();
	}

}
