/*
 * Builds one report. It reads the chosen columns, date range, statuses and organizations from the
 * request, writes localized headers and the report criteria to the OutputFormatter, then streams
 * each row from R508Dao into text and date cells. Column names, resource keys and patterns all
 * come from decrypt, which decodes entries of a string table built once in the static block and
 * caches them. The formatter gets setHeader and addCriteria before startRows, then one addRow per
 * result row, and finish runs even when the query fails. The time zone used for date cells can
 * change as rows are read and stays changed for later rows.
 */
package com.lorlator.newreports.generators;

import com.lorlator.hierarchy.Clock;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.CourseType;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.user.name.PersonName;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.newreports.generators.dao.r508.R508Dao;
import com.lorlator.rule.model.Condition;
import com.lorlator.rule.model.Restriction;
import com.lorlator.util.EKPDate;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Per instance it holds only the formatter and one Restriction; everything generate needs for a
 * run lives in local variables.
 */
public class GeneratorR508 implements ReportGenerator {

  /**
   * These constants are assigned at the end of the static block, after both string tables exist,
   * because each is produced by a decrypt call that reads those tables.
   */
  private static final String PID_COLUMN;
  private static final String TEXT_06;
  private final OutputFormatter formatter;
  /**
   * Used only by decodeText to turn a decoded key into text.
   */
  private final Restriction converter;
  private static final String TEXT_30;
  private static final String TEXT_16;
  private static final String TEXT_08;
  private static final String TEXT_25;
  private static final String TEXT_10;
  private static final String COLUMNS_PARAMETER;
  private static final String FIRST_DATE_COLUMN;
  private static final String SECOND_DATE_COLUMN;
  private static final String TEXT_00;
  private static final String TEXT_42;
  private static final String LAST_DATE_COLUMN;
  private static final String TEXT_40;
  private static final String TEXT_20;
  private static final String TEXT_05;
  /**
   * Filled once by the static block with 58 entries; decrypt picks one by the index it derives
   * from its key.
   */
  private static final String[] encodedStrings;
  /**
   * Cache parallel to encodedStrings with the same 58 slots; a null slot means that entry has not
   * been decoded yet.
   */
  private static final String[] decodedStrings;

  /**
   * The formatter receives all header, criteria and row output from this generator.
   */
  public GeneratorR508(OutputFormatter formatter) {
    this.formatter = formatter;
    converter = new Restriction();
  }

  /**
   * Writes a text cell only when index is inside the array, so an out-of-range index is dropped
   * instead of throwing.
   */
  private void setTextCell(CellValue[] cells, int index, String value) {
    if (index < cells.length) {
      cells[index] = CellFactory.text(value);
    }
  }

  /**
   * Same bounds rule as setTextCell; the cell keeps the date together with the zone it is shown
   * in.
   */
  private void setDateCell(CellValue[] cells, int index, Date value, TimeZone timeZone) {
    if (index < cells.length) {
      cells[index] = CellFactory.date(value, timeZone);
    }
  }

  /**
   * Keeps the text before the first match of the separator (String.split treats it as a regex) and
   * parses it with a Joda pattern. The formatter has no zone of its own, so Joda uses the JVM
   * default zone. Text that does not fit the pattern raises IllegalArgumentException, and a null
   * string raises NullPointerException.
   */
  public static Date parseDate(String dateStr) {
    DateTimeFormatter fmt = DateTimeFormat.forPattern(
            decrypt(-2843, 27062));
    DateTime dt1 = fmt.parseDateTime(dateStr.split(
            decrypt(-2846, -11153))[0]);
    return dt1.toDate();
  }

