/*
 * Turns one result-set row into a GeneratorR312$QuestionDataHolder by reading columns 1 to 13 by
 * position. Columns 1, 2, 3, 7 and 8 are not stored directly on the holder; they go into a
 * Question built at the end, and the other columns go to the holder's static setters.
 */
package com.lorlator.newreports.generators;

import com.lorlator.appl.advert.QuestionTypes;
import com.lorlator.appl.advert.Question;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

class GeneratorR312$1 implements RowMapper<GeneratorR312$QuestionDataHolder> {
    final GeneratorR312 generator;

    GeneratorR312$1(GeneratorR312 generator) {
        this.generator = generator;
    }

    @Override
    public final GeneratorR312$QuestionDataHolder mapRow(ResultSet rs) throws SQLException {
        // The null argument only selects the package-visible constructor, which then runs the
        // private one.
        GeneratorR312$QuestionDataHolder h = new GeneratorR312$QuestionDataHolder(null);
        String qId = rs.getString(1);
        int nrdPos = rs.getInt(2);
        // The raw type code is kept until the Question is built, where QuestionTypes.fromCode
        // turns it into a question type.
        int qType = rs.getInt(3);
        GeneratorR312$QuestionDataHolder.setLevel(h, rs.getString(4));
        GeneratorR312$QuestionDataHolder.setSubject(h, rs.getString(5));
        GeneratorR312$QuestionDataHolder.setTopic(h, rs.getString(6));
        float qWeight = rs.getFloat(7);
        String qFrame = rs.getString(8);
        GeneratorR312$QuestionDataHolder.setPosition(h, rs.getInt(9));
        GeneratorR312$QuestionDataHolder.setCategory(h, rs.getString(10));
        // The order is stored as text. A SQL NULL in column 11 becomes "0", because getInt returns
        // 0 for NULL.
        GeneratorR312$QuestionDataHolder.setOrder(h, Integer.toString(rs.getInt(11)));
        GeneratorR312$QuestionDataHolder.setDate(h, rs.getTimestamp(12));
        GeneratorR312$QuestionDataHolder.setDescription(h, rs.getString(13));
        // The Question gets its identifier, position, weight, frame and type from this row. Every
        // other argument is a fixed value.
        GeneratorR312$QuestionDataHolder.setQuestion(h, new Question(qId,
                -1,
                null,
                null,
                false,
                nrdPos,
                0.0F,
                qWeight,
                qFrame,
                QuestionTypes.fromCode(qType),
                0));
        return h;
    }
}
