/*
 * Maps a row into a GeneratorR314$RowDto, copying the first four text columns and the count, and
 * deriving the label from the value in column 6 and the score in column 7; column 5 is never read.
 */
package com.lorlator.newreports.generators;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

class GeneratorR314$1 implements RowMapper<GeneratorR314$RowDto> {
    final GeneratorR314 generator;
    
    GeneratorR314$1(final GeneratorR314 generator) {
        this.generator = generator;
    }
    
    @Override
    public GeneratorR314$RowDto mapRow(final ResultSet resultSet) throws SQLException {
        final GeneratorR314$RowDto dto = new GeneratorR314$RowDto();
        dto.setCode(resultSet.getString(1));
        dto.setName(resultSet.getString(2));
        dto.setDescription(resultSet.getString(3));
        dto.setStatus(resultSet.getString(4));
        final String value = resultSet.getString(6);
        // a missing or zero value gets its own label
        final boolean unset = resultSet.wasNull() || "0".equals(value);
        // This read must stay after the wasNull check, since wasNull reports only the most
        // recently read column; a NULL score reads as 0.
        final float score = resultSet.getFloat(7);
        dto.setCount(resultSet.getInt(8));
        dto.setLabel((unset ? "" : ((score > 0.0f) ? "" : "")).intern());
        return dto;
    }
}
