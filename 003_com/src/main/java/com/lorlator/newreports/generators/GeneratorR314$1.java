/*
 * Turns one row into a GeneratorR314$RowDto. Columns 1–4 are copied as text and column 8 becomes
 * the count. Column 5 is never read. Value is derived: if the flag in column 6 is SQL NULL or "0",
 * the DTO gets columnName; otherwise the branch depends on whether the amount in column 7 is
 * positive.
 */
package com.lorlator.newreports.generators;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

class GeneratorR314$1 implements RowMapper<GeneratorR314$RowDto> {
    final GeneratorR314 owner;
    /**
     * Used as the DTO value for unflagged rows, never to look up a column.
     */
    private static final String columnName;

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // xor-decodes the fallback value; the first character is decoded before the length is checked
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 239;
                    break;
                case 1:
                    key = 138;
                    break;
                case 2:
                    key = 159;
                    break;
                case 3:
                    key = 188;
                    break;
                case 4:
                    key = 150;
                    break;
                case 5:
                    key = 146;
                    break;
                default:
                    key = 229;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (74 ^ key));
            index++;
        } while (index < length);

        columnName = (new String(chars)).intern();
    }

    GeneratorR314$1(GeneratorR314 owner) {
        this.owner = owner;
    }

    @Override
    public GeneratorR314$RowDto mapRow(ResultSet set) throws SQLException {
        GeneratorR314$RowDto dto = new GeneratorR314$RowDto();
        GeneratorR314$RowDto.setCode(dto, set.getString(1));
        GeneratorR314$RowDto.setTitle(dto, set.getString(2));
        GeneratorR314$RowDto.setDescription(dto, set.getString(3));
        GeneratorR314$RowDto.setNote(dto, set.getString(4));
        String flag = set.getString(6);
        // wasNull reports on the most recent read, getString(6), so it must stay right after that
        // call; reading column 7 first would test the wrong column. For example, "1" or "00"
        // counts as set, while "0" or NULL does not.
        boolean hasFlag = !set.wasNull() && !"0".equals(flag);
        // getFloat returns 0.0 for SQL NULL, so a NULL amount takes the non-positive branch.
        float amount = set.getFloat(7);
        GeneratorR314$RowDto.setCount(dto, set.getInt(8));
        String value;
        if (hasFlag) {
            value = amount > 0.0F ? "" : "";
        } else {
            value = columnName;
        }

        GeneratorR314$RowDto.setValue(dto, value);
        return dto;
    }
}
