package com.lorlator.newreports.generators;

import com.lorlator.appl.ad.FilterOption;
import com.lorlator.appl.question.TranscriptRecord;
import com.lorlator.graph.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

class GeneratorR312$1 implements RowMapper<GeneratorR312$QuestionDataHolder> {
   final GeneratorR312 generator;

   GeneratorR312$1(GeneratorR312 generator) {
      this.generator = generator;
   }

   @Override
   public final GeneratorR312$QuestionDataHolder mapRow(ResultSet rs) throws SQLException {
      GeneratorR312$QuestionDataHolder qd = new GeneratorR312$QuestionDataHolder((GeneratorR312$1)null);
      String qcode = rs.getString(1);
      int sort = rs.getInt(2);
      int type = rs.getInt(3);
      GeneratorR312$QuestionDataHolder.setLabel(qd, rs.getString(4));
      GeneratorR312$QuestionDataHolder.setDescription(qd, rs.getString(5));
      GeneratorR312$QuestionDataHolder.setHint(qd, rs.getString(6));
      Float weightage = rs.getFloat(7);
      String defanswer = rs.getString(8);
      GeneratorR312$QuestionDataHolder.setSortOrder(qd, rs.getInt(9));
      GeneratorR312$QuestionDataHolder.setKeyword(qd, rs.getString(10));
      String grade = Integer.toString(rs.getInt(11));
      GeneratorR312$QuestionDataHolder.setCountText(qd, grade);
      GeneratorR312$QuestionDataHolder.setCreatedAt(qd, rs.getTimestamp(12));
      GeneratorR312$QuestionDataHolder.setComment(qd, rs.getString(13));
      GeneratorR312$QuestionDataHolder.setQuestion(qd, new TranscriptRecord(qcode, -1, (String)null, (String)null, false, sort, 0.0F, weightage, defanswer, FilterOption.fromId(type), 0));
      return qd;
   }
}
