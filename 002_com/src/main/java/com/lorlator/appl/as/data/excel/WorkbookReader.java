/*
 * Defines the operations that read a workbook into series columns, a tree of groups, data records
 * and attribute values; the last two take maps that translate cell text into codes.
 */
package com.lorlator.appl.as.data.excel;

import com.lorlator.tree.RecordSource;
import com.lorlator.appl.as.AttributeValue;
import com.lorlator.appl.as.DataRecord;
import com.lorlator.appl.as.GroupItem;
import com.lorlator.appl.as.model.SeriesColumn;

import java.util.List;
import java.util.Map;

public interface WorkbookReader {

    List<SeriesColumn> readItems();

    List<RecordSource<GroupItem>> readGroups();

    List<DataRecord> readRecords(Map<String, String> groupAttrMap);

    List<AttributeValue> readAttributes(Map<String, String> recordAttrMap, List<String> attributes);
}
