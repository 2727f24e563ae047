/*
 * Turns one row of a ten-column account query into an Account, reading each column by fixed
 * position and assembling a PersonName from three of them. The trace label is built once in the
 * static initializer and shared by every call. Each mapRow call hands that label to
 * AccountDao.trace only while a view context is present. The mapper holds no per-row fields, so
 * one instance can map every row of a result set.
 */
package com.lorlator.dao.account;

import com.lorlator.appl.account.Account;
import com.lorlator.appl.user.name.PersonName;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;
import com.lorlator.view.ViewContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

final class AccountMapper implements RowMapper<Account>
{
    private static final String TRACE_LABEL;

    // Decodes the encoded label once at class load; the first character is decoded before the length is checked
    static
    {
        final char[] chars = "".toCharArray();
        int i = 0;
        do
        {
            final int key;
            switch (i % 7)
            {
                case 0:
                    key = 181;
                    break;
                case 1:
                    key = 180;
                    break;
                case 2:
                    key = 248;
                    break;
                case 3:
                    key = 128;
                    break;
                case 4:
                    key = 108;
                    break;
                case 5:
                    key = 145;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (113 ^ key));
            i++;
        }
        while (i < chars.length);
        TRACE_LABEL = new String(chars).intern();
    }

    @Override
    public Account mapRow(final ResultSet rs)
        throws SQLException
    {
        final String id = ResultSetReader.getString(rs, 1);
        final String tag = AccountDao.nextTag();
        final String code = ResultSetReader.getString(rs, 2);
        final String key = ResultSetReader.getString(rs, 3);
        final String pass = ResultSetReader.getString(rs, 4);
        final String type = ResultSetReader.getString(rs, 5);
        final String desc = ResultSetReader.getString(rs, 6);
        final String last = ResultSetReader.getString(rs, 7);
        final String middle = ResultSetReader.getString(rs, 8);
        final Timestamp date = rs.getTimestamp(9);
        final String first = ResultSetReader.getString(rs, 10);
        // The name parts arrive as last (7), middle (8) and first (10), with the timestamp at 9
        // between them, but PersonName takes them in first, middle, last order.
        final PersonName name = new PersonName(first, middle, last);
        // The description comes from column 6 but is passed last, after name and date, so the
        // column order and the constructor order differ here.
        final Account result = new Account(id, code, key, pass, type, name, date, desc);
        // Tracing runs only when ViewContext.current() returns non-null; the account is returned
        // either way.
        if (ViewContext.current() != null) {
            AccountDao.trace(TRACE_LABEL);
        }
        return result;
    }
}
