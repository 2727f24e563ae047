/*
 * Maps one report query row to a GeneratorR314$RowDto: it copies the user, activity and
 * attempt-count columns and derives a result string. The static initializer builds the fallback
 * text once per class load, and mapRow uses that text for every row that is not flagged. The
 * generator reference stored by the constructor is not read by mapRow.
 */
package com.lorlator.newreports.generators;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

class GeneratorR314$1 implements RowMapper<GeneratorR314$RowDto> {
   final GeneratorR314 generator;
   private static final String fallbackText;

   // decodes the fallback text once when the class is loaded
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
               mask = 192;
               break;
            case 1:
               mask = 134;
               break;
            case 2:
               mask = 60;
               break;
            case 3:
               mask = 190;
               break;
            case 4:
               mask = 62;
               break;
            case 5:
               mask = 10;
               break;
            default:
               mask = 64;
            }

            // Each character is XORed with 21 ^ mask, and the mask repeats every seven positions
            // by index modulo 7, so index 8 takes the case 1 mask just as index 1 does.
            chars[index] = (char)(chars[index] ^ (21 ^ mask));
            ++index;
            decode = false;
         } else {
            if(length <= index) {
               fallbackText = (new String(chars)).intern();
               break;
            }

            decode = true;
         }
      }
   }

   GeneratorR314$1(GeneratorR314 generator) {
      this.generator = generator;
   }

   @Override
   public GeneratorR314$RowDto mapRow(ResultSet rs) throws SQLException {
      GeneratorR314$RowDto dto = new GeneratorR314$RowDto();
      GeneratorR314$RowDto.setUserId(dto, rs.getString(1));
      GeneratorR314$RowDto.setUserName(dto, rs.getString(2));
      GeneratorR314$RowDto.setActivityId(dto, rs.getString(3));
      GeneratorR314$RowDto.setActivityTitle(dto, rs.getString(4));
      String flag = rs.getString(6);
      boolean flagged;
      // wasNull reports on the column read last, so it must come directly after getString(6). A
      // NULL flag or the text "0" leaves the row unflagged, and any other value flags it.
      if(!rs.wasNull() && !"0".equals(flag)) {
         flagged = true;
      } else {
         flagged = false;
      }

      // getFloat gives 0 for SQL NULL, so a missing grade takes the non-positive branch below.
      float grade = rs.getFloat(7);
      GeneratorR314$RowDto.setAttemptCount(dto, rs.getInt(8));
      String result;
      if(flagged) {
         result = grade > 0.0F?"":"";
      } else {
         result = fallbackText;
      }

      GeneratorR314$RowDto.setResult(dto, result);
      return dto;
   }

   private static SQLException passThrough(SQLException e) {
      return e;
   }
}
