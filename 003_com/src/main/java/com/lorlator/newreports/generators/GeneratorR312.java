/*
 * Builds a spreadsheet-style question report. It reads the selected pools and status from the
 * request, sizes the column layout from database maxima and the user's question attributes, writes
 * a header row, and then writes one row per question matched by the filter. loadQuestions must run
 * before buildHeaders and the row fillers, because it sets poolCount, maxRowNumber and
 * questionCount, which columnCount and columnOffset read to place every variable-width block. Each
 * row starts as blank cells; fillHolderColumns, fillExtraRows, one filler chosen by question type,
 * fillTrailingRows and fillLocalizedRows then write into fixed or offset columns. Every SQL text,
 * header label and format pattern comes from a packed string table that decode unpacks and caches
 * on first use.
 */
package com.lorlator.newreports.generators;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.lorlator.appl.attributes.AttributeCategory;
import com.lorlator.appl.attributes.SegmentStrategyFactory;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.Placeholders;
import com.lorlator.dao.SqlBuilder;
import com.lorlator.db.Query2;
import com.lorlator.db.QueryParam;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.Utility;
import com.lorlator.newreports.reportOptionsKey.QuestionPools;
import com.lorlator.newreports.reportOptionsKey.QuestionStatus;
import com.lorlator.objects.ObjectType;
import com.lorlator.report.labels.AttributeValueLocalizer;
import com.lorlator.util.Values;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;
import com.lorlator.view.catalog.attributes.AttributeLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds per-report layout state in instance fields, so one instance must finish loadQuestions
 * before its headers or rows are built.
 */
public final class GeneratorR312 implements ReportGenerator {
  
  /**
   * Resolved at the end of the static initializer, after both string arrays exist, because decode
   * reads them.
   */
  public static final String reportTitle;
  private final OutputFormatter outputFormatter;
  
  /**
   * Columns present whatever the sizes: 32 leading columns (0 to 31) plus 13 columns written by
   * fillHolderColumns at offset+32 to offset+44, giving 45. The pool and attribute blocks
   * therefore start at 45 + columnOffset().
   */
  private static final int fixedColumnCount = 45;
  /**
   * Numbered header columns exist only for values above this. Position 21 of a choice or option
   * list lands in column 32, the first numbered column.
   */
  private static int firstQuestionNumber = 20;
  
  /**
   * Set by loadQuestions to one more than the highest pool index the query returns, or 1 when it
   * returns no row. It is the number of pool columns.
   */
  private int poolCount;
  /**
   * Set by loadQuestions. Because queryPoolMax floors each result, it is at least 20 afterwards,
   * so columnOffset() is never negative.
   */
  private int maxRowNumber;
  /**
   * Number of question attributes loaded for the user. Each gets one column at the end of the row.
   */
  private int questionCount;

  /**
   * Per-position masks cycled every seven characters while the static initializer unpacks
   * segments.
   */
  private static final int[] SEGMENT_MASKS = {2, 82, 200, 138, 88, 141, 39};

  /**
   * Lookup table indexed by the low byte of an entry's first character. The value picked is the
   * seed that decode subtracts from both key bytes.
   */
  private static final int[] DECODE_TABLE = {
    65, 177, 22, 56, 219, 62, 234, 205, 102, 108, 142, 73, 154, 41, 27, 159,
    64, 232, 153, 49, 145, 58, 16, 52, 229, 59, 244, 34, 38, 88, 179, 118,
    157, 222, 50, 72, 215, 254, 0, 247, 211, 5, 95, 165, 45, 20, 228, 127,
    243, 40, 96, 158, 113, 203, 54, 182, 180, 176, 140, 199, 251, 236, 192, 43,
    79, 80, 190, 164, 216, 178, 139, 150, 198, 29, 163, 104, 53, 57, 208, 155,
    66, 149, 32, 204, 110, 91, 112, 6, 209, 132, 183, 94, 61, 51, 221, 237,
    82, 201, 87, 76, 186, 233, 250, 101, 44, 212, 129, 63, 167, 107, 21, 151,
    122, 98, 42, 136, 3, 31, 241, 174, 220, 55, 133, 78, 19, 90, 242, 255,
    30, 246, 224, 135, 181, 197, 1, 200, 248, 12, 121, 147, 148, 18, 160, 97,
    47, 48, 156, 175, 35, 161, 194, 195, 189, 103, 227, 252, 239, 187, 46, 123,
    84, 9, 85, 39, 28, 196, 173, 191, 184, 131, 106, 93, 125, 23, 8, 124,
    134, 231, 68, 169, 2, 214, 75, 60, 168, 223, 17, 105, 202, 11, 7, 81,
    10, 217, 210, 235, 188, 120, 225, 13, 114, 116, 109, 117, 207, 166, 171, 69,
    130, 152, 71, 138, 141, 115, 206, 218, 143, 193, 111, 37, 146, 170, 128, 253,
    83, 14, 86, 230, 26, 33, 172, 238, 126, 162, 74, 70, 185, 15, 92, 119,
    249, 240, 77, 24, 144, 99, 137, 89, 36, 4, 245, 226, 100, 67, 25, 213
  };

