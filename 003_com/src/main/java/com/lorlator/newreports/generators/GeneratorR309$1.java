/*
 * Turns one result-set row into a GeneratorR309$RowDto by copying columns by position into the
 * DTO's static setters. The language is the one value read by column label (columnName) instead of
 * by position. The category integer is converted with Assessment.fromCode and localized for the
 * bundle's locale, so the DTO holds display text rather than the code. Columns 17–19 are read only
 * for supervisor assessments, and columns 7, 9, 15 and 16 are not read by position at all. One
 * instance serves every row, sharing the owning generator and the bundle's locale.
 */
package com.lorlator.newreports.generators;

import com.lorlator.appl.quiz.Assessment;
import com.lorlator.appl.quiz.ExamType;
import com.lorlator.appl.language.LanguageRegistry;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

class GeneratorR309$1 implements RowMapper<GeneratorR309$RowDto> {
    /**
     * Only its locale is used, to localize the category text of every row this mapper handles.
     */
    final ResourceBundle bundle;
    final GeneratorR309 owner;
    /**
     * Label of the language column, assigned once in the static initializer so it is ready before
     * any mapRow call.
     */
    private static final String columnName;

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // xor-decodes the column label; the first character is decoded before the length is checked
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 174;
                    break;
                case 2:
                    key = 136;
                    break;
                case 3:
                    key = 92;
                    break;
                case 4:
                    key = 11;
                    break;
                case 5:
                    key = 162;
                    break;
                default:
                    key = 221;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (199 ^ key));
            index++;
        } while (index < length);

        columnName = (new String(chars)).intern();
    }

    GeneratorR309$1(GeneratorR309 owner, ResourceBundle bundle) {
        this.owner = owner;
        this.bundle = bundle;
    }

    @Override
    public GeneratorR309$RowDto mapRow(ResultSet set) throws SQLException {
        GeneratorR309$RowDto dto = new GeneratorR309$RowDto();

        try {
            GeneratorR309$RowDto.setName(dto, set.getString(1));
            GeneratorR309$RowDto.setCode(dto, set.getString(2));
            GeneratorR309$RowDto.setTitle(dto, set.getString(3));
            GeneratorR309$RowDto.setType(dto, set.getString(4));
            // After this the DTO keeps only localized text, so the numeric category code is lost
            // and the same row yields different text under a different locale.
            GeneratorR309$RowDto.setCategory(dto, Assessment.fromCode(set.getInt(5)).localize(this.bundle.getLocale()));
            GeneratorR309$RowDto.setScore(dto, set.getFloat(6));
            // Column 8 holds the start date and column 12 the end date; column 7, between score
            // and start date, is skipped.
            GeneratorR309$RowDto.setStartDate(dto, set.getTimestamp(8));
            GeneratorR309$RowDto.setStatus(dto, set.getString(10));
            GeneratorR309$RowDto.setOwner(dto, set.getString(11));
            GeneratorR309$RowDto.setEndDate(dto, set.getTimestamp(12));
            // Kind has to be stored before the check below, because getKind reads it back from the
            // DTO instead of from the result set.
            GeneratorR309$RowDto.setKind(dto, set.getInt(13));
            GeneratorR309$RowDto.setLabel(dto, set.getString(14));
            // Looked up by label, so this column may sit at any position in the query; the
            // registry's result is stored exactly as returned.
            GeneratorR309$RowDto.setLanguage(dto, LanguageRegistry.find(set.getString(columnName)));
            // For example, a row whose kind differs from SUPERVISOR_ASSESSMENT's id never reads
            // columns 17–19, and supervisor, reviewer and comment stay null.
            if (GeneratorR309$RowDto.getKind(dto) == ExamType.SUPERVISOR_ASSESSMENT.id) {
                GeneratorR309$RowDto.setSupervisor(dto, set.getString(17));
                GeneratorR309$RowDto.setReviewer(dto, set.getString(18));
                GeneratorR309$RowDto.setComment(dto, set.getString(19));
            }

            return dto;
        } catch (SQLException e) {
            throw e;
        }
    }
}
