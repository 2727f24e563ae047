/*
 * Turns one user query row into the 25 cell strings of a user export line, reading twenty result
 * columns in order and padding fixed positions with empty strings. The exporter passed to the
 * constructor only supplies the source label for the second cell, and the shared array in
 * TableExporter decides whether a message is shown after mapping.
 */
package com.lorlator.external.report.export;

import com.lorlator.appl.user.UserStatus;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;
import com.lorlator.view.ViewContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

class UserRowMapper
  implements RowMapper<List<String>>
{
  final UserExporter source;
  private static final String MESSAGE;

  static {
      char[] chars = "".toCharArray();
      int index = 0;
      do
      {
          int key;
          // The key repeats every seven characters, chosen by position modulo 7.
          switch (index % 7)
          {
          case 0:
              key = 167;
              break;
          case 1:
              key = 77;
              break;
          case 2:
              key = 99;
              break;
          case 3:
              key = 1;
              break;
          case 4:
              key = 193;
              break;
          case 5:
              key = 162;
              break;
          default:
              key = 42;
              break;
          }
          chars[index] = (char)(chars[index] ^ (137 ^ key));
          index++;
      } while (index < chars.length);
      MESSAGE = new String(chars).intern();
  }

  UserRowMapper(UserExporter exporter)
  {
      source = exporter;
  }

  @Override
  public final List<String> mapRow(ResultSet rs) throws SQLException
  {
      String userName = rs.getString(1);
      String fullName = ResultSetReader.readString(rs, 2);
      String[] strings = TableExporter.getStrings();
      String firstName = ResultSetReader.readString(rs, 3);
      String middleName = ResultSetReader.readString(rs, 4);
      String middleInitial = "";

      // The middle initial is the first character of the trimmed middle name, so " Ann " gives
      // "A"; a null or blank name leaves it empty.
      if ((middleName != null) && (!middleName.trim().equals(""))) {
          middleInitial = middleName.trim().substring(0, 1);
      }

      String lastName = ResultSetReader.readString(rs, 5);
      String title = ResultSetReader.readString(rs, 6);

      // Column 7 holds the status ordinal used to index UserStatus.values(); an ordinal outside
      // that range throws ArrayIndexOutOfBoundsException.
      UserStatus accountState = UserStatus.values()[rs.getInt(7)];
      // Suspended accounts count as activated along with active ones; every other status does not.
      boolean active = accountState == UserStatus.ACTIVE || accountState == UserStatus.SUSPENDED;
      String activated = SessionMatcher.formatFlag(active);

      String lastLogin = SessionMatcher.formatTimestamp(rs.getTimestamp(8));

      // Logged-in is always written as the false flag, with no column read for it.
      String loggedin = SessionMatcher.formatFlag(false);

      String phone1 = ResultSetReader.readString(rs, 9);

      String phone2 = ResultSetReader.readString(rs, 10);

      String phone3 = ResultSetReader.readString(rs, 11);

      String email1 = ResultSetReader.readString(rs, 12);

      String email2 = ResultSetReader.readString(rs, 13);

      String blank = "";
      String addr1 = ResultSetReader.readString(rs, 14);

      String addr2 = ResultSetReader.readString(rs, 15);
      String city = ResultSetReader.readString(rs, 16);
      String state = ResultSetReader.readString(rs, 17);
      String zip = ResultSetReader.readString(rs, 18);
      String country = ResultSetReader.readString(rs, 19);

      String primarysource = ResultSetReader.readString(rs, 20);

      String create_date = "";
      // Cells three, seventeen and twenty-five are always empty; the order here fixes the column
      // order of the CSV line.
      List<String> row = Arrays.asList(new String[] { userName, UserExporter.getSourceLabel(source), "", fullName, firstName, middleInitial, lastName, title, activated, lastLogin, loggedin, phone1, phone2, phone3, email1, email2, blank, addr1, addr2, city, state, zip, country, primarysource, create_date });
      if (strings == null)
          ViewContext.showMessage(MESSAGE);
      return row;
  }
}
