package com.lorlator.newreports.generators;

import com.lorlator.appl.assessment.GradeType;
import com.lorlator.appl.assessment.Registration;
import com.lorlator.appl.language.LanguageResolver2;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

class GeneratorR309$1 implements RowMapper<GeneratorR309$RowDto> {
   final ResourceBundle bundle;
   final GeneratorR309 generator;
   private static final String columnName;

   // decodes the column label once when the class is loaded
   static {
      char[] chars = "".toCharArray();
      int length = chars.length;
      int index = 0;
      boolean decode = length <= 1;

      while(true) {
         if(decode) {
            int mask;
            switch(index % 7) {
            case 0:
               mask = 79;
               break;
            case 1:
               mask = 193;
               break;
            case 2:
               mask = 5;
               break;
            case 3:
               mask = 40;
               break;
            case 4:
               mask = 181;
               break;
            case 5:
               mask = 35;
               break;
            default:
               mask = 244;
            }

            chars[index] = (char)(chars[index] ^ (215 ^ mask));
            ++index;
            decode = false;
         } else {
            if(length <= index) {
               columnName = (new String(chars)).intern();
               break;
            }

            decode = true;
         }
      }
   }

   GeneratorR309$1(GeneratorR309 generator, ResourceBundle bundle) {
      this.generator = generator;
      this.bundle = bundle;
   }

   @Override
   public GeneratorR309$RowDto mapRow(ResultSet rs) throws SQLException {
      GeneratorR309$RowDto dto = new GeneratorR309$RowDto();

      try {
         GeneratorR309$RowDto.setUserId(dto, rs.getString(1));
         GeneratorR309$RowDto.setUserName(dto, rs.getString(2));
         GeneratorR309$RowDto.setActivityId(dto, rs.getString(3));
         GeneratorR309$RowDto.setActivityTitle(dto, rs.getString(4));
         GeneratorR309$RowDto.setRegistrationStatus(dto, Registration.fromId(rs.getInt(5)).getDisplayName(this.bundle.getLocale()));
         GeneratorR309$RowDto.setScore(dto, rs.getFloat(6));
         GeneratorR309$RowDto.setStartDate(dto, rs.getTimestamp(8));
         GeneratorR309$RowDto.setAssessorId(dto, rs.getString(10));
         GeneratorR309$RowDto.setAssessorName(dto, rs.getString(11));
         GeneratorR309$RowDto.setCompletionDate(dto, rs.getTimestamp(12));
         GeneratorR309$RowDto.setGradeType(dto, rs.getInt(13));
         GeneratorR309$RowDto.setComment(dto, rs.getString(14));
         GeneratorR309$RowDto.setLocalizedTitle(dto, LanguageResolver2.resolve(rs.getString(columnName)));
         if(GeneratorR309$RowDto.getGradeType(dto) == GradeType.SUPERVISOR_ASSESSMENT.id) {
            GeneratorR309$RowDto.setSupervisorId(dto, rs.getString(17));
            GeneratorR309$RowDto.setSupervisorName(dto, rs.getString(18));
            GeneratorR309$RowDto.setSupervisorComment(dto, rs.getString(19));
         }

         return dto;
      } catch (SQLException e) {
         throw passThrough(e);
      }
   }

   private static SQLException passThrough(SQLException e) {
      return e;
   }
}
