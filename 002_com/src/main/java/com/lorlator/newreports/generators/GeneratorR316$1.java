/*
 * Maps one result-set row into a GeneratorR316$RowDto. It fills the id, name, date, sequence,
 * title, description and count, a text parsed from column 11 and localized to the bundle's locale,
 * and a score text. For the score text, profile 4 with no view components gets a fixed literal.
 * Every other row follows the R314 rule: a NULL or "0" in column 8 gives defaultValue.
 */
package com.lorlator.newreports.generators;

import com.lorlator.appl.language.CatalogQuery;
import com.lorlator.db.RowMapper;
import com.lorlator.view.ViewContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

class GeneratorR316$1 implements RowMapper<GeneratorR316$RowDto> {

    final ResourceBundle bundle;
    final GeneratorR316 generator;

    GeneratorR316$1(GeneratorR316 generator, ResourceBundle bundle) {
        this.generator = generator;
        this.bundle = bundle;
    }

    @Override
    public GeneratorR316$RowDto mapRow(ResultSet rs) throws SQLException {
        GeneratorR316$RowDto rowDto = new GeneratorR316$RowDto();
        GeneratorR316$RowDto.setId(rowDto, rs.getString(1));
        // The view components are fetched again for every row and only used in the null check
        // below.
        ViewContext[] _executionComponents = ReportGeneratorConstants.getViewComponents();
        GeneratorR316$RowDto.setName(rowDto, rs.getString(2));
        GeneratorR316$RowDto.setDate(rowDto, rs.getTimestamp(3));
        GeneratorR316$RowDto.setSequence(rowDto, rs.getInt(4));
        GeneratorR316$RowDto.setTitle(rowDto, rs.getString(5));
        GeneratorR316$RowDto.setDescription(rowDto, rs.getString(6));
        int _profileId = rs.getInt(7);
        boolean withScore;
        String _hasScore = rs.getString(8);
        // This must directly follow getString(8), because wasNull reports on the column read last.
        withScore = !rs.wasNull() && !"0".equals(_hasScore);
        float rangeRated = rs.getFloat(9);
        GeneratorR316$RowDto.setCount(rowDto, rs.getInt(10));
        // A null bundle throws NullPointerException here; the locale comes from the bundle given
        // at construction.
        GeneratorR316$RowDto.setLocalizedText(rowDto, CatalogQuery.parse(rs.getString(11)).localize(bundle.getLocale()));
        String _strMode;
        // Example: profile 4 with null view components gets the literal whatever the score columns
        // hold. Profile 4 with components present falls through to the score rule.
        if (_profileId == 4 && _executionComponents == null) {
            _strMode = "";
        } else {
            _strMode = withScore ? rangeRated > 0 ? "" : "" : defaultValue;
        }

        GeneratorR316$RowDto.setScoreText(rowDto, _strMode);

        return rowDto;
    }

    // decodes the text used for rows without a score
    static {
        char[] coded = "".toCharArray();
        int xorKey = 93;
        // Same scheme as the R314 mapper, but with key 93 and its own cycle of seven values.
        for (int index = 0; index < coded.length; index++)
            coded[index] = (char) (coded[index] ^ xorKey ^ (index % 7 !=0 ? index % 7 !=1 ? index % 7 !=2 ? index % 7 !=3 ? index % 7 !=4 ? index % 7 !=5 ? 224 : 85 : 24 : 235 : 181 : 254 : 87));
        defaultValue = new String(coded).intern();
    }

    private static final String defaultValue;
}
