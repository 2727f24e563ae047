/*
 * Turns one result-set row into a GeneratorR309$RowDto by reading columns by position, so it
 * depends on the query's column order; columns 7 and 9 are skipped. The assessment type code in
 * column 5 is converted and then localized with the locale of the resource bundle passed in at
 * construction.
 */
package com.lorlator.newreports.generators;

import com.lorlator.appl.assessment.AssessmentType;
import com.lorlator.appl.assessment.AssessmentTypes;
import com.lorlator.appl.language.LanguageLookup;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

class GeneratorR309$1 implements RowMapper<GeneratorR309$RowDto> {
    final ResourceBundle resourceBundle;
    final GeneratorR309 generator;
    
    GeneratorR309$1(final GeneratorR309 generator, final ResourceBundle resourceBundle) {
        this.generator = generator;
        this.resourceBundle = resourceBundle;
    }
    
    @Override
    public GeneratorR309$RowDto mapRow(final ResultSet resultSet) throws SQLException {
        final GeneratorR309$RowDto dto = new GeneratorR309$RowDto();
        dto.setCode(resultSet.getString(1));
        dto.setName(resultSet.getString(2));
        dto.setDescription(resultSet.getString(3));
        dto.setStatus(resultSet.getString(4));
        // getInt yields 0 for a SQL NULL, so a null type column is looked up as code 0 rather than
        // failing here.
        dto.setTypeLabel(AssessmentTypes.forCode(resultSet.getInt(5)).localize(this.resourceBundle.getLocale()));
        dto.setScore(resultSet.getFloat(6));
        dto.setStartDate(resultSet.getTimestamp(8));
        dto.setOwner(resultSet.getString(10));
        dto.setOwnerName(resultSet.getString(11));
        dto.setEndDate(resultSet.getTimestamp(12));
        // A NULL count also reads as 0.
        dto.setCount(resultSet.getInt(13));
        dto.setNote(resultSet.getString(14));
        dto.setLabel(LanguageLookup.lookup(resultSet.getString("".intern())));
        if (dto.getAssessmentType() == AssessmentType.SUPERVISOR_ASSESSMENT.id) {
            dto.setSupervisorName(resultSet.getString(17));
            dto.setSupervisorEmail(resultSet.getString(18));
            dto.setSupervisorPhone(resultSet.getString(19));
        }
        return dto;
    }
}