  /**
   * Unpacked but still keyed entries, indexed by the value decode derives from its id argument.
   */
  private static final String[] encodedStrings;
  /**
   * Cache parallel to encodedStrings. An entry stays null until decode first resolves that index.
   */
  private static final String[] decodedStrings;

  static {
    // the string table is packed into two blobs of length-prefixed, masked segments
    final String[] strings = new String[90];
    // count is the next free slot in strings. Entries from both blobs are appended in order.
    int count = 0;
    String blob = "";
    int blobLength = blob.length();
    int segmentLength = 14;
    // Starting at -1 lets ++pos step over the length character that precedes every segment after
    // the first. The first segment's length is supplied instead.
    int pos = -1;
    int mask = 18;
    boolean lastBlob = false;
    while (true) {
      // pos is incremented before substring reads it, so the segment spans pos+1 up to
      // pos+1+segmentLength.
      final char[] chars = blob.substring(++pos, pos + segmentLength).toCharArray();
      int j = 0;
      do {
        // Each character is XORed with the blob's mask combined with the cycling segment mask. For
        // example, the third character of a segment uses mask ^ SEGMENT_MASKS[2].
        chars[j] = (char) (chars[j] ^ (mask ^ SEGMENT_MASKS[j % 7]));
      } while (++j < chars.length);
      // Interning lets equal table strings share one instance with other interned literals.
      strings[count++] = new String(chars).intern();
      // After a segment, the character at pos is the length of the next segment. Reading it and
      // continuing chains the length-prefixed segments.
      if ((pos += segmentLength) < blobLength) {
        segmentLength = blob.charAt(pos);
        continue;
      }
      // Ends only after the second blob is exhausted. The first blob falls through to the switch
      // below.
      if (lastBlob) {
        break;
      }
      // Switches to the second blob with its own first-segment length and mask, and resets pos to
      // -1 for the same skip as at the start.
      blob = "";
      blobLength = blob.length();
      segmentLength = 'B';
      pos = -1;
      mask = 251;
      lastBlob = true;
    }
    encodedStrings = strings;
    decodedStrings = new String[90];
    // decode maps id 29382 to index (29382 ^ 0x72db) & 0xffff, which is 0x72C6 ^ 0x72DB = 29.
    reportTitle = decode(29382, -17547);
  }
  
  /**
   * The formatter receives the header, body markers and every row written by generate.
   */
  public GeneratorR312(OutputFormatter outputFormatter) {
    this.outputFormatter = outputFormatter;
  }

  /**
   * One row of the main question query, mapped by QuestionMapper. fillHolderColumns copies these
   * fields into the leading columns and the offset+32 to offset+44 block.
   */
  private static class QuestionDataHolder {
    private final Question question;
    private final String comment;
    private final String text;
    private final String hint;
    private final String source;
    private final String answerKey;
    private final Timestamp updatedAt;

    private final String formula;
    /**
     * Written as text into column offset+39.
     */
    private final int position;

    QuestionDataHolder(Question question, String comment, String text, String hint, String source, String answerKey, Timestamp updatedAt, String formula, int position) {
      this.question = question;
      this.comment = comment;
      this.text = text;
      this.hint = hint;
      this.source = source;
      this.answerKey = answerKey;
      this.updatedAt = updatedAt;
      this.formula = formula;
      this.position = position;
    }
  }

  @Override
  public final void generate(ReportContext ctx) throws SQLException
  {
    // Request values drive both the filter and the pool-based sizing done in loadQuestions.
    final HttpServletRequest request = ctx.getRequest();
    final ResourceBundle bundle = ctx.getBundle();
    final Set<String> poolIds = Utility.getRequestValues(QuestionPools.KEY.toString(), request);
    // Integer.parseInt throws NumberFormatException if the status value is not an integer. A value
    // of -1 makes buildFilterClause add no status condition.
    final int status = Integer.parseInt(Utility.getRequestValue(QuestionStatus.KEY.toString(), request));
    final Connection conn = ctx.getConnection();
    
    // Must run before buildHeaders, because the header array length and all offsets depend on the
    // counts this call stores.
    final List<DynamicAttribute> userAttributes = loadQuestions(ctx.getAppContext(), ctx.getUser(), conn, poolIds);

    //build headers for worksheet
    String[] headers = buildHeaders(userAttributes);
    
    //write header to worksheet
    outputFormatter.writeHeader(bundle.getString(decode(29379, -3060)), bundle.getString(decode(29400, -21330)), headers);
    // An empty array is passed, so no rows are written between the header and the body.
    outputFormatter.writeRows(new String[0][0]);
    
    // buildFilterClause appends one parameter per pool id, in the same iteration order as its
    // placeholders.
    List<QueryParam> filterParams = new ArrayList<>();
    String filter = buildFilterClause(poolIds, status, filterParams);
    
    // Pairs a table query text with the filter clause and its bound arguments. queryQuestionData
    // later reads both back.
    final Query2 query = new Query2(decode(29398, 2754), filter, filterParams.toArray(new QueryParam[0]));
    
    // Uses the bundle's locale so attribute values are localized in the language of the header
    // labels.
    writeQuestionRows(conn, query, bundle.getLocale(), userAttributes);
  }