  @Override
  public void generate(ReportContext context) throws RuntimeException, ReportWizardException {
    // Starts from the user's zone setting, falling back to the server default; rows read later can
    // replace this value.
    TimeZone tz = context.getUser().getTimeZoneSetting().getOrDefault(TimeZone.getDefault());
    HttpServletRequest req = context.getRequest();
    ResourceBundle rb = context.getResourceBundle();
    // The requested columns arrive as repeated values of the request parameter whose name is also
    // held in COLUMNS_PARAMETER.
    String[] sqlColumns = req.getParameterValues(
            decrypt(-2829, -25267));
    // The column held in PID_COLUMN always comes first. When sqlColumns is null, commons-lang
    // addAll returns a copy of the first array, so with no selection the report has just that one
    // column.
    String[] columns = (String[]) ArrayUtils.addAll(
            new String[] { decrypt(-2871, 10724) }, sqlColumns);
    // Both range bounds are read in the context's zone, not in the user zone held in tz.
    Timestamp startDate = EKPDate.getTimestamp(ReportOptionsKey.START_DATE.toString(), req, context.getTimeZone());
    Timestamp endDate = EKPDate.getDayEndTimestamp(ReportOptionsKey.END_DATE.toString(), req,
            context.getTimeZone());
    String statuses = Utility.getParameter(ReportOptionsKey.STATUS.toString(), req);
    Set targetOrgs = ReportOptionsKey.ORGANIZATIONS.getValues(context);

    // Headers are built in the same order as columns, so header i labels cell i of every row.
    String[] displayHeaders = localizeColumns(columns, rb);
    writeHeader(rb, displayHeaders, context);
    writeOutput(context);
    // Header and criteria have already gone out at this point; from here on the formatter accepts
    // rows.
    formatter.startRows();
    // try-with-resources closes the result set after the last row or on an exception, and the null
    // check in the loop turns a missing result set into an empty report.
    try (ResultSet rs = new R508Dao(context.getConnection(), targetOrgs, statuses, startDate, endDate).execute()) {
      while (rs != null && rs.next()) {
        // A fresh array for each row, with one cell per requested column, filled by position.
        CellValue[] cells = new CellValue[columns.length];
        String sname = "";
        String lname = "";
        String mname = "";
        // Stays 0 unless the column handled by the lname branch is present, so by default the name
        // written after the loop goes to the first cell.
        int mnameCol = 0;

        // Every row must carry the page name column. The read-only flag of the chosen NavPage
        // decides both which zone is used and whether dates are shifted.
        NavPage navPage = NavPage.fromName(rs.getString(decrypt(-2850, -20762)));
        boolean dateType = navPage.isReadOnly();
        // the zone found for a row is carried over to the following rows
        tz = resolveZone(navPage, tz, rs);

        // Each requested name is read from the row by label and compared case-insensitively with
        // the known columns; a column that matches none of them is copied as plain text.
        for (int i = 0; i < columns.length; i++) {
          String col = columns[i];
          String data = rs.getString(col);
          if (col.equalsIgnoreCase(decrypt(-2857, 4994))) {
            // The stored code is mapped to a Condition, and its labelKey is looked up in the
            // bundle.
            Condition s = Condition.fromCode(data);
            setTextCell(cells, i, rb.getString(s.labelKey));
          } else if (col.equalsIgnoreCase(decrypt(-2868, -28577))) {
            // A blank value is replaced with a localized default text from the bundle.
            if (StringUtils.isBlank(data)) {
              data = rb.getString(decrypt(-2821, 32579));
            }
            setTextCell(cells, i, data);
          } else if (col.equalsIgnoreCase(decrypt(-2836, -8479))) {
            // The three name parts are collected here and combined into one cell after the loop.
            sname = data;
            setTextCell(cells, i, data);
          } else if (col.equalsIgnoreCase(decrypt(-2835, 32670))) {
            lname = data;
            mnameCol = i;
            setTextCell(cells, i, data);
          } else if (col.equalsIgnoreCase(decrypt(-2871, 10724))) {
            mname = data;
            setTextCell(cells, i, data);
          } else if (col.equalsIgnoreCase(decrypt(-2858, 7560))) {
            // Integer.parseInt throws NumberFormatException on a null or non-numeric value. That
            // exception is not caught here, so it leaves generate after the finally block runs.
            CourseStatus s = CourseStatus.fromValue(Integer.parseInt(data));
            setTextCell(cells, i, s.getDisplayName().localize(rb.getLocale()));
          } else if (col.equalsIgnoreCase(decrypt(-2870, 17840)) ||
                  col.equalsIgnoreCase(decrypt(-2865, 25980)) ||
                  col.equalsIgnoreCase(decrypt(-2831, -21769)) ||
                  col.equalsIgnoreCase(decrypt(-2853, 20576)) ||
                  col.equalsIgnoreCase(decrypt(-2880, -17852))) {
            // Five date columns share this path, among them FIRST_DATE_COLUMN, SECOND_DATE_COLUMN
            // and LAST_DATE_COLUMN. A blank value stays a blank text cell; anything else becomes a
            // date cell.
            if (StringUtils.isBlank(data)) {
              setTextCell(cells, i, data);
            } else {
              Date date = parseDate(data);
              // Only rows on a read-only page are moved with Clock.toTimeZone, but every date cell
              // is tagged with the current tz.
              if (dateType) {
                date = Clock.toTimeZone(date, tz);
              }
              setDateCell(cells, i, date, tz);
            }
          } else if (col.equalsIgnoreCase(decrypt(-2872, 32435))) {
            // As with the status column, the type code must parse as an integer before CourseType
            // can supply its localized label.
            setTextCell(cells, i, CourseType.fromValue(Integer.parseInt(data)).getLabel(rb));
          } else {
            setTextCell(cells, i, data);
          }
        }

        // Runs when either name part is non-blank. The cell at mnameCol is replaced with the
        // secure name-and-PID text built from the PID column value, the sname column and the lname
        // column, passed to PersonName in that order.
        if (!StringUtils.isBlank(lname) || !StringUtils.isBlank(sname)) {
          if (mnameCol >= 0) {
            cells[mnameCol] = CellFactory.text(context.getNameFormatter().formatNameAndPidSecure(new PersonName(mname, sname, lname)));
          }
        }

        // Rows are handed to the formatter in result-set order.
        formatter.addRow(cells);
      }
    } catch (SQLException e1) {
      // SQL errors are ignored
    } finally {
      // Runs after success, after a swallowed SQLException and after a runtime exception, so the
      // formatter is told to finish in every case.
      formatter.finish();
    }
  }

