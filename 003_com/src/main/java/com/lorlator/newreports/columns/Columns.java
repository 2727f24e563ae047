/*
 * Keeps an ordered list of column definitions that a report builds through the add methods, then
 * reads each result-set row into an array of cells, one per column, in that same order. getNames
 * gives the matching names, so names[i] and cells[i] describe the same column. toRowProcessor
 * wraps readRow so that each row the processor receives goes straight to the formatter.
 */
package com.lorlator.newreports.columns;

import com.lorlator.db.RowProcessor;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.util.cell.CellValue;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class Columns {

    /**
     * Insertion order is output order; duplicates are kept, and nothing is ever removed.
     */
    private final List<Column> columns = new ArrayList<Column>();

    /**
     * Every add method returns the result of ArrayList.add, which is always true for this list.
     */
    public final boolean addNumberColumn(String name, String valueColumn) {
        return columns.add(new NumberColumn(name, valueColumn));
    }

    public final boolean addDateColumn(String name, String dateColumn) {
        return columns.add(new DateColumn(name, dateColumn));
    }

    public boolean addMoneyColumn(String name, String currencyColumn, String amountColumn) {
        return columns.add(new MoneyColumn(name, currencyColumn, amountColumn));
    }

    public final boolean addOrgDescriptionColumn(String name, String descriptionColumn) {
        return columns.add(new OrgDescriptionColumn(name, descriptionColumn));
    }

    public final boolean addStringColumn(String name, String valueColumn) {
        return columns.add(new StringColumn(name, valueColumn));
    }

    public final boolean addTokenAccountTypeColumn(String name, String codeColumn) {
        return columns.add(new TokenAccountTypeColumn(name, codeColumn));
    }

    public final boolean addTokenTransactionSourceColumn(String name, String codeColumn) {
        return columns.add(new TokenTransactionSourceColumn(name, codeColumn));
    }

    public final boolean addColumn(Column column) {
        return columns.add(column);
    }

    public final boolean addNameColumn(String name, String firstNameColumn, String middleNameColumn, String lastNameColumn) {
        return columns.add(new NameColumn(name, firstNameColumn, middleNameColumn, lastNameColumn));
    }

    public final boolean addUserColumn(boolean combineNames, String name, String firstNameColumn, String lastNameColumn, String countColumn, String separator) {
        return columns.add(new UserColumn(combineNames, name, firstNameColumn, lastNameColumn, countColumn, separator));
    }

    /**
     * Built fresh on each call from the current list, so an empty list gives an empty array.
     */
    public final String[] getNames() {
        String[] names = new String[columns.size()];
        for (int i = 0; i < columns.size(); ++i) {
            names[i] = columns.get(i).getName();
        }
        return names;
    }

    /**
     * Each column reads from the same row in list order; an SQLException from any column stops the
     * row and propagates, and no partial array is returned.
     */
    public final CellValue[] readRow(ResultSet row, ReportContext context) throws SQLException {
        CellValue[] cells = new CellValue[columns.size()];
        for (int i = 0; i < columns.size(); ++i) {
            cells[i] = columns.get(i).readValue(row, context);
        }
        return cells;
    }

    public final boolean addFormattedDateColumn(String name, String dateColumn, String dateFormat) {
        return columns.add(new FormattedDateColumn(name, dateColumn, dateFormat));
    }

    public final boolean addUserCompetencyExpiryDateColumn(String name, String dateColumn, String dateFormat) {
        return columns.add(new UserCompetencyExpiryDateColumn(name, dateColumn, dateFormat));
    }

    /**
     * The processor reads the live list when each row arrives, so columns added after this call
     * still appear; formatter and context are captured once and reused for every row.
     */
    public final RowProcessor toRowProcessor(final OutputFormatter formatter, final ReportContext context) {
        return new RowProcessor() {
            @Override
            public final void processRow(ResultSet row) throws SQLException {
                formatter.writeRow(readRow(row, context));
            }
        };
    }
}