  /**
   * Computes poolCount and maxRowNumber from the database, then loads the user's question-scoped
   * attributes and stores their count in questionCount.
   */
  public List<DynamicAttribute> loadQuestions(final ContextManager cc, final User curUser,
          final Connection conn, final Set<String> poolIds)
          throws SQLException {
    
    // For example, a highest index of 4 gives poolCount 5, and no row gives 1.
    final PreparedStatement maxPoolIndexStmt = conn.prepareStatement(decode(29397, -18481));
    poolCount = queryNextId(maxPoolIndexStmt);
    
    // With no pools selected, the maximum is taken over all pools. Otherwise it is taken only over
    // the selected ones.
    if (poolIds.isEmpty()) {
      final PreparedStatement maxIndexStmt = conn.prepareStatement(decode(29387, 23653));
      maxRowNumber = queryPoolMax(maxIndexStmt);
    } else {
      // Ids are split into chunks of at most 500, so each statement gets a bounded placeholder
      // count. For example, 1200 ids become chunks of 500, 500 and 200.
      for (List<String> chunk : Lists.partition(Lists.newArrayList(poolIds), 500)) {
        final PreparedStatement maxPoolRowStmt = conn.prepareStatement(decode(29404, 17886)
                + SqlBuilder.placeholders(decode(29339, 26268), chunk.size())
                + decode(29439, 29150)
                + SqlBuilder.placeholders(decode(29429, -24001), chunk.size())
                + decode(29411, -23898));
        // The statement holds two placeholder lists of chunk.size() entries each, and both are
        // bound to this chunk.
        bindParams(chunk, maxPoolRowStmt);
        // Keeps the largest maximum across all chunks. Each chunk's value has already been floored
        // at firstQuestionNumber.
        maxRowNumber = Math.max(maxRowNumber, queryPoolMax(maxPoolRowStmt));
      }
    }

    // The attribute order here fixes the order of the attribute header columns and the indexes
    // fillLocalizedRows uses.
    final List<DynamicAttribute> userAttributes = AttributeLoader.loadAttributes(cc, conn, curUser, AttributeScope.QUESTION);
    questionCount = userAttributes.size();

    return userAttributes;

  }