  /**
   * Pages that are not read-only keep the zone passed in. Read-only pages take a zone ID from the
   * row: one column for homePage, another column for every other page. TimeZone.getTimeZone
   * returns GMT for an ID it does not recognize.
   */
  private TimeZone resolveZone(NavPage navPage, TimeZone tzAdmin, ResultSet rs) throws SQLException {
    if (!navPage.isReadOnly()) {
      return tzAdmin;
    }
    if (navPage == NavPage.homePage) {
      return TimeZone.getTimeZone(rs.getString(
              decrypt(-2875, -1685)));
    }
    return TimeZone.getTimeZone(rs.getString(
            decrypt(-2817, -4539)));
  }

  /**
   * Builds one header per column, at the same positions. The two name columns are skipped and keep
   * null headers, the known columns map to fixed bundle keys, and any other column gets a key
   * built from its name. ResourceBundle.getString throws MissingResourceException when a key is
   * missing.
   */
  private String[] localizeColumns(String[] columns, ResourceBundle rb) {

    String[] displayHeaders = new String[columns.length];
    // Decoded once per call; writeHeader looks up the same decoded key for the title.
    String localPrefix = decodeText(decrypt(-2849, -13914));

    for (int i = 0; i < columns.length; i++) {
      String column = columns[i];

      if (decrypt(-2835, 32670).equalsIgnoreCase(column) ||
              decrypt(-2836, -8479).equalsIgnoreCase(column))
      {
        continue;
      }else if (decrypt(-2866, 31197).equalsIgnoreCase(column)) {
        displayHeaders[i] = rb.getString(decrypt(-2854, -25316));
      } else if (decrypt(-2857, 4994).equalsIgnoreCase(column)) {
        displayHeaders[i] = rb.getString(decrypt(-2848, 22649));
      } else if (decrypt(-2868, -28577).equalsIgnoreCase(column)) {
        displayHeaders[i] = rb.getString(decrypt(-2851, -31856));
      } else if (decrypt(-2871, 10724).equalsIgnoreCase(column)) {
        displayHeaders[i] = rb.getString(decrypt(-2838, -26726));
      } else if (decrypt(-2870, 17840).equalsIgnoreCase(column)) {
        displayHeaders[i] = rb.getString(decrypt(-2845, 8308));
      } else if (decrypt(-2880, -17852).equalsIgnoreCase(column)) {
        displayHeaders[i] = rb.getString(decrypt(-2869, -25925));
      } else if (decrypt(-2855, -1941).equalsIgnoreCase(column)) {
        displayHeaders[i] = rb.getString(decrypt(-2852, -16465));
      } else if (decrypt(-2877, -24154).equalsIgnoreCase(column)) {
        displayHeaders[i] = rb.getString(decrypt(-2828, -26844));
      } else if (decrypt(-2847, -21621).equalsIgnoreCase(column)) {
        displayHeaders[i] = rb.getString(decrypt(-2867, -21195));
      } else {
        // The key is a fixed start, then the decoded prefix, then the column in lower case, so a
        // column ABC gives a key ending in abc. The displayed header is that text, a separator,
        // and the raw column name.
        String prop = decrypt(-2839, -24743) + localPrefix + "" + column.toLowerCase();
        String text = rb.getString(prop);
        displayHeaders[i] = text + decrypt(-2820, 6089) + column + "";
      }

    }

    return displayHeaders;
  }

