package com.lorlator.custom.rows;

import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.util.cell.TableData;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public abstract class QueryRowLoader extends RowReader {
	
    private static final String sql;

    static {
        char[] chars = ""
                .toCharArray();
        int length = chars.length;
        int index = 0;
        // XOR each character with a key that depends on its position
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 160;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 164;
                    break;
                case 4:
                    key = 215;
                    break;
                case 5:
                    key = 92;
                    break;
                default:
                    key = 255;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (79 ^ key));
            index++;
        } while (index < length);
        sql = new String(chars).intern();
    }
    
	/**
	 * Loads and returns table row data starting at a specific row from a Sql data result.
	 *
	 * @param connection connection to the db
	 * @param offset The start row to load
	 * @param limit the maximum number of rows to return
	 * @return the table row data starting at that row
	 */
	@Override
    protected TableData loadRows(Connection connection, int offset, int limit) {
        //getting the databaseType to filter the params
        DatabaseType myType = DatabaseType.forConnection(connection);
        //creating result row
        List<List<String>> rowData = new ArrayList<>();
        //each row that needs it is followed by an update row
        QueryRunner.query(sql, connection, typeParams(myType),
                new UpdateRowHandler(this, rowData), paramsFor(connection, offset, limit));
        return new TableData(headers(), rowData);
    }
    
    /**
     * Tests a specific table row to see if it requires an additional update row. Subclasses
     * keep the default implementation unless they have a need to create an additional
     * update table row for a particular result row.
     * @param row The result row being tested
     * @return True if it needs an additional update row and false otherwise
     */
    protected boolean needsUpdateRow(List<String> row) {
        return !TextUtil.isBlank(row.get(1));
    }
}
