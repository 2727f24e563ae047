/*
 * Builds a GeneratorR312$QuestionDataHolder from one question row. Columns 4–6 and 9–13 are copied
 * into the holder's fields. Columns 1–3, 7 and 8 are combined into a FrozenAttribute stored as the
 * holder's question.
 */
package com.lorlator.newreports.generators;

import com.lorlator.appl.attributes.AttributeCategory;
import com.lorlator.appl.attributes.FrozenAttribute;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

class GeneratorR312$1 implements RowMapper<GeneratorR312$QuestionDataHolder> {
    final GeneratorR312 owner;

    GeneratorR312$1(GeneratorR312 owner) {
        this.owner = owner;
    }

    @Override
    public final GeneratorR312$QuestionDataHolder mapRow(ResultSet set) throws SQLException {
        // Null reaches the private constructor through the package-private one, which ignores its
        // argument.
        GeneratorR312$QuestionDataHolder holder = new GeneratorR312$QuestionDataHolder(null);
        String id = set.getString(1);
        int type = set.getInt(2);
        int category = set.getInt(3);
        GeneratorR312$QuestionDataHolder.setText(holder, set.getString(4));
        GeneratorR312$QuestionDataHolder.setHint(holder, set.getString(5));
        GeneratorR312$QuestionDataHolder.setSource(holder, set.getString(6));
        // getFloat returns a primitive that is boxed here, so weighting is never null, and a SQL
        // NULL gives 0.0.
        Float weighting = set.getFloat(7);
        // This hint from column 8 goes into the FrozenAttribute; the holder's own hint comes from
        // column 5.
        String hint = set.getString(8);
        GeneratorR312$QuestionDataHolder.setPosition(holder, set.getInt(9));
        GeneratorR312$QuestionDataHolder.setAnswerKey(holder, set.getString(10));
        // Stored as decimal text of the integer, so a SQL NULL becomes "0".
        GeneratorR312$QuestionDataHolder.setComment(holder, Integer.toString(set.getInt(11)));
        GeneratorR312$QuestionDataHolder.setUpdatedAt(holder, set.getTimestamp(12));
        GeneratorR312$QuestionDataHolder.setFormula(holder, set.getString(13));
        // Apart from id, type, weighting, hint and category, the constructor arguments are fixed
        // constants, identical for every row.
        GeneratorR312$QuestionDataHolder.setQuestion(holder,
                new FrozenAttribute(id, -1, null, null, false, type, 0.0F, weighting.floatValue(), hint,
                        AttributeCategory.fromId(category), 0));
        return holder;
    }
}