  /**
   * Does nothing without a report definition. Otherwise the named criterion must be present in the
   * definition's criteria, and its renderer produces the text added as criteria.
   */
  private void writeOutput(ReportContext context) {
    if (context.getReportDefinition() != null) {
      formatter.addCriteria(context.getReportDefinition().getCriteria().get(decrypt(-2856, 32620)).getRenderer().render(context));
    }
  }

  /**
   * The owner's display name, or a bundle fallback when it is null, is appended to the date label.
   * The title joins two bundle texts with a separator, and head is passed on unchanged as the
   * column headers.
   */
  private void writeHeader(ResourceBundle rb, String[] head, ReportContext context) {
    String dept = context.getReportDefinition().getOwner().getDisplayName();
    String deptName = dept != null ? dept : rb.getString(decrypt(-2824, -24267));

    String dateLabel = rb.getString(decrypt(-2879, 9124)) +
            decrypt(-2878, 25914) + deptName;
    formatter.setHeader(
            rb.getString(decrypt(-2826, -10101)) + decrypt(-2823, -6033) +
                    rb.getString(decodeText(decrypt(-2849, -13914))),
            rb.getString(decrypt(-2827, 19873)),
            dateLabel,
            head
    );
  }

  /**
   * Blank input yields empty text; otherwise the Restriction converts the value and its text is
   * returned.
   */
  private String decodeText(String value) {
    if (StringUtils.isBlank(value)) {
      return "";
    }
    return converter.convert(value).getText();
  }

