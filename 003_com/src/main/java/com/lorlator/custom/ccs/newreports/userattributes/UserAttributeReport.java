package com.lorlator.custom.ccs.newreports.userattributes;

import com.lorlator.db.ResultSetReader;
import com.lorlator.appl.permission.rule.RuleGroup;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.report.wizard.criteria.UserAttr;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.util.EKPDate;
import com.lorlator.util.ListJoiner;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class UserAttributeReport implements ReportGenerator
  {
  private final OutputFormatter formatter;

  private final UserAttr userAttr1 = new UserAttr(1, RuleGroup.USER_ATTRIBUTE_1);
  private final UserAttr userAttr2 = new UserAttr(2, RuleGroup.USER_ATTRIBUTE_2);
  private final UserAttr userAttr3 = new UserAttr(3, RuleGroup.USER_ATTRIBUTE_3);
  private final UserAttr userAttr4 = new UserAttr(4, RuleGroup.USER_ATTRIBUTE_4);
  private final UserAttr userAttr5 = new UserAttr(5, RuleGroup.USER_ATTRIBUTE_5);
  private final UserAttr userAttr6 = new UserAttr(6, RuleGroup.USER_ATTRIBUTE_6);
  private final UserAttr userAttr7 = new UserAttr(7, RuleGroup.USER_ATTRIBUTE_7);
  private final UserAttr userAttr8 = new UserAttr(8, RuleGroup.USER_ATTRIBUTE_8);
  private Timestamp since = null;
  private String userFilter = "";
  private Set<String> attrValues = null;
  private Set<String> selectedGroups = null;

  // per-position masks used when unpacking the encoded string table
  private static final int[] CHUNK_MASKS = {47, 172, 95, 89, 12, 236, 13};

  // substitution table selected by the first character of an encoded string
  private static final int[] DECODE_KEYS = {
      222, 42, 106, 46, 182, 86, 8, 2, 183, 185, 134, 52, 113, 118, 188, 126,
      220, 146, 227, 143, 136, 57, 1, 240, 124, 162, 211, 216, 117, 95, 105, 130,
      209, 164, 53, 175, 10, 246, 23, 4, 161, 112, 191, 97, 212, 92, 225, 253,
      33, 210, 135, 148, 61, 27, 213, 84, 107, 29, 179, 67, 237, 158, 81, 71,
      154, 147, 9, 120, 155, 190, 34, 123, 122, 192, 214, 111, 76, 49, 127, 245,
      206, 63, 13, 41, 157, 152, 75, 176, 96, 12, 109, 6, 199, 137, 21, 133,
      224, 24, 104, 36, 250, 11, 28, 238, 167, 15, 40, 140, 160, 60, 32, 100,
      156, 248, 116, 251, 91, 132, 35, 195, 0, 168, 119, 18, 47, 30, 70, 230,
      102, 72, 69, 247, 235, 144, 25, 65, 203, 125, 202, 74, 232, 193, 54, 249,
      197, 87, 19, 115, 234, 138, 236, 242, 153, 38, 218, 255, 58, 233, 181, 187,
      108, 169, 90, 68, 208, 7, 207, 163, 66, 139, 170, 121, 22, 145, 31, 186,
      43, 142, 184, 78, 165, 189, 89, 26, 180, 56, 159, 150, 45, 141, 98, 252,
      48, 173, 217, 103, 243, 83, 149, 17, 201, 101, 151, 3, 20, 114, 129, 229,
      77, 219, 59, 226, 215, 223, 93, 228, 39, 177, 110, 51, 241, 200, 204, 174,
      94, 166, 221, 99, 73, 196, 85, 16, 205, 239, 50, 194, 244, 254, 55, 88,
      171, 172, 198, 128, 231, 5, 64, 62, 131, 14, 44, 82, 178, 80, 37, 79
  };

  private static final String[] encodedStrings;
  private static final String[] decodedCache;

  static
    {
    String[] strings = new String[111];
    int count = 0;
    String blob = "";
    int blobLength = blob.length();
    char chunkLength = 'F';
    int pos = -1;
    int mask = 77;
    boolean lastBlob = false;
    while (true)
      {
      pos++;
      char[] chunk = blob.substring(pos, pos + chunkLength).toCharArray();
      int j = 0;
      do
        {
        chunk[j] = (char) (chunk[j] ^ (mask ^ CHUNK_MASKS[j % 7]));
        j++;
        }
      while (j < chunk.length);
      strings[count++] = new String(chunk).intern();
      pos += chunkLength;
      if (pos < blobLength)
        {
        // the character after each chunk holds the length of the next one
        chunkLength = blob.charAt(pos);
        continue;
        }
      if (lastBlob)
        {
        break;
        }
      blob = "";
      blobLength = blob.length();
      chunkLength = '\u0006';
      pos = -1;
      mask = 67;
      lastBlob = true;
      }
    encodedStrings = strings;
    decodedCache = new String[111];
    }

  /**
   * This class needs to know exactly which output format it is going to be
   * responsible for generating. Set that format up here.
   *
   * @param formatter the destination of the data we process.
   */
  public UserAttributeReport(OutputFormatter formatter)
    {
    this.formatter = formatter;
    }

  @Override
  public void generate(ReportContext context) throws java.sql.SQLException, ReportWizardException
    {
    ResourceBundle bundle = context.getBundle();
    Connection con = context.getConnection();
    HttpServletRequest request = context.getRequest();
    List<String> colHeaders = new ArrayList<String>();
    colHeaders.add(bundle.getString(decodeString(12692, 3085)));
    colHeaders.add(bundle.getString(decodeString(12784, -12260)));
    colHeaders.add(bundle.getString(decodeString(12754, -31721)));
    colHeaders.add(bundle.getString(decodeString(12752, 15869)));
    colHeaders.add(bundle.getString(decodeString(12697, 17448)));
    colHeaders.add(bundle.getString(decodeString(12712, 16348)));
    colHeaders.add(bundle.getString(decodeString(12768, -19648)));
    colHeaders.add(bundle.getString(decodeString(12683, -19079)));
    colHeaders.add(bundle.getString(decodeString(12792, -8970)));
    colHeaders.add(bundle.getString(decodeString(12781, -31460)));
    colHeaders.add(bundle.getString(decodeString(12739, -16415)));
    colHeaders.add(bundle.getString(decodeString(12771, 18296)));
    colHeaders.add(bundle.getString(decodeString(12764, 24242)));
    colHeaders.add(bundle.getString(decodeString(12686, 184)));
    colHeaders.add(bundle.getString(decodeString(12708, -3049)));
    colHeaders.add(bundle.getString(decodeString(12719, -5479)));
    colHeaders.add(bundle.getString(decodeString(12681, -22196)));

    userFilter = Utility.getRequestValue(ReportOptionsKey.USER_FILTER.toString(), request);
    attrValues = new HashSet<String>(ListJoiner.split(Utility.getCleanedRequestValue(ReportOptionsKey.ATTRIBUTE_VALUES.toString(), request), ""));
    selectedGroups = ReportOptionsKey.GROUPS.getValues(context);
    since = EKPDate.getTimestamp(ReportOptionsKey.DATE.toString(), request, context.getDateFormat());

    if (context.getUser().getSettings().getUserAttribute1().isEnabled())
      {
      userAttr1.setupDisplayValue(context.getUser(), con);
      }

    if (context.getUser().getSettings().getUserAttribute2().isEnabled())
      {
      userAttr2.setupDisplayValue(context.getUser(), con);
      }

    if (context.getUser().getSettings().getUserAttribute3().isEnabled())
      {
      userAttr3.setupDisplayValue(context.getUser(), con);
      }

    if (context.getUser().getSettings().getUserAttribute4().isEnabled())
      {
      userAttr4.setupDisplayValue(context.getUser(), con);
      }

    if (context.getUser().getSettings().getUserAttribute5().isEnabled())
      {
      userAttr5.setupDisplayValue(context.getUser(), con);
      }

    if (context.getUser().getSettings().getUserAttribute6().isEnabled())
      {
      userAttr6.setupDisplayValue(context.getUser(), con);
      }

    if (context.getUser().getSettings().getUserAttribute7().isEnabled())
      {
      userAttr7.setupDisplayValue(context.getUser(), con);
      }

    if (context.getUser().getSettings().getUserAttribute8().isEnabled())
      {
      userAttr8.setupDisplayValue(context.getUser(), con);
      }

    // build & run the user query
    String userQuery = buildUserQuery();
    List<String[]> users = new ArrayList<String[]>();
    PreparedStatement pstmtUsers = con.prepareStatement(userQuery);
    try
      {
      int i = 1;
      pstmtUsers.setString(i++, userFilter);
      if (selectedGroups != null && !selectedGroups.isEmpty())
        {
        i = Utility.bindParameters(i, pstmtUsers, selectedGroups);
        }
      if (since != null)
        {
        pstmtUsers.setTimestamp(i++, since);
        }
      loadUsers(pstmtUsers, context, users);
      }
    finally
      {
      pstmtUsers.close();
      }

    // build & run the user attribute value query, keyed by user and slice value
    Map<String, ArrayList<String[]>> attributes = new HashMap<String, ArrayList<String[]>>();
    PreparedStatement pstmtAttrValue = con.prepareStatement(buildValueQuery());
    try
      {
      int i = 1;
      pstmtAttrValue.setString(i++, userFilter);
      i = Utility.bindParametersTrimmed(i, pstmtAttrValue, attrValues, true);
      if (since != null)
        {
        pstmtAttrValue.setTimestamp(i++, since);
        }
      loadAttributes(pstmtAttrValue, attributes);
      }
    finally
      {
      pstmtAttrValue.close();
      }

    PreparedStatement pstmt = con.prepareStatement(buildAttributeQuery());
    try
      {
      int i = 1;
      pstmt.setString(i++, userFilter);
      i = Utility.bindParametersTrimmed(i, pstmt, attrValues, true);
      // Write the report
      writeReport(pstmt, context, bundle, colHeaders, users, attributes);
      }
    finally
      {
      pstmt.close();
      formatter.finish();
      }
    }

  /**
   * Executes the attribute query and passes the data on to the OutputFormatter,
   * one table per result row, with a line for every user.
   *
   * @param pstmt the PreparedStatement holding the sql. It must not already have had executeQuery called.
   * @param context the ReportContext. Needed for date and name formats.
   * @param bundle the ResourceBundle. Needed for the resource file entries to get the report title, description, etc.
   * @param colHeaders col headers for the user columns.
   * @param users the user rows loaded by loadUsers.
   * @param attributes the attribute values loaded by loadAttributes.
   * @throws SQLException if an errors happens during query execution or related activities.
   */
  private void writeReport(PreparedStatement pstmt, ReportContext context, ResourceBundle bundle, List<String> colHeaders, List<String[]> users, Map<String, ArrayList<String[]>> attributes) throws SQLException
    {
    boolean isFirstRecord = true;
    int offset = 0;
    int colCount;
    ResultSet rset = pstmt.executeQuery();
    try
      {
      while (rset.next())
        {
        int index;
        String sliceValuePK = ResultSetReader.getString(rset, decodeString(12779, -28211));
        String filter2 = ResultSetReader.getString(rset, decodeString(12757, 6657));
        String filter3 = ResultSetReader.getString(rset, decodeString(12798, 31177));
        String filter1 = ResultSetReader.getString(rset, decodeString(12743, 8824));
        colHeaders.add(bundle.getString(ResultSetReader.getString(rset, decodeString(12747, -6378))));
        if (filter1.equalsIgnoreCase(""))
          {
          colHeaders.add(bundle.getString(ResultSetReader.getString(rset, decodeString(12672, -8092))));
          }
        if (filter2.equalsIgnoreCase(""))
          {
          colHeaders.add(bundle.getString(ResultSetReader.getString(rset, decodeString(12685, -25980))));
          }
        if (filter3.equalsIgnoreCase(""))
          {
          colHeaders.add(bundle.getString(ResultSetReader.getString(rset, decodeString(12684, 11858))));
          }
        String[] headerArray = colHeaders.toArray(new String[colHeaders.size()]);
        if (isFirstRecord)
          {
          formatter.begin(bundle.getString(decodeString(12714, 11860)), bundle.getString(decodeString(12695, 28934)), new String[0]);
          if (context.getUser() != null)
            {
            formatter.writeText(context.getText(decodeString(12740, -29323)));
            }
          }
        else
          {
          formatter.endTable();
          formatter.endSection();
          }
        formatter.writeText(ResultSetReader.getString(rset, decodeString(12759, 11396)) + decodeString(12701, 29935) + ResultSetReader.getString(rset, decodeString(12776, -32734)));
        formatter.writeHeaders(headerArray);

        colHeaders.remove(bundle.getString(ResultSetReader.getString(rset, decodeString(12747, -6378))));
        colHeaders.remove(bundle.getString(ResultSetReader.getString(rset, decodeString(12685, -25980))));
        colHeaders.remove(bundle.getString(ResultSetReader.getString(rset, decodeString(12684, 11858))));
        colHeaders.remove(bundle.getString(ResultSetReader.getString(rset, decodeString(12672, -8092))));
        isFirstRecord = false;
        int length = headerArray.length;

        for (String[] user : users)
          {
          List<String[]> userAttrs = attributes.get(user[0] + sliceValuePK);
          if (userAttrs == null) // no attributes for this user, write empty attribute cells
            {
            CellValue[] cells = new CellValue[length];
            colCount = fillCells(context, bundle, offset, user, cells);
            index = colCount++;
            cells[index] = CellFactory.text("");
            if (filter1.equalsIgnoreCase(""))
              {
              index = colCount++;
              cells[index] = CellFactory.text("");
              }
            if (filter2.equalsIgnoreCase(""))
              {
              index = colCount++;
              cells[index] = CellFactory.text("");
              }
            if (filter3.equalsIgnoreCase(""))
              {
              index = colCount++;
              cells[index] = CellFactory.text("");
              }
            formatter.writeRow(cells); // send the cell values to the formatter
            offset = 0;
            }
          else
            {
            for (String[] attr : userAttrs)
              {
              CellValue[] cells = new CellValue[length];
              colCount = fillCells(context, bundle, offset, user, cells);
              index = colCount++;
              cells[index] = CellFactory.text(attr[0]);
              if (filter1.equalsIgnoreCase(""))
                {
                index = colCount++;
                if (attr[1].equals(""))
                  {
                  cells[index] = CellFactory.text("");
                  }
                else
                  {
                  cells[index] = CellFactory.date(new Date(Long.valueOf(attr[1]).longValue()));
                  }
                }
              if (filter2.equalsIgnoreCase(""))
                {
                index = colCount++;
                cells[index] = CellFactory.text(attr[2]);
                }
              if (filter3.equalsIgnoreCase(""))
                {
                index = colCount++;
                cells[index] = CellFactory.text(attr[3]);
                }
              formatter.writeRow(cells); // send the cell values to the formatter
              offset = 0;
              }
            }
          }
        }
      if (isFirstRecord)
        {
        // no rows at all: write the report header and an empty result
        String[] newArray = colHeaders.toArray(new String[colHeaders.size()]);
        formatter.begin(bundle.getString(decodeString(12714, 11860)), bundle.getString(decodeString(12695, 28934)), newArray);
        if (context.getUser() != null)
          {
          formatter.writeText(context.getText(decodeString(12740, -29323)));
          }
        formatter.writeNoRecords();
        }
      else
        {
        formatter.endTable();
        formatter.endSection();
        }
      }
    finally
      {
      rset.close();
      }
    }

  private int fillCells(ReportContext context, ResourceBundle bundle, int colCount, String[] cookies, CellValue[] cells)
    {
    int index;
    index = colCount++;
    cells[index] = CellFactory.text(cookies[1]);
    index = colCount++;
    cells[index] = CellFactory.text(cookies[2]);
    index = colCount++;
    cells[index] = CellFactory.text(cookies[3]);
    index = colCount++;
    cells[index] = CellFactory.text(cookies[4]);
    index = colCount++;
    cells[index] = CellFactory.text(cookies[5]);
    index = colCount++;
    cells[index] = CellFactory.text(cookies[6]);
    index = colCount++;
    cells[index] = CellFactory.text(cookies[7]);
    index = colCount++;
    cells[index] = CellFactory.text(cookies[8]);
    index = colCount++;
    cells[index] = CellFactory.text(cookies[9]);
    index = colCount++;
    cells[index] = userAttr1.db2CellValue(cookies[10], bundle.getLocale(), context.getTimeZone());
    index = colCount++;
    cells[index] = userAttr2.db2CellValue(cookies[11], bundle.getLocale(), context.getTimeZone());
    index = colCount++;
    cells[index] = userAttr3.db2CellValue(cookies[12], bundle.getLocale(), context.getTimeZone());
    index = colCount++;
    cells[index] = userAttr4.db2CellValue(cookies[13], bundle.getLocale(), context.getTimeZone());
    index = colCount++;
    cells[index] = userAttr5.db2CellValue(cookies[14], bundle.getLocale(), context.getTimeZone());
    index = colCount++;
    cells[index] = userAttr6.db2CellValue(cookies[15], bundle.getLocale(), context.getTimeZone());
    index = colCount++;
    cells[index] = userAttr7.db2CellValue(cookies[16], bundle.getLocale(), context.getTimeZone());
    index = colCount++;
    cells[index] = userAttr8.db2CellValue(cookies[17], bundle.getLocale(), context.getTimeZone());
    return colCount;
    }

  /**
   * A helper method to execute a query to produce a list of string arrays, one per user.
   *
   * @param pstmt the PreparedStatement holding the sql. It must not already have had executeQuery called.
   * @param context the ReportContext. This is needed here for the name formatting.
   * @param data the main List object to be populated with data found by the query. Note that this method will add data to this object.
   * @throws SQLException if an errors happens during query execution or related activities.
   */
  private void loadUsers(PreparedStatement pstmt, ReportContext context, List<String[]> data) throws SQLException
    {
    NameFormat nameFormat = context.getNameFormat();
    ResultSet rset = pstmt.executeQuery();

    try
      {
      int index;
      while (rset.next())
        {
        String[] record = new String[18];
        index = 0;
        record[index++] = ResultSetReader.getString(rset, decodeString(12704, 13168));
        record[index++] = ResultSetReader.getString(rset, decodeString(12676, -16349));
        record[index++] = ResultSetReader.getString(rset, decodeString(12767, -4338));
        record[index++] = ResultSetReader.getString(rset, decodeString(12756, -18260));
        record[index++] = nameFormat.formatName(ResultSetReader.getString(rset, decodeString(12715, -5339)), ResultSetReader.getString(rset, decodeString(12793, -16660)));
        record[index++] = ResultSetReader.getString(rset, decodeString(12761, -4038));
        record[index++] = ResultSetReader.getString(rset, decodeString(12674, -1241));
        record[index++] = ResultSetReader.getString(rset, decodeString(12738, -6082));
        record[index++] = ResultSetReader.getString(rset, decodeString(12677, 1173));
        record[index++] = ResultSetReader.getString(rset, decodeString(12796, -6031));
        record[index++] = ResultSetReader.getString(rset, decodeString(12679, -6591));
        record[index++] = ResultSetReader.getString(rset, decodeString(12770, -29476));
        record[index++] = ResultSetReader.getString(rset, decodeString(12788, -12996));
        record[index++] = ResultSetReader.getString(rset, decodeString(12693, -13384));
        record[index++] = ResultSetReader.getString(rset, decodeString(12786, -30956));
        record[index++] = ResultSetReader.getString(rset, decodeString(12758, -2842));
        record[index++] = ResultSetReader.getString(rset, decodeString(12688, -14534));
        record[index] = ResultSetReader.getString(rset, decodeString(12777, -32703));
        data.add(record);
        }
      }
    finally
      {
      rset.close();
      }
    }

  /**
   * A helper method to execute a query.
   * It then groups attribute values by user and slice value.
   *
   * @param pstmt the PreparedStatement holding the sql. It must not already have had executeQuery called.
   * @param data the map to be populated with data found by the query. Note that this method will add data to this object.
   * @throws SQLException if an errors happens during query execution or related activities.
   */
  private void loadAttributes(PreparedStatement pstmt, Map<String, ArrayList<String[]>> data) throws SQLException
    {
    ResultSet rset = pstmt.executeQuery();

    try
      {
      while (rset.next())
        {
        String filterPK = ResultSetReader.getString(rset, decodeString(12710, -17813)) + ResultSetReader.getString(rset, decodeString(12779, -28211));
        String[] attrArray = new String[4];
        attrArray[0] = ResultSetReader.getString(rset, decodeString(12744, 778));
        attrArray[1] = ResultSetReader.getDate(rset, 3) == null ? "" : ResultSetReader.getDate(rset, 3).getTime() + "";
        attrArray[2] = ResultSetReader.getString(rset, decodeString(12742, 14852));
        attrArray[3] = ResultSetReader.getString(rset, decodeString(12762, 24199));

        // now store the attribute array in the main data object
        if (data.get(filterPK) == null)
          {
          ArrayList<String[]> dataMini = new ArrayList<String[]>();
          dataMini.add(attrArray);
          data.put(filterPK, dataMini);
          }
        else
          {
          data.get(filterPK).add(attrArray);
          }
        }
      }
    finally
      {
      rset.close();
      }
    }

  private String buildUserQuery()
    {
    final StringBuilder ksql = new StringBuilder();
    ksql.append(decodeString(12689, -20025));
    ksql.append(decodeString(12794, -15738));
    ksql.append(decodeString(12713, 9096));
    ksql.append(decodeString(12766, 23100));
    ksql.append(decodeString(12690, 29807));
    ksql.append(decodeString(12700, 31419));
    ksql.append(decodeString(12783, -10599));
    ksql.append(decodeString(12785, -18963));
    ksql.append(decodeString(12780, -8775));
    ksql.append(decodeString(12795, 11110));
    ksql.append(decodeString(12797, -1318));
    ksql.append(decodeString(12716, -10550));
    ksql.append(decodeString(12750, 3644));
    ksql.append(decodeString(12751, 20638));
    ksql.append(decodeString(12772, -16656));
    ksql.append(decodeString(12687, -17018));
    ksql.append(decodeString(12763, -31162));
    ksql.append(decodeString(12799, 31352));
    ksql.append(decodeString(12675, 4384));
    ksql.append(decodeString(12698, 15009));
    ksql.append(decodeString(12755, 26074));
    ksql.append(decodeString(12787, 23543));
    ksql.append(decodeString(12705, 32186));

    if (selectedGroups != null && !selectedGroups.isEmpty())
      {
      ksql.append(decodeString(12741, -19388));
      }

    ksql.append(decodeString(12699, -3066));

    if (selectedGroups != null && !selectedGroups.isEmpty())
      {
      Utility.appendCollectionList(ksql, decodeString(12782, 2591), selectedGroups);
      }

    if (since != null)
      {
      ksql.append(decodeString(12678, -28577));
      }
    ksql.append(decodeString(12682, -2354));
    return ksql.toString();
    }

  private String buildAttributeQuery()
    {
    final StringBuilder ksql = new StringBuilder();
    ksql.append(decodeString(12737, 9012));
    ksql.append(decodeString(12736, -5828));
    ksql.append(decodeString(12709, -7835));
    ksql.append(decodeString(12746, -7126));
    ksql.append(decodeString(12790, -6446));
    ksql.append(decodeString(12774, -706));
    ksql.append(decodeString(12753, -23108));
    ksql.append(decodeString(12760, -30886));
    ksql.append(decodeString(12702, 29770));
    ksql.append(decodeString(12703, -21622));
    ksql.append(decodeString(12775, 25540));
    ksql.append(decodeString(12769, 29770));
    ksql.append(decodeString(12696, -17224));
    ksql.append(decodeString(12749, -3147));
    ksql.append(decodeString(12789, -17731));
    ksql.append(decodeString(12691, -9533));
    Utility.appendCollectionList(ksql, decodeString(12718, -12350), attrValues);
    ksql.append(decodeString(12765, 9659));
    return ksql.toString();
    }

  private String buildValueQuery()
    {
    final StringBuilder ksql = new StringBuilder();
    ksql.append(decodeString(12707, -12483));
    ksql.append(decodeString(12711, 23868));
    ksql.append(decodeString(12673, -25985));
    ksql.append(decodeString(12778, -25466));
    ksql.append(decodeString(12745, -22074));
    ksql.append(decodeString(12680, -2306));
    ksql.append(decodeString(12694, -14700));
    ksql.append(decodeString(12773, -31511));
    ksql.append(decodeString(12748, 1932));
    ksql.append(decodeString(12699, -3066));
    Utility.appendCollectionList(ksql, decodeString(12718, -12350), attrValues);
    if (since != null)
      {
      ksql.append(decodeString(12678, -28577));
      }
    ksql.append(decodeString(12717, -24220));
    return ksql.toString();
    }

  private static String decodeString(int offset, int nonce)
    {
    final int key = (offset ^ 0x31cd) & 0xffff;
    if (decodedCache[key] == null)
      {
      final char[] blob = encodedStrings[key].toCharArray();
      final int decodeSalt = DECODE_KEYS[blob[0] & 0xff];
      int t1 = (nonce & 0xff) - decodeSalt;
      if (t1 < 0)
        {
        t1 += 256;
        }
      int t2 = ((nonce & 0xffff) >>> 8) - decodeSalt;
      if (t2 < 0)
        {
        t2 += 256;
        }
      for (int i = 0; i < blob.length; i++)
        {
        if (i % 2 == 0)
          {
          blob[i] = (char) (blob[i] ^ t1);
          t1 = ((t1 >>> 3 | t1 << 5) ^ blob[i]) & 0xff;
          }
        else
          {
          blob[i] = (char) (blob[i] ^ t2);
          t2 = ((t2 >>> 3 | t2 << 5) ^ blob[i]) & 0xff;
          }
        }
      decodedCache[key] = new String(blob).intern();
      }
    return decodedCache[key];
    }
  }