  /**
   * Parameters are bound sequentially. For a chunk of three ids, indexes 1 to 3 and then 4 to 6
   * receive the same three ids in the same order.
   */
  private void bindParams(List<String> partition, PreparedStatement maxPoolRowStmt) {
    int currentIndex = 1;
    // the statement holds two placeholder lists, both bound to the same values
    for (int i = 0; i < 2; i++) {
      for (String theString : partition) {
        try {
          // A failed setString is printed and the loop moves on. currentIndex has already
          // advanced, so later ids keep their positions.
          maxPoolRowStmt.setString(currentIndex++, theString);
        } catch (SQLException ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  /**
   * Prepares each per-question statement once and reuses it for every question by rebinding
   * parameter 1. The nested try-with-resources blocks close all thirteen statements in reverse
   * order, even when a filler throws.
   */
  public void writeQuestionRows(final Connection conn, final Query2 query,
          final Locale locale, final List<DynamicAttribute> userAttributes) throws SQLException {
    
    try (final PreparedStatement trailingStmt = conn.prepareStatement(decode(29434, -5622))) {
      try (final PreparedStatement extraStmt = conn.prepareStatement(decode(29432, 31818))) {
        try (final PreparedStatement qrcStmt = conn.prepareStatement(decode(29416, -30328))) {
          try (final PreparedStatement choiceStmt = conn.prepareStatement(decode(29393, 18865))) {
            try (final PreparedStatement flagStmt = conn.prepareStatement(decode(29437, -12631))) {
              try (final PreparedStatement detailStmt = conn.prepareStatement(decode(29320, -14087))) {
                try (final PreparedStatement summaryStmt = conn.prepareStatement(decode(29390, -16790))) {
                  try (final PreparedStatement typeStmt = conn.prepareStatement(decode(29402, -18202))) {
                    try (final PreparedStatement basicStmt = conn.prepareStatement(decode(29427, -4245))) {
                      try (final PreparedStatement optionsStmt = conn.prepareStatement(decode(29420, 13252))) {
                        try (final PreparedStatement attribKeyStmt = conn.prepareStatement(decode(29394, -27542))) {
                          try (final PreparedStatement attribTextStmt = conn.prepareStatement(decode(29386, -406))) {
                            try (final PreparedStatement spareStmt = conn.prepareStatement(decode(29376, 22176))) {
                              // The body is opened before the main query runs, so a failing query
                              // leaves an opened body without endBody.
                              outputFormatter.beginBody();

                              // All matching questions are loaded into memory before any row is
                              // filled.
                              final List<QuestionDataHolder> questions = queryQuestionData(conn, query);
                              
                              fillQuestionRows(questions, trailingStmt, choiceStmt, flagStmt, detailStmt, 
                                summaryStmt, typeStmt, basicStmt, optionsStmt, attribKeyStmt, attribTextStmt, spareStmt, 
                                extraStmt, qrcStmt, new AttributeValueLocalizer(AttributeScope.QUESTION, userAttributes), 
                                  locale, poolCount, userAttributes);
                              // Reached only if every row was filled without an exception.
                              outputFormatter.endBody();

                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Builds labels in the same layout the row fillers use. For maxRowNumber 25, poolCount 3 and two
   * attributes: columns 32 to 36 are numbered 21 to 25, 37 to 49 are fixed, 50 to 52 are pools 1
   * to 3, and 53 and 54 are attributes, for 55 in total.
   */
  public String[] buildHeaders(final List<DynamicAttribute> userAttributes)
  {
    String[] headers = new String[columnCount()];
    headers[0] = decode(29388, -8483);
    headers[1] = decode(29438, 25440);
    headers[2] = decode(29430, -18179);
    headers[3] = decode(29337, 10104);
    headers[4] = decode(29330, -5614);
    headers[5] = decode(29425, 25505);
    headers[6] = decode(29334, -27546);
    headers[7] = decode(29418, -23582);
    headers[8] = decode(29415, -22903);
    headers[9] = decode(29378, 13869);
    headers[10] = decode(29338, -5927);
    headers[11] = decode(29324, 4556);
    headers[12] = decode(29409, -66);
    headers[13] = decode(29328, -207);
    headers[14] = decode(29396, 5714);
    headers[15] = decode(29336, -10670);
    headers[16] = decode(29433, 29420);
    headers[17] = decode(29343, 9064);
    headers[18] = decode(29395, 30749);
    headers[19] = decode(29331, -19218);
    headers[20] = decode(29426, 20009);
    headers[21] = decode(29421, -29782);
    headers[22] = decode(29423, 12951);
    headers[23] = decode(29381, -23214);
    headers[24] = decode(29412, 18911);
    headers[25] = decode(29329, 2008);
    headers[26] = decode(29332, -5910);
    headers[27] = decode(29407, -17952);
    headers[28] = decode(29384, 12946);
    headers[29] = decode(29431, 14232);
    headers[30] = decode(29424, 29090);
    headers[31] = decode(29342, -25026);
    // Number of numbered columns. It is zero when maxRowNumber stays at the floor of 20.
    int rowNum = maxRowNumber - this.firstQuestionNumber;
    for (int i=1; i<=rowNum; i++) {
      int n = this.firstQuestionNumber+i;
      // Each label is a table prefix followed by n, which runs from 21 to maxRowNumber, so the
      // label matches the position fillChoiceRows and fillOptionRows place there.
      headers[31+i] = decode(29333, 4617) + n;
    }
    // These 13 labels sit at 32+rowNum to 44+rowNum, the same columns fillHolderColumns writes as
    // offset+32 to offset+44.
    headers[32+rowNum] = decode(29383, -26998);
    headers[33+rowNum] = decode(29392, 12366);
    headers[34+rowNum] = decode(29401, -10000);
    headers[35+rowNum] = decode(29406, 29936);
    headers[36+rowNum] = decode(29428, -17291);
    headers[37+rowNum] = decode(29335, 28071);
    headers[38+rowNum] = decode(29405, 30601);
    headers[39+rowNum] = decode(29414, -25612);
    headers[40+rowNum] = decode(29403, -27878);
    headers[41+rowNum] = decode(29422, 31597);
    headers[42+rowNum] = decode(29322, -3210);
    headers[43+rowNum] = decode(29410, -32372);
    headers[44+rowNum] = decode(29417, -25953);
    for (int i=1; i<=poolCount; i++)
    {
      // Pool labels are numbered from 1 and match the columns fillTrailingRows fills from
      // 45+offset upward.
      headers[44+rowNum+i] = decode(29408, -7024) + Integer.toString(i);
    }
    
    for (int i=0; i<userAttributes.size(); i++)
    {
      // The prefix plus code keeps the userAttributes order, so column 45+rowNum+poolCount+i
      // belongs to attribute i.
      headers[44 + rowNum + poolCount + i + 1] = AttributeScope.QUESTION.getPrefix() + ""
              + userAttributes.get(i).getCode();
    }
    
    return headers;
  }
  
  private final List<QuestionDataHolder> queryQuestionData(final Connection conn, final Query2 query) {
    // Runs a table query restricted by the filter condition and its arguments. QuestionMapper
    // turns each result row into a holder.
    return QueryRunner.queryList(decode(29413, -17879), conn, query.getCondition(), new QuestionMapper(), query.getArguments());
  }
  
  /**
   * Builds and writes one row per question. The order of the fillers matters where they share
   * columns, for example column 21 from fillExtraRows and column 40+offset from the choice and
   * option fillers.
   */
  private final void fillQuestionRows(final List<QuestionDataHolder> questions, final PreparedStatement trailingStmt, 
          final PreparedStatement choiceStmt, final PreparedStatement flagStmt, final PreparedStatement detailStmt, 
          final PreparedStatement summaryStmt, final PreparedStatement typeStmt, final PreparedStatement basicStmt, 
          final PreparedStatement optionsStmt, final PreparedStatement attribKeyStmt, final PreparedStatement attribTextStmt, 
          final PreparedStatement spareStmt, final PreparedStatement extraStmt, final PreparedStatement qrcStmt, 
          final AttributeValueLocalizer all, final Locale locale, int poolCount, final List<DynamicAttribute> userAttributes) throws SQLException {

    for (int i = 0; i < questions.size(); i++) {
      QuestionDataHolder qdh = questions.get(i);
      // Every cell starts as an empty value, so columns that no filler reaches are written blank,
      // not null.
      CellValue[] newRow = new CellValue[columnCount()];
      for (int index = 0; index < newRow.length; index++)
        newRow[index] = CellFactory.of("");
      
      fillHolderColumns(qdh, newRow);
      // Runs for every type before the type-specific filler. It fills columns 7, 8, 9 and 21.
      fillExtraRows(extraStmt, qdh.question.id, newRow);
      
      // Exactly one detail query runs per question, chosen by type codes 1 to 8.
      switch (qdh.question.type) {
        case 1:
          fillChoiceRows(choiceStmt, qdh.question.id, newRow);
          break;
        case 2:
          fillFlagRows(flagStmt, qdh.question.id, newRow);
          break;
        case 3:
          fillDetailRows(detailStmt, qdh.question.id, newRow);
          break;
        case 4:
          fillSummaryRows(summaryStmt, qdh.question.id, newRow);
          break;
        case 5:
          fillTypeRows(typeStmt, qdh.question.id, newRow);
          break;
        case 6:
          fillBasicRows(basicStmt, qdh.question.id, newRow);
          break;
        case 7:
          fillOptionRows(optionsStmt, qdh.question.id, newRow);
          break;
        case 8:
          fillAttributeRows(attribKeyStmt, attribTextStmt, qdh.question.id, newRow);
          break;
        default:
          // An unknown type stops the report. Later questions are not written and endBody is not
          // called.
          throw new RuntimeException(decode(29323, 10698) + qdh.question.type);
      }
      // Runs after the type filler and fills the pool columns.
      fillTrailingRows(trailingStmt, qdh.question.id, newRow);
      // Runs last and fills the attribute columns at the end of the row.
      fillLocalizedRows(qrcStmt, qdh.question.id, all, locale, newRow, userAttributes);
      
      
      outputFormatter.writeRow(newRow);
    }
  }
  
  /**
   * The key query supplies the base columns; if it returns several rows, the last one wins. The
   * text query then fills consecutive columns from 16 with each row's second column.
   */
  private final void fillAttributeRows(final PreparedStatement attribKeyStmt, final PreparedStatement attribTextStmt, final String questionId,
          CellValue[] cv) throws SQLException {
    attribKeyStmt.setString(1, questionId);
      
      try(ResultSet attribKey = attribKeyStmt.executeQuery()) {
        try {
          while (attribKey.next()) {
            cv[3] = CellFactory.of(attribKey.getString(1));
            cv[13] = CellFactory.of(attribKey.getString(2));
            cv[14] = CellFactory.of(attribKey.getString(3));
            cv[15] = CellFactory.of(attribKey.getString(4));
            cv[4] = CellFactory.of(attribKey.getString(5));
            cv[5] = CellFactory.of(attribKey.getString(6));
            cv[6] = CellFactory.of(attribKey.getString(7));
            cv[10] = CellFactory.of(Integer.toString(attribKey.getInt(8)));
            cv[11] = CellFactory.of(attribKey.getString(9));
            cv[12] = CellFactory.of(attribKey.getString(10));
          }
        } finally {
          attribKey.close();
        }
      }
      
      attribTextStmt.setString(1, questionId);
      try (ResultSet attribText = attribTextStmt.executeQuery()) {
        try {
          // For example, six text rows fill columns 16, 17, 18, 19, 20 and 22.
          int i = 16;
          while (attribText.next()) {
            cv[i] = CellFactory.of(attribText.getString(2));
            i++;
            // column 21 is filled by fillExtraRows, so it is skipped
            if (i==21) i++;
          }
        } finally {
          attribText.close();
        }
      }
  }
  
  /**
   * The first row fills the base columns. Each later row's column 8 goes to a position-dependent
   * column. For example, position 2 goes to column 12, position 12 to column 23, and position 21
   * to column 32, the first numbered column.
   */
  private final void fillOptionRows(final PreparedStatement optionsStmt, final String qid, CellValue[] cv) throws SQLException {
    optionsStmt.setString(1, qid);
    try (ResultSet options = optionsStmt.executeQuery()) {
      try {
        int pos = 1;
        while(options.next()) {
          if (pos == 1) {
            cv[3] = CellFactory.of(options.getString(1));
            cv[5] = CellFactory.of(options.getString(2));
            cv[6] = CellFactory.of(options.getString(3));
            cv[4] = CellFactory.of(options.getString(4));
            cv[10] = CellFactory.of(SegmentStrategyFactory.describeValue(options.getString(5)));
            // Writes the formatter's text for whether column 6 of the first row is non-empty. It
            // lands in the fixed block after the numbered columns.
            cv[40+columnOffset()] = CellFactory.of(Values.booleanToText(!Values.isEmpty(options.getString(6))));
            cv[11] = CellFactory.of(options.getString(8));
          }
          else if (pos >= 2 && pos <= 10)
          {
            cv[10+pos] = CellFactory.of(options.getString(8));
          }
          else if (pos >= 11 && pos <= 20)
          {
            // The extra +1 steps over column 21, which fillExtraRows owns, so positions 11 to 20
            // land in columns 22 to 31.
            cv[10+pos+1] = CellFactory.of(options.getString(8));
          }
          else
          {
            // Positions above 20 map to 31 + (pos - 20), matching the numbered header labels that
            // buildHeaders generated up to maxRowNumber.
            cv[31+(pos-firstQuestionNumber)] = CellFactory.of(options.getString(8));
          }
          pos++;
        }
      } finally {
        options.close();
      }
    }
  }
  
  /**
   * Spreads the 24 result columns over fixed cells, alternating between odd and even column
   * numbers and never touching column 21. If several rows come back, the last one wins.
   */
  private final void fillDetailRows(final PreparedStatement detailStmt, String qid, CellValue[] cv) throws SQLException {
    detailStmt.setString(1, qid);
    try (ResultSet detail = detailStmt.executeQuery()) {
      try {
        while (detail.next()) {
          cv[3] = CellFactory.of(detail.getString(1));
          cv[5] = CellFactory.of(detail.getString(2));
          cv[6] = CellFactory.of(detail.getString(3));
          cv[4] = CellFactory.of(detail.getString(4));
          cv[11] = CellFactory.of(detail.getString(5));
          cv[13] = CellFactory.of(detail.getString(6));
          cv[15] = CellFactory.of(detail.getString(7));
          cv[17] = CellFactory.of(detail.getString(8));
          cv[19] = CellFactory.of(detail.getString(9));
          cv[22] = CellFactory.of(detail.getString(10));
          cv[24] = CellFactory.of(detail.getString(11));
          cv[26] = CellFactory.of(detail.getString(12));
          cv[28] = CellFactory.of(detail.getString(13));
          cv[30] = CellFactory.of(detail.getString(14));
          cv[12] = CellFactory.of(detail.getString(15));
          cv[14] = CellFactory.of(detail.getString(16));
          cv[16] = CellFactory.of(detail.getString(17));
          cv[18] = CellFactory.of(detail.getString(18));
          cv[20] = CellFactory.of(detail.getString(19));
          cv[23] = CellFactory.of(detail.getString(20));
          cv[25] = CellFactory.of(detail.getString(21));
          cv[27] = CellFactory.of(detail.getString(22));
          cv[29] = CellFactory.of(detail.getString(23));
          cv[31] = CellFactory.of(detail.getString(24));
          
        }
      } finally {
        detail.close();
      }
    }
  }
  
  /**
   * Column 10 gets one table string when the fifth result column equals 1, and another for any
   * other value, including SQL NULL read as 0.
   */
  private final void fillFlagRows(final PreparedStatement flagStmt, String qid, CellValue[] cv) throws SQLException {
    flagStmt.setString(1, qid);
    try (ResultSet flag = flagStmt.executeQuery()) {
      try {
        while (flag.next()) {
          cv[3] = CellFactory.of(flag.getString(1));
          cv[5] = CellFactory.of(flag.getString(2));
          cv[6] = CellFactory.of(flag.getString(3));
          cv[4] = CellFactory.of(flag.getString(4));
          String isChecked = decode(29389, -23635);
          if (flag.getInt(5) == 1) {
            isChecked = decode(29435, 26559);
          }
          cv[10] = CellFactory.of(isChecked);
        }
      } finally {
        flag.close();
      }
    }
  }
  
  /**
   * Follows the same position mapping as fillOptionRows, but takes the per-position value from
   * result column 7 and writes column 10 as the integer in column 5.
   */
  private final void fillChoiceRows(final PreparedStatement choiceStmt, String qid, CellValue[] cv) throws SQLException {
    choiceStmt.setString(1, qid);
    try (ResultSet choice = choiceStmt.executeQuery()) {
      try {
        int pos = 1;
        while(choice.next()) {
          if (pos == 1) {
            cv[3] = CellFactory.of(choice.getString(1));
            cv[5] = CellFactory.of(choice.getString(2));
            cv[6] = CellFactory.of(choice.getString(3));
            cv[4] = CellFactory.of(choice.getString(4));
            cv[10] = CellFactory.of(Integer.toString(choice.getInt(5)));
            cv[40+columnOffset()] = CellFactory.of(choice.getString(6).equals("")? "":"");
            cv[11] = CellFactory.of(choice.getString(7));
          }
          else if (pos >= 2 && pos <= 10)
          {
            cv[10+pos] = CellFactory.of(choice.getString(7));
          }
          else if (pos >= 11 && pos <= 20)
          {
            cv[10+pos+1] = CellFactory.of(choice.getString(7));
          }
          else
          {
            cv[31+(pos-firstQuestionNumber)] = CellFactory.of(choice.getString(7));
          }
          pos++;
        }
      } finally {
        choice.close();
      }
    }
  }
  
  /**
   * Writes each result row's first column into the next pool column, starting at 45 + offset. With
   * offset 5, rows go to columns 50, 51 and so on, in the order the query returns them.
   */
  private final void  fillTrailingRows(final PreparedStatement attribTextStmt, String qid, CellValue[] cv) throws SQLException {
    final int offset = columnOffset();
    
    attribTextStmt.setString(1, qid);
    try (ResultSet attribText = attribTextStmt.executeQuery()) {
      try {
        int i = 0;
        while (attribText.next()) {
          cv[i + fixedColumnCount + offset] = CellFactory.of(attribText.getString(1));
          i++;
        }
      } finally {
        attribText.close();
      }
    }
  }
  
  /**
   * Places each attribute value under its attribute's column. Codes that are not among
   * userAttributes are skipped.
   */
  private final void fillLocalizedRows(final PreparedStatement qrcStmt, final String questionId,
          final AttributeValueLocalizer localizer, final Locale lang, CellValue[] cv, final List<DynamicAttribute> userAttributes) throws SQLException {
    
    // Lists.transform gives a view over userAttributes, so indexOf converts and compares codes on
    // each lookup.
    final List<String> allowed = Lists.transform(userAttributes, new Function<DynamicAttribute, String>()
    {
      @Override
      public String apply(DynamicAttribute input) {
        return input.getCode();
      }
    });
    
    final int offset = columnOffset();

    qrcStmt.setString(1, questionId);
    try (ResultSet qrc = qrcStmt.executeQuery()) {
      try {
        while (qrc.next()) {
          final String fixed = qrc.getString(decode(29325, 8959));
          // indexOf returns the first match, so if codes repeat, only the first attribute's column
          // is used.
          final int index = allowed.indexOf(fixed);
          if (index >= 0) {
            final String value = qrc.getString(decode(29341, -22870));
            final String localized = localizer.localize(fixed, value, lang);
            // For example, with offset 5, poolCount 3 and index 1, the value goes to column
            // 45+5+3+1 = 54.
            cv[fixedColumnCount + offset + poolCount +  index] = CellFactory.of(localized);
          }
        }
      } finally {
        qrc.close();
      }
    }
  }
  
  /**
   * Fills the base columns plus columns 10 to 12. If several rows come back, the last one wins.
   */
  private final void fillBasicRows(final PreparedStatement basicStmt, String qid, CellValue[] cv) throws SQLException {
    basicStmt.setString(1, qid);
    try (ResultSet basic = basicStmt.executeQuery()) {
      try {
        while (basic.next()) {
          cv[3] = CellFactory.of(basic.getString(1));
          cv[5] = CellFactory.of(basic.getString(2));
          cv[6] = CellFactory.of(basic.getString(3));
          cv[4] = CellFactory.of(basic.getString(4));
          cv[11] = CellFactory.of(basic.getString(5));
          cv[12] = CellFactory.of(basic.getString(6));
          cv[10] = CellFactory.of(Integer.toString(basic.getInt(7)));
        }
      } finally {
        basic.close();
      }
    }
  }
  
  /**
   * Column 10 is written as text straight from the result, unlike the integer conversion in
   * fillBasicRows.
   */
  private final void fillTypeRows(final PreparedStatement typeStmt, String qid, CellValue[] cv) throws SQLException {
    typeStmt.setString(1, qid);
    try (ResultSet type = typeStmt.executeQuery()) {
      try {
        while (type.next()) {
          cv[3] = CellFactory.of(type.getString(1));
          cv[5] = CellFactory.of(type.getString(2));
          cv[6] = CellFactory.of(type.getString(3));
          cv[4] = CellFactory.of(type.getString(4));
          cv[10] = CellFactory.of(type.getString(5));
        }
      } finally {
        type.close();
      }
    }
  }
  
  /**
   * Fills only the four base columns 3 to 6.
   */
  private final void fillSummaryRows(final PreparedStatement summaryStmt, String qid, CellValue[] cv) throws SQLException {
    summaryStmt.setString(1, qid);
    try (ResultSet summary = summaryStmt.executeQuery()) {
      try {
        while (summary.next()) {
          cv[3] = CellFactory.of(summary.getString(1));
          cv[5] = CellFactory.of(summary.getString(2));
          cv[6] = CellFactory.of(summary.getString(3));
          cv[4] = CellFactory.of(summary.getString(4));
        }
      } finally {
        summary.close();
      }
    }
  }
  
  /**
   * Column 21 goes through CellFactory.parse, whereas every other cell is made with
   * CellFactory.of. If several rows come back, the last one wins.
   */
  private final void fillExtraRows(final PreparedStatement extraStmt, String qid, CellValue[] cv) throws SQLException {
    extraStmt.setString(1, qid);
    try (ResultSet extra = extraStmt.executeQuery()) {
      try {
        while (extra.next()) {
          cv[7] = CellFactory.of(extra.getString(1));
          cv[8] = CellFactory.of(extra.getString(2));
          cv[9] = CellFactory.of(extra.getString(3));
          cv[21] = CellFactory.parse(extra.getString(4));
        }
      } finally {
        extra.close();
      }
    }
  }
  
  /**
   * Writes the question id and type into columns 0 to 2, and the holder fields into the fixed
   * block from offset+32. Column offset+40 is left for the choice and option fillers.
   */
  private final void fillHolderColumns(QuestionDataHolder qdh, CellValue[] cv) {
    final int offset = columnOffset();
    
    cv[0] = CellFactory.of("");
    cv[1] = CellFactory.of(qdh.question.id);
    cv[2] = CellFactory.of(SegmentStrategyFactory.describeType(qdh.question.type));
    cv[offset+32] = CellFactory.of(qdh.question.metadata.getOwner().getName());
    cv[offset+33] = CellFactory.of(qdh.comment);
    cv[offset+34] = CellFactory.of(qdh.text);
    cv[offset+35] = CellFactory.of(qdh.hint);
    cv[offset+36] = CellFactory.of(qdh.source);
    cv[offset+37] = CellFactory.of(Float.toString(qdh.question.score));
    cv[offset+38] = CellFactory.of(qdh.question.label);
    cv[offset+39] = CellFactory.of(Integer.toString(qdh.position));
    cv[offset+41] = CellFactory.of(qdh.answerKey);
    // The pattern comes from the string table. A new formatter is created for each row.
    SimpleDateFormat sdf = new SimpleDateFormat(decode(29326, 16207));
    Timestamp lastEdit = qdh.updatedAt;
    // With no update time, the date and time-zone columns stay blank.
    if (lastEdit != null) {
      cv[offset+42] = CellFactory.of(sdf.format(lastEdit.getTime()));
      // Records the JVM default time zone ID, since Calendar.getInstance() uses the default zone.
      cv[offset+43] = CellFactory.of(Calendar.getInstance().getTimeZone().getID());
    }
    cv[offset+44] = CellFactory.of(qdh.formula);
  }
  
  /**
   * Assembles the WHERE-style clause from table fragments. The question object type id and the
   * status are appended as numbers; pool ids go into params.
   */
  private final String buildFilterClause(final Set<String> poolIds, int status, final List<QueryParam> params)
  {
    final StringBuilder sb = new StringBuilder(256);
    sb.append(decode(29436, 21706))
        .append(decode(29340, 32399))
        .append(decode(29399, -15337))
        .append(ObjectType.QUESTION.getTypeId())
        .append(decode(29314, 16229))
        .append(decode(29385, -28539))
        .append(decode(29380, 28619))
        .append(decode(29327, 14541))
        .append(decode(29315, 9814));
    // the pool ids are bound as parameters, one placeholder each
    if (!poolIds.isEmpty() && !poolIds.contains(Integer.valueOf(AttributeCategory.Q_ALL.ordinal()).toString())) {
      sb.append(decode(29377, -11250)).append(Placeholders.repeat("?", poolIds.size())).append(decode(29321, 7128));
      for (String poolId : poolIds)
        params.add(QueryParam.of(poolId));
    }
    // -1 means any status. Because status was parsed as an int, only digits and a sign reach the
    // SQL text.
    if (status != -1)
      sb.append(decode(29391, -27685)).append(status).append(" ");
    sb.append(decode(29419, -31524));
    return sb.toString();
  }
  
  /**
   * Returns the first column of the first row plus one. For example, 7 gives 8. No row gives 1,
   * and SQL NULL also gives 1 because getInt returns 0.
   */
  private final int queryNextId(final PreparedStatement stmt) throws SQLException {
    int nextIndex = 1;
    try (ResultSet rs = stmt.executeQuery()) {
      try {
        if (rs.next()) {
          nextIndex = rs.getInt(1) + 1;
        }
      } finally {
        rs.close();
      }
    }
    return nextIndex;
  }
  
  /**
   * Recovers the raw maximum and floors it at 20. For example, 25 stays 25, while 12 or no row
   * becomes 20.
   */
  private final int queryPoolMax(final PreparedStatement stmt) throws SQLException {
    int maxRowNumber = queryNextId(stmt)- 1;
    if (maxRowNumber <= this.firstQuestionNumber) maxRowNumber = this.firstQuestionNumber;
    return maxRowNumber;
  }
  
  /**
   * Total width of a row: 45 fixed columns, plus the numbered columns, pool columns and attribute
   * columns. For example, 45+3+25+2-20 = 55.
   */
  private final int columnCount() {
    return fixedColumnCount+poolCount+maxRowNumber+questionCount-firstQuestionNumber;
  }
  
  /**
   * Count of numbered columns between column 31 and the fixed block that follows them.
   */
  private final int columnOffset() {
    return maxRowNumber - firstQuestionNumber;
  }

  // decodes an entry of the string table on first use and caches it
  private static String decode(int id, int key) {
    // For example, id 29382 gives index 29. Only ids whose result falls within the 90 table slots
    // can be resolved.
    final int index = (id ^ 0x72db) & 0xffff;
    if (decodedStrings[index] == null) {
      final char[] chars = encodedStrings[index].toCharArray();
      // The seed is subtracted from both key bytes, so the same key yields different streams for
      // entries with different first characters.
      final int seed = DECODE_TABLE[chars[0] & 0xff];
      // Low byte of the key, minus the seed, wrapped into 0 to 255. For example, key -17547 has
      // low byte 117.
      int evenKey = (key & 0xff) - seed;
      if (evenKey < 0) {
        evenKey += 256;
      }
      // High byte of the key's lower 16 bits. For key -17547, 47989 >>> 8 = 187, which is then
      // reduced by the seed and wrapped in the same way.
      int oddKey = ((key & 0xffff) >>> 8) - seed;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Even and odd positions use separate running keys. After each character, its key is rotated
      // right by 3 bits within a byte and XORed with the character just produced, so each output
      // depends on the earlier ones.
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      // Caching means each entry is processed only once. Later calls return the interned string.
      decodedStrings[index] = new String(chars).intern();
    }
    return decodedStrings[index];
  }
}