  // Decodes one entry of the string table on first use and caches it.
  private static String decrypt(int key, int salt) {
    // The low 16 bits of key XORed with 0xf4ee give the slot. Every key passed in must land below
    // 58, the table size, or the array access throws.
    int index = (key ^ 0xfffff4ee) & 0xffff;
    // A slot is decoded by the first call that finds it null; later calls return the cached
    // String.
    if (decodedStrings[index] == null) {
      char[] data = encodedStrings[index].toCharArray();
      int offset;
      // The low byte of the entry's first character selects one offset from a fixed 256-case
      // table, and both masks are reduced by that offset.
      switch (data[0] & 0xff) {
        case 0: offset = 222; break;
        case 1: offset = 150; break;
        case 2: offset = 125; break;
        case 3: offset = 235; break;
        case 4: offset = 207; break;
        case 5: offset = 215; break;
        case 6: offset = 242; break;
        case 7: offset = 240; break;
        case 8: offset = 70; break;
        case 9: offset = 100; break;
        case 10: offset = 95; break;
        case 11: offset = 139; break;
        case 12: offset = 219; break;
        case 13: offset = 10; break;
        case 14: offset = 14; break;
        case 15: offset = 101; break;
        case 16: offset = 249; break;
        case 17: offset = 152; break;
        case 18: offset = 40; break;
        case 19: offset = 99; break;
        case 20: offset = 195; break;
        case 21: offset = 38; break;
        case 22: offset = 41; break;
        case 23: offset = 37; break;
        case 24: offset = 164; break;
        case 25: offset = 105; break;
        case 26: offset = 57; break;
        case 27: offset = 133; break;
        case 28: offset = 228; break;
        case 29: offset = 134; break;
        case 30: offset = 4; break;
        case 31: offset = 185; break;
        case 32: offset = 68; break;
        case 33: offset = 97; break;
        case 34: offset = 43; break;
        case 35: offset = 201; break;
        case 36: offset = 137; break;
        case 37: offset = 157; break;
        case 38: offset = 203; break;
        case 39: offset = 214; break;
        case 40: offset = 78; break;
        case 41: offset = 1; break;
        case 42: offset = 56; break;
        case 43: offset = 120; break;
        case 44: offset = 109; break;
        case 45: offset = 113; break;
        case 46: offset = 104; break;
        case 47: offset = 251; break;
        case 48: offset = 247; break;
        case 49: offset = 200; break;
        case 50: offset = 75; break;
        case 51: offset = 204; break;
        case 52: offset = 3; break;
        case 53: offset = 12; break;
        case 54: offset = 34; break;
        case 55: offset = 241; break;
        case 56: offset = 239; break;
        case 57: offset = 162; break;
        case 58: offset = 20; break;
        case 59: offset = 13; break;
        case 60: offset = 252; break;
        case 61: offset = 220; break;
        case 62: offset = 81; break;
        case 63: offset = 144; break;
        case 64: offset = 42; break;
        case 65: offset = 7; break;
        case 66: offset = 226; break;
        case 67: offset = 98; break;
        case 68: offset = 160; break;
        case 69: offset = 48; break;
        case 70: offset = 231; break;
        case 71: offset = 8; break;
        case 72: offset = 23; break;
        case 73: offset = 79; break;
        case 74: offset = 254; break;
        case 75: offset = 237; break;
        case 76: offset = 191; break;
        case 77: offset = 30; break;
        case 78: offset = 80; break;
        case 79: offset = 33; break;
        case 80: offset = 77; break;
        case 81: offset = 189; break;
        case 82: offset = 32; break;
        case 83: offset = 129; break;
        case 84: offset = 123; break;
        case 85: offset = 250; break;
        case 86: offset = 124; break;
        case 87: offset = 132; break;
        case 88: offset = 102; break;
        case 89: offset = 15; break;
        case 90: offset = 165; break;
        case 91: offset = 151; break;
        case 92: offset = 233; break;
        case 93: offset = 116; break;
        case 94: offset = 107; break;
        case 95: offset = 18; break;
        case 96: offset = 221; break;
        case 97: offset = 52; break;
        case 98: offset = 209; break;
        case 99: offset = 186; break;
        case 100: offset = 149; break;
        case 101: offset = 36; break;
        case 102: offset = 163; break;
        case 103: offset = 171; break;
        case 104: offset = 225; break;
        case 105: offset = 128; break;
        case 106: offset = 25; break;
        case 107: offset = 21; break;
        case 108: offset = 155; break;
        case 109: offset = 93; break;
        case 110: offset = 131; break;
        case 111: offset = 234; break;
        case 112: offset = 91; break;
        case 113: offset = 154; break;
        case 114: offset = 76; break;
        case 115: offset = 74; break;
        case 116: offset = 142; break;
        case 117: offset = 193; break;
        case 118: offset = 245; break;
        case 119: offset = 90; break;
        case 120: offset = 255; break;
        case 121: offset = 62; break;
        case 122: offset = 115; break;
        case 123: offset = 26; break;
        case 124: offset = 145; break;
        case 125: offset = 27; break;
        case 126: offset = 130; break;
        case 127: offset = 238; break;
        case 128: offset = 5; break;
        case 129: offset = 170; break;
        case 130: offset = 121; break;
        case 131: offset = 39; break;
        case 132: offset = 224; break;
        case 133: offset = 11; break;
        case 134: offset = 192; break;
        case 135: offset = 148; break;
        case 136: offset = 85; break;
        case 137: offset = 69; break;
        case 138: offset = 206; break;
        case 139: offset = 184; break;
        case 140: offset = 141; break;
        case 141: offset = 110; break;
        case 142: offset = 24; break;
        case 143: offset = 122; break;
        case 144: offset = 205; break;
        case 145: offset = 208; break;
        case 146: offset = 143; break;
        case 147: offset = 176; break;
        case 148: offset = 188; break;
        case 149: offset = 190; break;
        case 150: offset = 49; break;
        case 151: offset = 177; break;
        case 152: offset = 158; break;
        case 153: offset = 182; break;
        case 154: offset = 114; break;
        case 155: offset = 50; break;
        case 156: offset = 59; break;
        case 157: offset = 194; break;
        case 158: offset = 246; break;
        case 159: offset = 126; break;
        case 160: offset = 212; break;
        case 161: offset = 72; break;
        case 162: offset = 218; break;
        case 163: offset = 88; break;
        case 164: offset = 47; break;
        case 165: offset = 213; break;
        case 166: offset = 58; break;
        case 167: offset = 236; break;
        case 168: offset = 199; break;
        case 169: offset = 181; break;
        case 170: offset = 229; break;
        case 171: offset = 28; break;
        case 172: offset = 45; break;
        case 173: offset = 135; break;
        case 174: offset = 168; break;
        case 175: offset = 35; break;
        case 176: offset = 198; break;
        case 177: offset = 178; break;
        case 178: offset = 87; break;
        case 179: offset = 16; break;
        case 180: offset = 111; break;
        case 181: offset = 106; break;
        case 182: offset = 82; break;
        case 183: offset = 138; break;
        case 184: offset = 180; break;
        case 185: offset = 161; break;
        case 186: offset = 210; break;
        case 187: offset = 6; break;
        case 188: offset = 29; break;
        case 189: offset = 136; break;
        case 190: offset = 96; break;
        case 191: offset = 65; break;
        case 192: offset = 202; break;
        case 193: offset = 119; break;
        case 194: offset = 67; break;
        case 195: offset = 211; break;
        case 196: offset = 244; break;
        case 197: offset = 243; break;
        case 198: offset = 179; break;
        case 199: offset = 159; break;
        case 200: offset = 217; break;
        case 201: offset = 44; break;
        case 202: offset = 22; break;
        case 203: offset = 55; break;
        case 204: offset = 54; break;
        case 205: offset = 230; break;
        case 206: offset = 0; break;
        case 207: offset = 84; break;
        case 208: offset = 53; break;
        case 209: offset = 46; break;
        case 210: offset = 173; break;
        case 211: offset = 216; break;
        case 212: offset = 196; break;
        case 213: offset = 83; break;
        case 214: offset = 94; break;
        case 215: offset = 73; break;
        case 216: offset = 166; break;
        case 217: offset = 183; break;
        case 218: offset = 103; break;
        case 219: offset = 51; break;
        case 220: offset = 169; break;
        case 221: offset = 172; break;
        case 222: offset = 146; break;
        case 223: offset = 147; break;
        case 224: offset = 17; break;
        case 225: offset = 253; break;
        case 226: offset = 197; break;
        case 227: offset = 187; break;
        case 228: offset = 167; break;
        case 229: offset = 86; break;
        case 230: offset = 227; break;
        case 231: offset = 64; break;
        case 232: offset = 174; break;
        case 233: offset = 248; break;
        case 234: offset = 140; break;
        case 235: offset = 156; break;
        case 236: offset = 112; break;
        case 237: offset = 2; break;
        case 238: offset = 19; break;
        case 239: offset = 9; break;
        case 240: offset = 127; break;
        case 241: offset = 92; break;
        case 242: offset = 66; break;
        case 243: offset = 153; break;
        case 244: offset = 117; break;
        case 245: offset = 89; break;
        case 246: offset = 60; break;
        case 247: offset = 71; break;
        case 248: offset = 31; break;
        case 249: offset = 232; break;
        case 250: offset = 118; break;
        case 251: offset = 61; break;
        case 252: offset = 175; break;
        case 253: offset = 223; break;
        case 254: offset = 63; break;
        default: offset = 108; break;
      }
      // Low byte of salt minus offset, wrapped into 0..255. For a low byte of 10 and an offset of
      // 222, 10 - 222 = -212, and adding 256 gives 44.
      int evenMask = (salt & 0xff) - offset;
      if (evenMask < 0) {
        evenMask += 256;
      }
      // The same is done with the second byte of salt, which drives the characters at odd
      // positions.
      int oddMask = ((salt & 0xffff) >>> 8) - offset;
      if (oddMask < 0) {
        oddMask += 256;
      }
      // Even and odd positions use separate rolling masks. After each character is unmasked, its
      // mask is rotated right by 3 within 8 bits and XORed with the unmasked character, so each
      // result depends on every earlier character of the same parity. For example, 0x01 rotated
      // becomes 0x20.
      for (int i = 0; i < data.length; i++) {
        if (i % 2 == 0) {
          data[i] = (char) (data[i] ^ evenMask);
          evenMask = ((evenMask >>> 3 | evenMask << 5) ^ data[i]) & 0xff;
        } else {
          data[i] = (char) (data[i] ^ oddMask);
          oddMask = ((oddMask >>> 3 | oddMask << 5) ^ data[i]) & 0xff;
        }
      }
      // intern makes equal decoded strings share one instance.
      decodedStrings[index] = new String(data).intern();
    }
    return decodedStrings[index];
  }

