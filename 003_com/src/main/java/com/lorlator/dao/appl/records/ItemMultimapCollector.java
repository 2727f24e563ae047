/*
 * Collects query rows into a ListMultimap of Items grouped by section id. processRow runs once per
 * row: it reads the same six leading columns as ItemRowMapper, plus a section id read by column
 * label, and appends the Item under that id. A ListMultimap keeps every row, repeats included, in
 * arrival order, so each list follows the query's ordering.
 */
package com.lorlator.dao.appl.records;

import com.google.common.collect.ListMultimap;
import com.lorlator.appl.ap.assessment.Item;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;

final class ItemMultimapCollector implements RowProcessor {
    private static final String columnKey;
    /**
     * Supplied by the caller and filled in place; its keys are the boxed section ids.
     */
    final ListMultimap target;

    ItemMultimapCollector(ListMultimap target) {
        this.target = target;
    }

    @Override
    public void processRow(ResultSet rs) throws SQLException {
        int index = rs.getInt(1);
        String key = rs.getString(2);
        int rank = rs.getInt(3);
        float weight = rs.getFloat(4);
        float ratio = rs.getFloat(5);
        int type = rs.getInt(6);
        // Read by label rather than by position, so this column can sit anywhere in the select
        // list.
        int sectionId = rs.getInt(columnKey);
        this.target.put(sectionId, new Item(index, key, rank, weight, ratio, type));
    }

    static {
        // XOR-decodes the column label; a value of at most one character is decoded before the length check
        char[] chars = "".toCharArray();
        int index = 0;
        boolean decodeFirst = chars.length <= 1;
        while (decodeFirst || index < chars.length) {
            int mask;
            // The mask cycles through seven values by position and is XORed with 238 before it is
            // applied to each character.
            switch (index % 7) {
                case 0:
                    mask = 43;
                    break;
                case 1:
                    mask = 115;
                    break;
                case 2:
                    mask = 97;
                    break;
                case 3:
                    mask = 22;
                    break;
                case 4:
                    mask = 112;
                    break;
                case 5:
                    mask = 130;
                    break;
                default:
                    mask = 7;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (238 ^ mask));
            index++;
            decodeFirst = false;
        }
        columnKey = new String(chars).intern();
    }
}
