/*
 * Maps a row into a GeneratorR316$RowDto by column position, localizing the type label from column
 * 11 with the resource bundle's locale. The label is chosen from the numeric type in column 7, the
 * value in column 8, the score in column 9 and a current label fetched once per row from
 * ReportGeneratorConstants.
 */
package com.lorlator.newreports.generators;

import com.lorlator.appl.language.LanguageLookup;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

class GeneratorR316$1 implements RowMapper<GeneratorR316$RowDto> {
    final ResourceBundle resourceBundle;
    final GeneratorR316 generator;
    
    GeneratorR316$1(final GeneratorR316 generator, final ResourceBundle resourceBundle) {
        this.generator = generator;
        this.resourceBundle = resourceBundle;
    }
    
    @Override
    public GeneratorR316$RowDto mapRow(final ResultSet resultSet) throws SQLException {
        final GeneratorR316$RowDto dto = new GeneratorR316$RowDto();
        final String label = ReportGeneratorConstants.getCurrentLabel();
        dto.setCode(resultSet.getString(1));
        dto.setName(resultSet.getString(2));
        dto.setDate(resultSet.getTimestamp(3));
        dto.setCount(resultSet.getInt(4));
        dto.setDescription(resultSet.getString(5));
        dto.setStatus(resultSet.getString(6));
        final int type = resultSet.getInt(7);
        final String value = resultSet.getString(8);
        // a missing or zero value gets its own label
        final boolean unset = resultSet.wasNull() || "0".equals(value);
        // This read must follow the wasNull check, because wasNull covers only the last column
        // read; getFloat returns 0 for NULL, so a NULL score never counts as positive.
        final float score = resultSet.getFloat(9);
        dto.setTotal(resultSet.getInt(10));
        dto.setTypeLabel(LanguageLookup.lookup(resultSet.getString(11)).localize(this.resourceBundle.getLocale()));
        dto.setLabel(((type == 4 && label == null) ? "" : ((unset ? "" : ((score > 0.0f) ? "" : "")).intern())).intern());
        return dto;
    }
}