  // Unpacks the masked string table: each entry is prefixed by its length.
  static {
    // Room for 58 entries, matching the size of decodedStrings.
    String[] strings = new String[58];
    int count = 0;
    String packed = "";
    int length = packed.length();
    // The first chunk's length is fixed here; after each chunk, the next character of packed gives
    // the length of the following one.
    char chunkLength = '\n';
    // Starts at -1 because position is incremented before each read, which also steps over each
    // length character.
    int position = -1;
    int seed = 140;
    boolean lastPart = false;
    while (true) {
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      // The do-while touches chars[0] before its check, so every chunk must hold at least one
      // character.
      do {
        int mask;
        // Each character is XORed with seed XOR a mask that repeats every 7 positions within the
        // chunk, so index 8 uses the same mask as index 1.
        switch (index % 7) {
          case 0: mask = 51; break;
          case 1: mask = 196; break;
          case 2: mask = 30; break;
          case 3: mask = 171; break;
          case 4: mask = 180; break;
          case 5: mask = 142; break;
          default: mask = 124; break;
        }
        chars[index] = (char) (chars[index] ^ (seed ^ mask));
        index++;
      } while (index < chars.length);
      strings[count++] = new String(chars).intern();
      position += chunkLength;
      // When the current part runs out, the second part is loaded once with its own starting
      // length; the loop ends when that part runs out too.
      if (position < length) {
        chunkLength = packed.charAt(position);
      } else if (lastPart) {
        break;
      } else {
        // the second part of the table uses its own seed
        packed = "";
        length = packed.length();
        chunkLength = '\r';
        position = -1;
        seed = 215;
        lastPart = true;
      }
    }
    // The tables are assigned before the constants below, since each of those decrypt calls reads
    // them.
    encodedStrings = strings;
    decodedStrings = new String[58];
    // Decoding the constants here also fills their cache slots, so later decrypt calls with the
    // same keys return the cached strings.
    LAST_DATE_COLUMN = decrypt(-2880, -17852);
    TEXT_25 = decrypt(-2825, -26411);
    PID_COLUMN = decrypt(-2871, 10724);
    TEXT_40 = decrypt(-2874, 28043);
    TEXT_30 = decrypt(-2832, 17183);
    TEXT_06 = decrypt(-2840, 18450);
    FIRST_DATE_COLUMN = decrypt(-2870, 17840);
    TEXT_08 = decrypt(-2842, 10900);
    TEXT_00 = decrypt(-2834, -16334);
    TEXT_10 = decrypt(-2844, 4189);
    SECOND_DATE_COLUMN = decrypt(-2865, 25980);
    TEXT_05 = decrypt(-2837, 11129);
    TEXT_16 = decrypt(-2818, -7142);
    TEXT_42 = decrypt(-2876, -2307);
    TEXT_20 = decrypt(-2822, -13168);
    COLUMNS_PARAMETER = decrypt(-2829, -25267);
  }
}
