/*
 * Maps one JDBC result-set row to a GeneratorR316$RowDto. mapRow reads columns 1 to 11 by position
 * and stores most of them directly through the DTO's static setters. Columns 7, 8 and 9 are used
 * only to choose the remark, together with the report views from ReportGeneratorConstants. The
 * label is localized with the locale of the resource bundle given to the constructor, so the
 * column order of the query and this mapping must match.
 */
package com.lorlator.newreports.generators;

import com.lorlator.db.RowMapper;
import com.lorlator.appl.language.LanguageRegistry;
import com.lorlator.view.ViewContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

class GeneratorR316$1 implements RowMapper<GeneratorR316$RowDto> {
    private static final String DEFAULT_REMARK = "".intern();
    final ResourceBundle resourceBundle;
    final GeneratorR316 generator;

    GeneratorR316$1(final GeneratorR316 generatorR316, final ResourceBundle bundle) {
        this.generator = generatorR316;
        this.resourceBundle = bundle;
    }
    
    @Override
    public GeneratorR316$RowDto mapRow(final ResultSet resultSet) throws SQLException {
        final GeneratorR316$RowDto dto = new GeneratorR316$RowDto();
        GeneratorR316$RowDto.setCode(dto, resultSet.getString(1));
        final ViewContext[] views = ReportGeneratorConstants.getReportViews();
        GeneratorR316$RowDto.setTitle(dto, resultSet.getString(2));
        GeneratorR316$RowDto.setDate(dto, resultSet.getTimestamp(3));
        GeneratorR316$RowDto.setCount(dto, resultSet.getInt(4));
        GeneratorR316$RowDto.setCategory(dto, resultSet.getString(5));
        GeneratorR316$RowDto.setStatus(dto, resultSet.getString(6));
        final int type = resultSet.getInt(7);
        final String value = resultSet.getString(8);
        int hasValue = 1;
        // wasNull reports on the last column read, column 8, so this check must stay directly
        // after getString(8); a value of "0" also counts as absent, e.g. column 8 = "0" gives
        // hasValue 0 and selects the last branch below.
        if (resultSet.wasNull() || "0".equals(value)) {
            hasValue = 0;
        }
        final float amount = resultSet.getFloat(9);
        GeneratorR316$RowDto.setLevel(dto, resultSet.getInt(10));
        GeneratorR316$RowDto.setLabel(dto, LanguageRegistry.get(resultSet.getString(11)).localize(this.resourceBundle.getLocale()));
        String remark;
        // type 4 only keeps an empty remark while no report views are present
        if (type == 4 && views == null) {
            remark = "";
        }
        else if (hasValue != 0) {
            if (amount > 0.0f) {
                remark = "";
            }
            else {
                remark = "";
            }
        }
        else {
            remark = GeneratorR316$1.DEFAULT_REMARK;
        }
        GeneratorR316$RowDto.setRemark(dto, remark);
        return dto;
    }
}
