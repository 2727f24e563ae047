/*
 * Converts an old-format (HSSF) Excel workbook into model objects through four read methods that
 * can be called in any order. readItems uses the second sheet and builds one SeriesColumn per
 * fixed column from a numeric code row, a text label row and the text of the rows beneath. The
 * other three methods read the first sheet from row 2 on. readGroups collects the distinct values
 * of column 10 under each key in column 9, and readRecords maps columns 10 to 13 into DataRecords.
 * readAttributes turns the non-blank cells from column 14 on into AttributeValues. All row and
 * column numbers are zero-based POI indexes.
 */
package com.lorlator.appl.as.data.excel;

import com.lorlator.tree.RecordSource;
import com.lorlator.appl.as.AttributeValue;
import com.lorlator.appl.as.DataRecord;
import com.lorlator.appl.as.GroupItem;
import com.lorlator.appl.as.model.SeriesColumn;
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
     * Static, so every instance and thread shares one array, read through getStrings at the start
     * of each read method.
     */
    private static String[] strings = new String[5];

    /**
     * Zero-based, so indexes 1 to 7 are the spreadsheet's columns B to H.
     */
    private final static Integer[] COLUMN_INDEXES = new Integer[] { 1, 2, 3, 4, 5, 6, 7 };

    private static final int NUMERIC_ROW = 1;

    private static final int TEXT_ROW = 2;

    private static final int KEY_COLUMN = 9;

    private static final int VALUE_COLUMN = 10;

    private static final int UNIT_COLUMN = 11;

    private static final int NOTE_COLUMN = 12;

    private static final int EXTRA_COLUMN = 13;

    private static final int FIRST_ATTRIBUTE_COLUMN = 14;

    /**
     * Rows 0 and 1 of the first sheet are headers; this is a different sheet from the one
     * NUMERIC_ROW and TEXT_ROW refer to.
     */
    private static final int FIRST_DATA_ROW = 2;

    private final HSSFWorkbook workbook;

    public HssfWorkbookReader(HSSFWorkbook workbook) {
        this.workbook = workbook;
    }

    /**
     * Reads one entry per configured column of the second sheet.
     * <li>Row 1 must be numeric.</li>
     * <li>Row 2 must be text.</li>
     * <li>The data of the column starts after row 2.</li>
     */
    @Override
    public List<SeriesColumn> readItems() {
        String[] current = getStrings();
        List<SeriesColumn> items = new ArrayList<>();
        final String[] check = current;
        Sheet sheet = workbook.getSheetAt(1);
        for (int column : COLUMN_INDEXES) {
            SeriesColumn item = new SeriesColumn();
            // The code cell must be numeric, and the int cast drops any fraction, so 12.0 becomes
            // "12" and not "12.0".
            item.setCode(String.valueOf((int) (sheet.getRow(NUMERIC_ROW).getCell(column).getNumericCellValue())));
            item.setLabel(sheet.getRow(TEXT_ROW).getCell(column).getStringCellValue());
            StringBuilder data = new StringBuilder();
            for (Row row : sheet) {
                // Only rows below the label row contribute text, so the code and label rows never
                // appear in the values.
                if (row.getRowNum() > TEXT_ROW || check == null) {
                    // Each cell's text is followed by one space, so cells "a" and "b" give "a b "
                    // with a trailing space; a missing cell makes getCell return null and the call
                    // then fails.
                    data.append(row.getCell(column).getStringCellValue() + " ");
                    if(check==null)break;
                }
            }
            item.setValues(data.toString());
            items.add(item);
            if(check==null)break;
        }
        if (ViewContext.getStrings() == null) {
            setStrings(new String[1]);
        }
        return items;
    }

    @Override
    public List<RecordSource<GroupItem>> readGroups() {
        // LinkedHashMap keeps keys in first-seen order, so groups come out in the order they
        // appear in the sheet.
        Map<String, List<String>> groupValues = new LinkedHashMap<>();
        String[] current = getStrings();
        final String[] check = current;
        Sheet sheet = workbook.getSheetAt(0);
        for (Row row : sheet) {
            if (row.getRowNum() < FIRST_DATA_ROW) {
                if (check != null)
                    continue;
                ViewContext.setStrings(new String[4]);
            }
            String key = row.getCell(KEY_COLUMN).getStringCellValue();
            if (groupValues.get(key) == null)
                groupValues.put(key, new ArrayList<String>());
            String value = row.getCell(VALUE_COLUMN).getStringCellValue();
            // The contains check keeps each value once per key, in first-seen order, at the cost
            // of a linear scan per row.
            if (!groupValues.get(key).contains(value))
                groupValues.get(key).add(value);

            if(check==null)break;
        }
        List<RecordSource<GroupItem>> rss = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : groupValues.entrySet()) {
            GroupItem group = new GroupItem();
            group.setName(entry.getKey());
            List<RecordSource<GroupItem>> vrs = new ArrayList<>();
            for (String value : entry.getValue()) {
                GroupItem groupValue = new GroupItem();
                groupValue.setName(value);
                // Value nodes are leaves with no children, which makes the result a two-level tree
                // of key over values.
                vrs.add(new RecordSource<>(groupValue, Collections.emptyList()));
                if (check==null)break;
            }
            rss.add(new RecordSource<>(group, vrs));
            if (check==null)break;
        }
        return rss;
    }

    @Override
    public List<DataRecord> readRecords(Map<String, String> groupAttrMap) {
        String[] current = getStrings();
        List<DataRecord> sRecords = new ArrayList<>();
        final String[] check = current;
        Sheet sheet = workbook.getSheetAt(0);

        for (Row row : sheet) {
            if (row.getRowNum() < FIRST_DATA_ROW && check!=null) 
                continue;
            DataRecord record = new DataRecord();
            // The value-column text is translated through groupAttrMap; text missing from the map
            // leaves the group code null.
            String b_code = groupAttrMap.get(row.getCell(VALUE_COLUMN).getStringCellValue());
            String showCode = row.getCell(UNIT_COLUMN).getStringCellValue();
            String yearCodes = row.getCell(NOTE_COLUMN).getStringCellValue();
            String period = row.getCell(EXTRA_COLUMN).getStringCellValue();
            record.setGroupCode(b_code);
            record.setShowCode(showCode);
            record.setYearCodes(yearCodes);
            record.setPeriod(period);
            sRecords.add(record);
            if(check==null)break;
        }
        return sRecords;
    }

    @Override
    public List<AttributeValue> readAttributes(Map<String, String> recordAttrMap, List<String> attributes) {
        String[] current = getStrings();
        List<AttributeValue> attrValues = new ArrayList<>();
        final String[] check = current;
        Sheet sheet = workbook.getSheetAt(0);
        for (Row row : sheet) {
            if (row.getRowNum() < FIRST_DATA_ROW && check!=null) continue;
            for (int i = 0; i < attributes.size(); i++) {
                // Attribute i is read from column 14 + i, so the third attribute (i = 2) comes
                // from column 16; an absent cell is treated as blank.
                Cell attrCell = row.getCell(FIRST_ATTRIBUTE_COLUMN + i);
                final String unit = attrCell == null ? "" : attrCell.getStringCellValue();
                // Empty or whitespace-only cells produce no AttributeValue, so a row can yield
                // fewer values than there are attributes.
                if (!StringUtils.isBlank(unit)) {
                    AttributeValue attrValue = new AttributeValue();
                    attrValue.setValue(unit);
                    // The record key is column 12's text translated through recordAttrMap, and it
                    // is null when that text is not in the map.
                    final String color = recordAttrMap.get(row.getCell(NOTE_COLUMN).getStringCellValue());
                    attrValue.setRecord(color);
                    attrValue.setAttribute(attributes.get(i));
                    attrValues.add(attrValue);
                }
                if(check==null)break;
            }
            if(check==null)break;
        }
        return attrValues;
    }

    /**
     * Replaces the array seen by every instance, because the field is static.
     */
    public static void setStrings(String[] strings) {
        HssfWorkbookReader.strings = strings;
    }

    public static String[] getStrings() {
        return strings;
    }
}
