/*
 * Maps one report query row to a GeneratorR316$RowDto. It copies the user, completion time,
 * attempt, activity and item-count columns, localizes a title, and derives a result string. The
 * constructor stores the ResourceBundle, and mapRow uses that bundle's locale for every row. The
 * static initializer builds the fallback text once per class load for unflagged rows.
 */
package com.lorlator.newreports.generators;

import com.lorlator.appl.language.LanguageResolver2;
import com.lorlator.graph.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

class GeneratorR316$1 implements RowMapper<GeneratorR316$RowDto> {
   final ResourceBundle bundle;
   final GeneratorR316 generator;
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
               mask = 115;
               break;
            case 1:
               mask = 211;
               break;
            case 2:
               mask = 133;
               break;
            case 3:
               mask = 181;
               break;
            case 4:
               mask = 50;
               break;
            case 5:
               mask = 16;
               break;
            default:
               mask = 166;
            }

            // The mask cycles with index modulo 7, and each character is XORed with 21 ^ mask once
            // as the loop moves forward.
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

   GeneratorR316$1(GeneratorR316 generator, ResourceBundle bundle) {
      this.generator = generator;
      this.bundle = bundle;
   }

   @Override
   public GeneratorR316$RowDto mapRow(ResultSet rs) throws SQLException {
      GeneratorR316$RowDto dto = new GeneratorR316$RowDto();
      GeneratorR316$RowDto.setUserId(dto, rs.getString(1));
      // The sentinel is fetched for each row and is used only with the data-type column, to decide
      // whether the flag logic applies.
      int sentinel = ReportGeneratorConstants.getSentinel();
      GeneratorR316$RowDto.setUserName(dto, rs.getString(2));
      GeneratorR316$RowDto.setCompletionDate(dto, rs.getTimestamp(3));
      GeneratorR316$RowDto.setAttemptNumber(dto, rs.getInt(4));
      GeneratorR316$RowDto.setActivityId(dto, rs.getString(5));
      GeneratorR316$RowDto.setActivityTitle(dto, rs.getString(6));
      int dataType = rs.getInt(7);
      String flag = rs.getString(8);
      boolean flagged;
      // wasNull applies to the most recent read, so it must directly follow getString(8). A NULL
      // or "0" flag means unflagged.
      if(!rs.wasNull() && !"0".equals(flag)) {
         flagged = true;
      } else {
         flagged = false;
      }

      float generalGrade = rs.getFloat(9);
      GeneratorR316$RowDto.setItemCount(dto, rs.getInt(10));
      String title = rs.getString(11);
      // Column 11 is resolved and localized to this bundle's locale, so mappers built with
      // different bundles give different titles for the same row.
      GeneratorR316$RowDto.setLocalizedTitle(dto, LanguageResolver2.resolve(title).localize(this.bundle.getLocale()));
      String result;
      // Only data type 4 with a nonzero sentinel skips the flag and grade check. For example, data
      // type 4 with sentinel 0, or data type 3 with any sentinel, still goes through the flag
      // branch.
      if(dataType != 4 || sentinel == 0) {
         if(flagged) {
            result = generalGrade > 0.0F?"":"";
         } else {
            result = fallbackText;
         }
      } else {
         result = "";
      }

      GeneratorR316$RowDto.setResult(dto, result);
      return dto;
   }

   private static SQLException passThrough(SQLException e) {
      return e;
   }
}
