/*
 * Maps each result-set row to a Record in two steps: the mapper from
 * ResourceMappers.recordMapper() builds the record from its own columns, then this class sets the
 * record's detail from one more column. The name of that column is computed once, when the class
 * loads, and shared by every instance, while each instance gets its own delegate when it is
 * constructed.
 */
package com.lorlator.dao.appl.resourcemanager;

import com.lorlator.appl.af.resource.Record;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

final class  DelegatingRowMapper implements com.lorlator.db.RowMapper<Record> {

    DelegatingRowMapper() {
    }

    @Override
    public final Record mapRow(ResultSet resultset) throws SQLException {
        // The delegate runs first so that the extra column is added to the record it returns
        // rather than to a new one.
        Record record = delegate.mapRow(resultset);
        record.setDetail(resultset.getString(columnName));
        return record;
    }

    RowMapper<Record> delegate = ResourceMappers.recordMapper();

    private static final String columnName;

    static {
        // decode the column name
        char[] chars = "".toCharArray();
        int index = 0;
        // The mask repeats every seven characters; for example, index 8 gives 8 % 7 = 1, so mask
        // 30, and that character is XORed with 159 ^ 30.
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 140;
                    break;
                case 1:
                    mask = 30;
                    break;
                case 2:
                    mask = 90;
                    break;
                case 3:
                    mask = 199;
                    break;
                case 4:
                    mask = 250;
                    break;
                case 5:
                    mask = 133;
                    break;
                default:
                    mask = 20;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (159 ^ mask));
            index++;
        } while (index < chars.length);
        // The result is interned once here and then reused for every mapRow call.
        columnName = new String(chars).intern();
    }
}
