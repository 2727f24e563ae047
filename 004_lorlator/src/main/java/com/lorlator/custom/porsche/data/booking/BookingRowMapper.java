/*
 * Maps one JDBC result row to an Application by reading sixteen columns strictly by position, so
 * the query's select list must keep this exact order. The static block builds NOTICE once, when
 * the class loads. After building the Application, mapRow checks a value taken from RowText, and
 * when that value is null it posts NOTICE to the ViewContext as a message. That check never
 * changes the Application that is returned.
 */
package com.lorlator.custom.porsche.data.booking;

import com.lorlator.db.RowMapper;
import com.lorlator.custom.porsche.request.Application;
import com.lorlator.util.BooleanText;
import com.lorlator.view.ViewContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

final class BookingRowMapper implements RowMapper<Application> {

    /**
     * Built once in the static initializer and interned, so every mapper instance shares the same
     * String.
     */
    private static final String NOTICE;

    static {
        // the text is stored scrambled: each char is XOR-ed with 136 and a key that repeats every seven chars
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 173;
                    break;
                case 1:
                    key = 130;
                    break;
                case 2:
                    key = 198;
                    break;
                case 3:
                    key = 221;
                    break;
                case 4:
                    key = 135;
                    break;
                case 5:
                    key = 105;
                    break;
                default:
                    key = 42;
                    break;
            }
            // The mask is 136 XOR the position's key, and applying an XOR mask twice restores the
            // original char.
            chars[i] = (char) (chars[i] ^ (136 ^ key));
        }
        NOTICE = new String(chars).intern();
    }

    @Override
    public final Application mapRow(ResultSet rs) throws SQLException {

        // JDBC columns are 1-based, and idx++ reads before it advances, so the reads run from
        // column 1 (borNo) to column 16 (highlight).
        int idx = 1;
        String borNo = rs.getString(idx++);
        String borName = rs.getString(idx++);
        String submitUname = rs.getString(idx++);
        String submitUserDirectoryId = rs.getString(idx++);
        String submitUid = rs.getString(idx++);
        String submitPassword = rs.getString(idx++);
        String submitPasswordHash = rs.getString(idx++);
        boolean status = BooleanText.toBoolean(rs.getString(idx++));
        String emailType = rs.getString(idx++);
        Timestamp lastUpdated = rs.getTimestamp(idx++);
        // This call reads no column and leaves idx as it is, so flagged still reads column 11,
        // right after lastUpdated at column 10.
        String margin = RowText.getText();
        Timestamp flagged = rs.getTimestamp(idx++);
        String tag = rs.getString(idx++);
        String expiryDays = rs.getString(idx++);
        String sourceEnv = rs.getString(idx++);
        String deltaSummary = rs.getString(idx++);
        boolean highlight = BooleanText.toBoolean(rs.getString(idx++));

        Application application = new Application(
                borNo,
                borName,
                submitUname,
                submitUserDirectoryId,
                submitUid,
                submitPassword,
                submitPasswordHash,
                status,
                emailType,
                lastUpdated,
                flagged,
                tag,
                expiryDays,
                sourceEnv,
                deltaSummary,
                highlight
        );
        // This runs after the Application is built, so a null margin only adds the message and
        // never stops the row from being returned.
        if (margin == null) {
            ViewContext.setMessage(NOTICE);
        }
        return application;
    }
}
