package com.lorlator.dao.competency;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.lorlator.appl.query.filter.Filter;
import com.lorlator.appl.user.entry.UserEntry;
import com.lorlator.core.AppContext;
import com.lorlator.dao.DaoSupport;
import com.lorlator.format.Formatter;
import com.lorlator.jdbc.support.JdbcQuery;
import com.lorlator.db.params.StringParam;
import com.lorlator.reminder.mail.AppraisalItem;
import com.lorlator.db.IdFormatter;
import com.lorlator.sql.QueryBuilder;
import com.lorlator.db.QueryParam;
import com.lorlator.sql.RowHandler;
import com.lorlator.db.RowMapper;
import com.lorlator.sql.SqlReaders;
import com.lorlator.sql.SqlSource;
import com.lorlator.sql.UpdateStatement;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewSlot;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class CompetencyStatusDao {

private static final String columnList;

  private static final RowMapper<AppraisalItem> headerTemplate;

  private static final RowMapper<AppraisalItem> rowTemplate;

private static final String kindLabel;

private Connection connection;

private static ViewSlot[] viewSlots;
private static final String[] encodedStrings;
private static final String[] decodedStrings;

// Decodes the obfuscated string constant at the given slot once and caches it.
private static String decodeString(int id, int key) {
  // The id is folded to a 16-bit slot index, so each id selects one fixed entry of the cache
  // arrays.
  int idx = (id ^ 0xFFFFCFA7) & 0xFFFF;
  // Each slot is decoded only on first use; later calls return the cached result.
  if (decodedStrings[idx] == null) {
    char[] data = encodedStrings[idx].toCharArray();
    int k = 0;
    // The first char's low byte selects the offset k that is subtracted from both key bytes below.
    switch (data[0] & 0xFF) {
      case     0: k =     152; break;
      case     1: k =     125; break;
      case     2: k =      49; break;
      case     3: k =     104; break;
      case     4: k =     207; break;
      case     5: k =     126; break;
      case     6: k =     175; break;
      case     7: k =     131; break;
      case     8: k =      30; break;
      case     9: k =     224; break;
      case    10: k =      16; break;
      case    11: k =     112; break;
      case    12: k =      25; break;
      case    13: k =     113; break;
      case    14: k =     105; break;
      case    15: k =     123; break;
      case    16: k =       1; break;
      case    17: k =     235; break;
      case    18: k =      45; break;
      case    19: k =     156; break;
      case    20: k =     134; break;
      case    21: k =      77; break;
      case    22: k =     147; break;
      case    23: k =     111; break;
      case    24: k =     247; break;
      case    25: k =     149; break;
      case    26: k =      51; break;
      case    27: k =      69; break;
      case    28: k =     228; break;
      case    29: k =     214; break;
      case    30: k =     116; break;
      case    31: k =     253; break;
      case    32: k =     165; break;
      case    33: k =     177; break;
      case    34: k =     212; break;
      case    35: k =     159; break;
      case    36: k =      31; break;
      case    37: k =     160; break;
      case    38: k =      86; break;
      case    39: k =     110; break;
      case    40: k =     100; break;
      case    41: k =      81; break;
      case    42: k =      71; break;
      case    43: k =      48; break;
      case    44: k =      19; break;
      case    45: k =     167; break;
      case    46: k =      70; break;
      case    47: k =     221; break;
      case    48: k =     243; break;
      case    49: k =     189; break;
      case    50: k =     133; break;
      case    51: k =      55; break;
      case    52: k =     164; break;
      case    53: k =      73; break;
      case    54: k =     203; break;
      case    55: k =      13; break;
      case    56: k =      17; break;
      case    57: k =      10; break;
      case    58: k =      93; break;
      case    59: k =      92; break;
      case    60: k =     199; break;
      case    61: k =     216; break;
      case    62: k =     218; break;
      case    63: k =      32; break;
      case    64: k =     242; break;
      case    65: k =     143; break;
      case    66: k =     106; break;
      case    67: k =     254; break;
      case    68: k =     206; break;
      case    69: k =     196; break;
      case    70: k =     174; break;
      case    71: k =     252; break;
      case    72: k =      58; break;
      case    73: k =      53; break;
      case    74: k =      68; break;
      case    75: k =     220; break;
      case    76: k =     176; break;
      case    77: k =      36; break;
      case    78: k =     151; break;
      case    79: k =      61; break;
      case    80: k =      82; break;
      case    81: k =     219; break;
      case    82: k =      88; break;
      case    83: k =      99; break;
      case    84: k =      35; break;
      case    85: k =      67; break;
      case    86: k =      22; break;
      case    87: k =     141; break;
      case    88: k =      76; break;
      case    89: k =     153; break;
      case    90: k =      41; break;
      case    91: k =     205; break;
      case    92: k =      42; break;
      case    93: k =     180; break;
      case    94: k =      87; break;
      case    95: k =     249; break;
      case    96: k =     190; break;
      case    97: k =     186; break;
      case    98: k =      64; break;
      case    99: k =     128; break;
      case   100: k =      80; break;
      case   101: k =     102; break;
      case   102: k =      97; break;
      case   103: k =      89; break;
      case   104: k =     250; break;
      case   105: k =     107; break;
      case   106: k =     118; break;
      case   107: k =      33; break;
      case   108: k =     146; break;
      case   109: k =      91; break;
      case   110: k =     215; break;
      case   111: k =     119; break;
      case   112: k =     181; break;
      case   113: k =     179; break;
      case   114: k =      37; break;
      case   115: k =     150; break;
      case   116: k =     178; break;
      case   117: k =     121; break;
      case   118: k =      57; break;
      case   119: k =     217; break;
      case   120: k =     222; break;
      case   121: k =     172; break;
      case   122: k =     193; break;
      case   123: k =     170; break;
      case   124: k =     197; break;
      case   125: k =     148; break;
      case   126: k =      54; break;
      case   127: k =      40; break;
      case   128: k =      14; break;
      case   129: k =     173; break;
      case   130: k =     168; break;
      case   131: k =      52; break;
      case   132: k =      29; break;
      case   133: k =      34; break;
      case   134: k =      44; break;
      case   135: k =     230; break;
      case   136: k =      43; break;
      case   137: k =     188; break;
      case   138: k =     187; break;
      case   139: k =     127; break;
      case   140: k =      26; break;
      case   141: k =     103; break;
      case   142: k =     155; break;
      case   143: k =     114; break;
      case   144: k =     115; break;
      case   145: k =      66; break;
      case   146: k =      63; break;
      case   147: k =     194; break;
      case   148: k =     198; break;
      case   149: k =     248; break;
      case   150: k =      75; break;
      case   151: k =     171; break;
      case   152: k =     139; break;
      case   153: k =     251; break;
      case   154: k =     201; break;
      case   155: k =     241; break;
      case   156: k =      11; break;
      case   157: k =       9; break;
      case   158: k =     140; break;
      case   159: k =     226; break;
      case   160: k =     108; break;
      case   161: k =       3; break;
      case   162: k =      18; break;
      case   163: k =     184; break;
      case   164: k =     234; break;
      case   165: k =       8; break;
      case   166: k =     225; break;
      case   167: k =     142; break;
      case   168: k =       7; break;
      case   169: k =      39; break;
      case   170: k =      46; break;
      case   171: k =     210; break;
      case   172: k =     161; break;
      case   173: k =      79; break;
      case   174: k =     223; break;
      case   175: k =     233; break;
      case   176: k =      85; break;
      case   177: k =     232; break;
      case   178: k =     211; break;
      case   179: k =     157; break;
      case   180: k =     182; break;
      case   181: k =     124; break;
      case   182: k =      56; break;
      case   183: k =      27; break;
      case   184: k =      12; break;
      case   185: k =     213; break;
      case   186: k =      15; break;
      case   187: k =      90; break;
      case   188: k =     237; break;
      case   189: k =     191; break;
      case   190: k =     130; break;
      case   191: k =     120; break;
      case   192: k =      47; break;
      case   193: k =      72; break;
      case   194: k =      84; break;
      case   195: k =     185; break;
      case   196: k =     144; break;
      case   197: k =      50; break;
      case   198: k =     255; break;
      case   199: k =      23; break;
      case   200: k =      65; break;
      case   201: k =      59; break;
      case   202: k =      38; break;
      case   203: k =     192; break;
      case   204: k =     158; break;
      case   205: k =     227; break;
      case   206: k =     238; break;
      case   207: k =     136; break;
      case   208: k =     204; break;
      case   209: k =      24; break;
      case   210: k =     129; break;
      case   211: k =       2; break;
      case   212: k =      21; break;
      case   213: k =     202; break;
      case   214: k =     117; break;
      case   215: k =     231; break;
      case   216: k =     195; break;
      case   217: k =     101; break;
      case   218: k =     239; break;
      case   219: k =     135; break;
      case   220: k =      98; break;
      case   221: k =     246; break;
      case   222: k =     145; break;
      case   223: k =     166; break;
      case   224: k =      94; break;
      case   225: k =      62; break;
      case   226: k =       5; break;
      case   227: k =       4; break;
      case   228: k =     200; break;
      case   229: k =      83; break;
      case   230: k =     137; break;
      case   231: k =     244; break;
      case   232: k =     208; break;
      case   233: k =      95; break;
      case   234: k =     162; break;
      case   235: k =      28; break;
      case   236: k =     209; break;
      case   237: k =     183; break;
      case   238: k =     169; break;
      case   239: k =     154; break;
      case   240: k =     122; break;
      case   241: k =     240; break;
      case   242: k =      78; break;
      case   243: k =     138; break;
      case   244: k =     236; break;
      case   245: k =      60; break;
      case   246: k =     163; break;
      case   247: k =       6; break;
      case   248: k =      96; break;
      case   249: k =     245; break;
      case   250: k =      20; break;
      case   251: k =     132; break;
      case   252: k =     109; break;
      case   253: k =     229; break;
      case   254: k =      74; break;
    }
    // The low and high bytes of key become two separate 8-bit keys, each reduced by k and wrapped
    // into 0..255 (for example, 10 - 30 = -20 becomes 236).
    int keyA = (key & 0xFF) - k;
    if (keyA < 0) keyA += 0x100;
    int keyB = ((key & 0xFFFF) >>> 8) - k;
    if (keyB < 0) keyB += 0x100;
    // Even positions use keyA and odd positions use keyB, so the two chains never mix.
    for (int i = 0; i < data.length; i++) {
      if (i % 2 == 0) {
        data[i] ^= keyA;
        // Each key is rotated right by 3 within 8 bits and then mixed with the char just produced,
        // so every output char depends on all earlier chars in its chain.
        keyA = ((keyA >>> 3) | (keyA << 5)) ^ data[i];
        keyA &= 0xFF;
      } else {
        data[i] ^= keyB;
        keyB = ((keyB >>> 3) | (keyB << 5)) ^ data[i];
        keyB &= 0xFF;
      }
    }
    // Interning lets repeated lookups of the same slot share one String instance.
    decodedStrings[idx] = (new String(data)).intern();
  }
  return decodedStrings[idx];
}

  /**
   * Each row read by the query is passed to the handler, which adds it to the given builder; the
   * builder is built only after the query completes.
   */
  private static RowHandler wrapBuilder(ImmutableSetMultimap.Builder<String, String> builder) {
    return new MultimapRowHandler(builder);
  }

  static RowMapper getHeaderTemplate() {
    return headerTemplate;
  }

  static QueryParam wrapTimestamp(
      AppContext ctx, Connection conn, String scope, String role, Timestamp ts) {
    return toRecordValue(ctx, conn, scope, role, ts);
  }

  public void assignHandles(SqlSource statusSql, Map<String, UserEntry> byId, boolean fuzzySearch,
                                      String sourceType, String targetType) {
    // A set multimap drops duplicate id pairs returned by the query.
    ImmutableSetMultimap.Builder<String, String> builder = new ImmutableSetMultimap.Builder<String, String>();
    new QueryBuilder()
        .select(decodeString(-12386, 9448))
        .from(decodeString(-12524, 7247))
        .where(decodeString(-12405, 30677))
        .orderBy(decodeString(-12349, -14126))
        .join(fuzzySearch, sourceType, targetType)
        .apply(connection, wrapBuilder(builder), statusSql);

    ViewSlot[] viewSlots = getViewSlots();
    ImmutableSetMultimap<String, String> backup = builder.build();
    // Keys with no matching entry in byId are skipped, and entries in byId with no key keep their
    // current related ids.
    for (String id : backup.keySet()) {
      UserEntry h = byId.get(id);
      if (h != null) {
        // The set is copied, so later changes to the multimap cannot reach the entry.
        h.setRelatedIds(ImmutableSet.copyOf(backup.get(h.getId())));
      }
      if (viewSlots == null) {
        break;
      }
    }
  }

  public Pair<Integer, List<AppraisalItem>> queryPage(String viewerId,
                                         String sourceType,
                                         int pageSize,
                                         int page,
                                         Filter filter,
                                         boolean ascending,
                                         Formatter formatter,
                                         boolean exportAll,
                                         String sortCol1,
                                         String sortCol2,
                                         String sortCol3,
                                         String sortCol4) {
    // Parameters are bound in order: the source type first, then the viewer id only when it is
    // present. This order must match the placeholders in the SQL.
    List vars = Lists.newArrayList();
    vars.add(new StringParam(sourceType));
    if (!Validate.isBlank(viewerId)) {
      vars.add(new StringParam(viewerId));
    }
    IdFormatter<Integer, List<AppraisalItem>> idf = new IdFormatter<Integer, List<AppraisalItem>>(
        decodeString(-12490, -4289), decodeString(-12324, -9152), decodeString(-12348, 12513), decodeString(-12361, -28925)
          + (Validate.isBlank(viewerId) ? "" : decodeString(-12505, 5070) + "?)"),
        connection, rowTemplate, vars);
    // The row offset comes from the page number and page size; it is passed to fetch together with
    // pageSize.
    int start = idf.pageStart(page, pageSize);
    String where = filter.toSql(exportAll, ascending, sortCol1, sortCol2, sortCol3, sortCol4);
    // The sort direction is appended after the filter SQL, so the result of filter.toSql must end
    // where an order clause can follow.
    String order = ascending ? decodeString(-12543, 18605) : decodeString(-12333, -14091);
    return idf.fetch(start, pageSize, where + order);
  }

  public void updateByIds(String mark, Collection<String> ids, Timestamp statusDate, String updatedBy) {
    // One timestamp parameter is built once and shared by every batch's where clause.
    QueryParam timestamp = QueryParam.of(statusDate);
    
    ViewSlot[] viewSlots = getViewSlots();
    // Duplicate ids are removed before partitioning, so no id is updated twice. The set also drops
    // the iteration order of ids.
    Set<String> deduplicated = new HashSet<String>(ids);
    // Ids are sent in groups of at most 1000 per statement. For example, 2500 ids give batches of
    // 1000, 1000 and 500.
    Iterable<List<String>> batches = Iterables.partition(deduplicated, 1000);
    for (List<String> batch : batches) {
      // Each batch runs as its own statement on the shared connection, so batches that complete
      // stay applied if a later batch throws.
      UpdateStatement.update()
          .table((CharSequence) decodeString(-12336, -27711))
          .where(decodeString(-12402, 27924), new QueryParam[] {timestamp})
          .set(decodeString(-12540, 32215), updatedBy)
          .set(decodeString(-12364, 27749), mark)
          .in(UpdateStatement.inList(decodeString(-12534, 21476), batch))
          .done()
          .execute(decodeString(-12507, 13070), connection);
      if (viewSlots == null) {
        break; 
      }
    }
  }

  /**
   * This does the same batched update as updateByIds, but sets a different column from mark and
   * matches ids on a different column.
   */
  public void updateByIdList(Collection<String> ids, String mark, Timestamp statusDate, String updatedBy) {
    ViewSlot[] viewSlots = getViewSlots();
    QueryParam timestamp = QueryParam.of(statusDate);
          // Ids are deduplicated, then grouped in batches of at most 1000, as in updateByIds.
          for (List<String> batch : Iterables.partition(new HashSet<String>(ids), 1000)) {
      UpdateStatement.update()
          .table((CharSequence) decodeString(-12336, -27711))
          .where(decodeString(-12402, 27924), new QueryParam[] {timestamp})
          .set(decodeString(-12540, 32215), updatedBy)
          .set(decodeString(-12541, -30067), mark)
          .in(UpdateStatement.inList(decodeString(-12349, -14126), batch))
          .done()
          .execute(decodeString(-12341, 24644), connection);
      if (viewSlots == null) {
        break;
      }
    }
  }

  public static List<String> fetchByIds(Connection conn, List<String> vals) {
    List row = Lists.newArrayList();
    ViewSlot[] viewSlots2 = getViewSlots();
    // A null or empty input returns a new empty list without touching the database.
    if (Validate.isEmpty(vals)) {
      return row;
    }
    String sql = decodeString(-12481, 30604);
    // Lists.partition keeps the input order and yields views of at most 1000 ids each.
    List<List<String>> partitions = Lists.partition(vals, 1000);
    ViewSlot[] viewSlots = viewSlots2;
    int i = 0;
    while (i < partitions.size()) {
      List<String> batch = partitions.get(i);
      row.addAll(JdbcQuery.query(decodeString(-12522, 29802), conn,
          sql + DaoSupport.buildInClause(decodeString(-12349, -14126), validIds(batch)), SqlReaders.STRING));
      if (viewSlots == null) {
        break;
      }
      i++;
    }
    return row;
  }

  /**
   * Invalid ids are dropped, and the result is a set, so duplicates collapse and order is not
   * kept.
   */
  public static Set<String> validIds(Collection<String> ids) {
    return ids.stream().filter(Validate::isValidId).collect(Collectors.toSet());
  }

  private static String keyOf(RecordRow row) {
    return row.key;
  }

  /**
   * A row whose timestamp column read as SQL NULL counts as deleted.
   */
  private static boolean isDeleted(RecordRow row) {
    return row.timestamp == null;
  }

  /**
   * Columns are read by label. The two int columns come back as 0 when their value is SQL NULL,
   * because that is how ResultSet.getInt behaves.
   */
  private static RecordRow mapRow(ResultSet rs) throws SQLException {
    return new RecordRow(
        rs.getString(decodeString(-12328, 9955)),
        rs.getString(decodeString(-12399, 6388)),
        rs.getString(decodeString(-12372, 5936)),
        rs.getTimestamp(decodeString(-12326, 31806)),
        rs.getInt(decodeString(-12337, -17225)),
        rs.getInt(decodeString(-12542, -19380)));
  }

  /**
   * The array is kept in a static field, so it is shared by every instance and every thread, and
   * it is not copied.
   */
  public static void setViewSlots(ViewSlot[] slots) {
    viewSlots = slots;
  }

  public static ViewSlot[] getViewSlots() {
    return viewSlots;
  }
}
