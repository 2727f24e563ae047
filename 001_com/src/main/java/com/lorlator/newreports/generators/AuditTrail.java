/*
 * Holds a table of audit records with its column metadata and reads it forward one record at a
 * time. The constructor checks record width against the columns, and nextRecord moves a shared
 * cursor that getValue reads. removeColumn finds a column by case-insensitive name and drops it
 * from the records and from the metadata.
 */
package com.lorlator.newreports.generators;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AuditTrail {
    private final List<AuditRecord> records;
    private final Iterator<AuditRecord> iterator;
    private AuditRecord current;
    private List<ColumnMetaData> columns = new ArrayList();
    private static final String ERROR_MESSAGE;

    public AuditTrail(List<ColumnMetaData> columns, List<AuditRecord> records) {
        // Only the first record's width is checked, and an empty record list skips the check
        // entirely.
        if (!records.isEmpty() && columns.size() != records.get(0).getColumnCount()) {
            throw new RuntimeException(ERROR_MESSAGE);
        }
        this.records = records;
        // The iterator is created once, so the trail can be walked only once; after nextRecord
        // returns false it keeps returning false.
        this.iterator = records.iterator();
        this.columns = columns;
    }

    public int getColumnCount() {
        return this.columns.size();
    }

    public int getDataColumnCount() {
        // Two columns are not counted as data columns, so 5 columns give 3, and fewer than 2 give
        // a negative count.
        return this.getColumnCount() - 2;
    }

    public boolean nextRecord() {
        if (this.iterator.hasNext()) {
            this.current = this.iterator.next();
            return true;
        }
        return false;
    }

    public String getValue(int i) {
        // current stays null until nextRecord first returns true, so a call before that throws
        // NullPointerException.
        return this.current.getValue(i);
    }

    public String getColumnName(int i) {
        return this.columns.get(i).getName();
    }

    public int getColumnType(int i) {
        return this.columns.get(i).getType();
    }

    public void removeColumn(String columnName) {
        String flag = ReportGeneratorConstants.getFlag();
        int idx = this.indexOfColumn(columnName);
        // An unknown name gives -1 and leaves the records and columns unchanged.
        if (idx >= 0) {
            for (AuditRecord ar : this.records) {
                ar.values.remove(idx);
                // a non-null flag ends the loop after the first pass
                if (flag != null) {
                    break;
                }
            }
            this.columns.remove(idx);
        }
    }

    public int indexOfColumn(String columnName) {
        String flag = ReportGeneratorConstants.getFlag();
        int idx = 0;
        while (idx < this.getColumnCount()) {
            String colName = this.getColumnName(idx);
            // Matching ignores case, so "Date" finds "DATE", and the first match wins when names
            // repeat.
            if (columnName.equalsIgnoreCase(colName)) {
                return idx;
            }
            ++idx;
            // a non-null flag ends the loop after the first pass
            if (flag != null) {
                break;
            }
        }
        return -1;
    }

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // each character is XORed with 67 and a key that repeats every seven positions
        do {
            chars[index] = (char)(chars[index] ^ (67 ^ (index % 7 == 0 ? '\u00be' : (index % 7 == 1 ? '\u00c3' : (index % 7 == 2 ? '\u00be' : (index % 7 == 3 ? 'u' : (index % 7 == 4 ? 'V' : (index % 7 != 5 ? '\u00a4' : '\u00aa'))))))));
            index++;
        } while (index < length);
        // This message is thrown by the constructor when the width check fails.
        ERROR_MESSAGE = new String(chars).intern();
    }
}
