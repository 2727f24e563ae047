/*
 * Maps one result-set row into a GeneratorR314$RowDto. It copies the id, name, title, description
 * and count, and picks a score text from columns 6 and 7. Column 5 is skipped.
 */
package com.lorlator.newreports.generators;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

class GeneratorR314$1 implements RowMapper<GeneratorR314$RowDto> {
    final GeneratorR314 generator;

    GeneratorR314$1(GeneratorR314 generator) {
        this.generator = generator;
    }

    @Override
    public GeneratorR314$RowDto mapRow(ResultSet rs) throws SQLException {
        GeneratorR314$RowDto rowDto = new GeneratorR314$RowDto();
        GeneratorR314$RowDto.setId(rowDto, rs.getString(1));
        GeneratorR314$RowDto.setName(rowDto, rs.getString(2));
        GeneratorR314$RowDto.setTitle(rowDto, rs.getString(3));
        GeneratorR314$RowDto.setDescription(rowDto, rs.getString(4));
        boolean withScore;
        String _hasScore = rs.getString(6);
        // wasNull has to be called straight after getString(6). A NULL value or exactly "0" means
        // no score, while "1" or "0.0" both count as scored.
        withScore = !rs.wasNull() && !"0".equals(_hasScore);
        float rangeRated = rs.getFloat(7);
        GeneratorR314$RowDto.setCount(rowDto, rs.getInt(8));
        // Rows without a score get defaultValue. Scored rows take a literal picked by whether
        // column 7 is above zero.
        GeneratorR314$RowDto.setScoreText(rowDto, withScore ? rangeRated > 0 ? "" : "" : defaultValue);

        return rowDto;
    }

    // decodes the text used for rows without a score
    static {
        char[] coded = "".toCharArray();
        int xorKey = 87;
        // Each character is XORed with 87 and with one of seven values, picked by its index modulo
        // 7.
        for (int index = 0; index < coded.length; index++)
            coded[index] = (char) (coded[index] ^ xorKey ^ (index % 7 !=0 ? index % 7 !=1 ? index % 7 !=2 ? index % 7 !=3 ? index % 7 !=4 ? index % 7 !=5 ? 103 : 187 : 238 : 251 : 12 : 225 : 115));
        defaultValue = new String(coded).intern();
    }
    /**
     * The static block can assign this field before its declaration because the assignment uses
     * the simple name.
     */
    private static final String defaultValue;
}
