/*
 * Maps a resource row by letting a base entry mapper build the ResourceEntry, then filling its
 * detail from one more column. That column's name is worked out once, when the class loads, and is
 * shared by every instance.
 */
package com.lorlator.dao.appl.resourcemanager;

import com.lorlator.appl.resource.model.ResourceEntry;
import com.lorlator.graph.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

final class ResourceRowMapper implements RowMapper<ResourceEntry> {

    /**
     * The base mapper is obtained from ConfigFlags when each instance is created. mapRow lets it
     * read the entry first and only adds the detail afterwards.
     */
    RowMapper<ResourceEntry> delegate = ConfigFlags.entryMapper();

    @Override
    public final ResourceEntry mapRow(ResultSet rs) throws SQLException {
        ResourceEntry s = delegate.mapRow(rs);
        // Detail is set after delegation, so any detail value the delegate already put on the
        // entry is replaced.
        s.setDetail(rs.getString(columnName));
        return s;
    }

    private static final String columnName;

    // Decodes the column name once at class load.
    static {
        // Each character is XORed with 139 combined with a mask picked by index modulo 7, so index
        // 7 reuses the mask of index 0 (211). The result is interned so equal names share one
        // instance.
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 211;
                    break;
                case 1:
                    mask = 63;
                    break;
                case 2:
                    mask = 130;
                    break;
                case 3:
                    mask = 185;
                    break;
                case 4:
                    mask = 162;
                    break;
                case 5:
                    mask = 209;
                    break;
                default:
                    mask = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (139 ^ mask));
            i++;
        } while (i < chars.length);
        columnName = new String(chars).intern();
    }
}
