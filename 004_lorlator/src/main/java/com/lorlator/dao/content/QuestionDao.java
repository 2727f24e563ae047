/*
 * Stores question records and their statistics over one JDBC connection, and counts questions per
 * course and node. insertItem writes the shared question columns, works out the question type from
 * which type's leading column holds values, applies layout media when there is a layout, then
 * hands off to one type-specific writer that fills that type's table and, for some types, an extra
 * table. Statistics live in a companion StatsDao on the same connection and are saved, loaded,
 * updated and deleted alongside each question. All SQL text comes from a 37-entry string table
 * built at class load and fetched through decryptString, which caches each entry after its first
 * use.
 */
package com.lorlator.dao.content;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;
import com.lorlator.appl.ad.FilterOption;
import com.lorlator.appl.ad.LayoutSpec;
import com.lorlator.core.AssessmentContext;
import com.lorlator.dao.Placeholders;
import com.lorlator.A.jdbc.IntegerParameter;
import com.lorlator.A.jdbc.ParameterBuilder;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.TimestampParameter;
import com.lorlator.hierarchy.Clock;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.db.RowMapper;
import com.lorlator.db.RowProcessor;
import com.lorlator.graph.SqlBuilder;
import com.lorlator.graph.SqlParameter;
import com.lorlator.objects.ObjectType;
import com.lorlator.tx.question.SetMedia;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * Extends AbstractDao for ArchiveRecord: it supplies the QUESTION type code and the shared row
 * mapper, and hooks the stats table into save, delete and update.
 */
public class QuestionDao extends AbstractDao<ArchiveRecord> {

  /**
   * Shared by every instance; assigned once at the end of the static initializer and returned by
   * getFactory.
   */
  private static RowMapper<ArchiveRecord> factory;

  /**
   * Created in the constructor on the same connection as the DAO, so question statements and stats
   * statements run on one connection.
   */
  private StatsDao statsDao;

  /**
   * Raw entries filled by the static initializer, in slots 0 to 36; read only by decryptString.
   */
  private static final String[] encryptedStrings;
  /**
   * Lazy cache parallel to encryptedStrings: a null slot means that entry has not been decoded
   * yet.
   */
  private static final String[] decryptedStrings;

  // Decodes the packed string table; each segment uses its own XOR key.
  static {
    // Collects the parts in the order they are read; count is always the next free slot.
    String[] strings = new String[37];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    // Each later part is preceded by a one-character length. The first part's length is given here
    // instead as ';' (59). offset starts at -1 so the increment at the top of the loop lands on
    // the first character.
    char partLength = ';';
    int offset = -1;
    // XOR key for the first segment; the second segment switches to 133.
    int key = 236;
    boolean secondSegment = false;
    // Each pass handles one part: offset moves past the length character, the part's characters
    // are XORed and stored, then the next length is read or the segment ends.
    while (true) {
      offset++;
      String part = data.substring(offset, offset + partLength);
      char[] chars = part.toCharArray();
      int pos = 0;
      // The do-while touches chars[0] before it tests the length, so every part must hold at least
      // one character.
      do {
        int mask;
        // The mask repeats every 7 positions and is combined with the segment key, so position 7
        // reuses the mask of position 0, position 8 that of position 1, and so on.
        switch (pos % 7) {
          case 0:
            mask = 172;
            break;
          case 1:
            mask = 135;
            break;
          case 2:
            mask = 78;
            break;
          case 3:
            mask = 18;
            break;
          case 4:
            mask = 200;
            break;
          case 5:
            mask = 215;
            break;
          default:
            mask = 33;
            break;
        }
        // The key and every mask are below 256, so key ^ mask changes only the low byte of each
        // char.
        chars[pos] = (char) (chars[pos] ^ (key ^ mask));
        pos++;
      } while (pos < chars.length);
      // intern returns the pooled copy, so equal entries share one String instance.
      strings[count++] = new String(chars).intern();
      // offset now points at the character after this part; if that is still inside data, its
      // numeric value becomes the length of the next part and the loop continues.
      if ((offset += partLength) < dataLength) {
        partLength = data.charAt(offset);
        continue;
      }
      // After the last part of the second segment the table is complete and the loop ends.
      if (secondSegment) {
        break;
      }
      // Switches to the second segment: new data, first-part length '@' (64), offset reset to -1,
      // and key 133.
      data = "";
      dataLength = "".length();
      partLength = '@';
      offset = -1;
      key = 133;
      secondSegment = true;
    }
    // Publishes the filled table; decryptString indexes into it directly.
    encryptedStrings = strings;
    // Same size as the table and all null at start, so each slot is decoded on first demand.
    decryptedStrings = new String[37];
    // Created last, after both string arrays are assigned.
    factory = createFactory();
  }

  /**
   * The connection goes to AbstractDao, and the same connection backs statsDao.
   */
  public QuestionDao(final Connection connection) {
    super(connection);
    statsDao = new StatsDao(connection);
  }

  /**
   * This code is also bound as the first parameter of the active-count query in loadActiveCounts.
   */
  @Override
  public ObjectType getType() {
    return ObjectType.QUESTION;
  }

  /**
   * Returns the single static mapper, so every instance maps rows the same way.
   */
  @Override
  protected RowMapper<ArchiveRecord> getFactory() {
    return factory;
  }

  /**
   * Called once from the static initializer; QuestionLoader is the RowMapper that getFactory hands
   * to AbstractDao.
   */
  private static RowMapper<ArchiveRecord> createFactory() {
    return new QuestionLoader();
  }

  /**
   * Saves through AbstractDao first, then writes a new QuestionStats row built from the record's
   * guid (passed as both first and third argument), question id, owner and domain. If the base
   * save throws, no stats row is written.
   */
  @Override
  public void saveItem(final ArchiveRecord record, final AssessmentContext context) {
    super.saveItem(record, context);
    String guid = record.getGuid();
    statsDao.save(new QuestionStats(guid, record.getQuestionId(), guid, record.getOwner(), record.getDomain()));
  }

  /**
   * Loads stats for the whole list in one call keyed by guid, then copies usage, attempt and
   * correct counts onto each record in place.
   */
  @Override
  public void fillDetails(List<ArchiveRecord> list) {
    List<String> guids = Lists.newArrayList();
    for (ArchiveRecord archiveRecord : list) {
      guids.add(archiveRecord.getGuid());
    }
    // One batched load instead of one query per record; the map is keyed by the same guids
    // collected above.
    Map<String, QuestionStats> stats = statsDao.loadAll(guids);
    for (ArchiveRecord record : list) {
      // Every record's guid must have an entry in the map. A missing key makes questionStats null,
      // and the next getter call throws NullPointerException.
      QuestionStats questionStats = stats.get(record.getGuid());
      record.setUsageCount(questionStats.getUsageCount());
      record.setAttemptCount(questionStats.getAttemptCount());
      record.setCorrectCount(questionStats.getCorrectCount());
    }
  }

  /**
   * The stats row is removed before AbstractDao's own delete handling runs.
   */
  @Override
  public void onDelete(final String guid) {
    statsDao.delete(guid);
    super.onDelete(guid);
  }

  /**
   * Stats are updated first, then AbstractDao's update handling runs.
   */
  @Override
  public void onUpdate(final String guid) {
    statsDao.update(guid);
    super.onUpdate(guid);
  }

  /**
   * Every call throws UnsupportedOperationException, whatever the arguments.
   */
  @Override
  public void updateUnsupported(final String itemGuid, final SqlParameter... args) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void insertItem(final ArchiveRecord record) {
    // These checks run only when assertions are enabled with -ea; without that, a null guid or an
    // invalid record is not rejected here.
    assert(record.getGuid() != null);
    assert(record.isValid());
    // The database type is read from the connection once and passed to columnSql so column values
    // are rendered for that database.
    final DatabaseType type = DatabaseType.of(connection);
    final String questionId = record.getQuestionId();

    // Writes the shared question columns first, keyed by questionId, before any type-specific
    // table is touched.
    new SqlBuilder(decryptString(3243, 32222))
        .set(columnSql(QuestionColumn.QUESTION, record, type))
        .where(decryptString(3260, 2554), questionId)
        .named(decryptString(3237, -15811)).execute(connection);

    // If no type column is set, resolveType gives -1 and the switch below throws, but only after
    // the shared columns were written.
    final int qType = resolveType(record);
    LayoutSpec layout = record.getLayout();
    // Media is applied only when a layout is present. It needs the resolved type, so it must run
    // after resolveType.
    if (layout != null) {
      SetMedia.apply(questionId, qType, layout, connection, record.getDomain());
    }

    // Type 9 has no case, so, like -1, it falls to the default branch.
    switch (qType) {
    case 1:
      insertTypeOne(record);
      break;
    case 2:
      insertTypeTwo(record);
      break;
    case 3:
      insertTypeThree(record);
      break;
    case 4:
      insertTypeFour(record);
      break;
    case 5:
      insertTypeFive(record);
      break;
    case 6:
      insertTypeSix(record);
      break;
    case 7:
      insertTypeSeven(record);
      break;
    case 8:
      insertTypeEight(record);
      break;
    case 10:
      insertTypeTen(record);
      break;
    case 11:
      insertTypeEleven(record);
      break;
    // This is a plain throw rather than an assert, so it fires even when assertions are disabled.
    default:
      throw new AssertionError(decryptString(3258, -21522));
    }
  }

  // The question type is the first type whose leading column has values.
  private int resolveType(final ArchiveRecord record) {
    // Type 6 is tested before type 5, so a record whose leading columns for both types are filled
    // resolves to 6 and is written only through insertTypeSix.
    if (hasField(record, QuestionColumn.TYPE1_FIELD1)) {
      return 1;
    } else if (hasField(record, QuestionColumn.TYPE2_FIELD1)) {
      return 2;
    } else if (hasField(record, QuestionColumn.TYPE3_FIELD1)) {
      return 3;
    } else if (hasField(record, QuestionColumn.TYPE4_FIELD1)) {
      return 4;
    } else if (hasField(record, QuestionColumn.TYPE6_FIELD1)) {
      return 6;
    } else if (hasField(record, QuestionColumn.TYPE5_FIELD1)) {
      return 5;
    } else if (hasField(record, QuestionColumn.TYPE7_FIELD1)) {
      return 7;
    } else if (hasField(record, QuestionColumn.TYPE8_FIELD1)) {
      return 8;
    } else if (hasField(record, QuestionColumn.TYPE10_FIELD1)) {
      return 10;
    } else if (hasField(record, QuestionColumn.TYPE11_FIELD1)) {
      return 11;
    }
    // -1 means no type's leading column has values; insertItem rejects it in its default branch.
    return -1;
  }

  /**
   * A column counts as present only when getValues returns a non-empty collection; a null return
   * would throw here.
   */
  private boolean hasField(final ArchiveRecord record, final QuestionColumn column) {
    return !record.getValues(column).isEmpty();
  }

  /**
   * Writes the QUESTION_EXTRA column group into that group's own table, keyed by question id. Only
   * types 1, 5 and 7 call it, each after its main write.
   */
  private void insertMeta(final ArchiveRecord record) {
    final DatabaseType type = DatabaseType.of(connection);
    new SqlBuilder(decryptString(3242, -25398) + QuestionColumn.QUESTION_EXTRA.getTableName() + decryptString(3251, 25285))
    .set(columnSql(QuestionColumn.QUESTION_EXTRA, record, type))
    .where(decryptString(3260, 2554), record.getQuestionId())
    .named(decryptString(3246, -32307)).execute(connection);
  }

  /**
   * Writes the four type-1 columns into the table named by TYPE1_FIELD2 in one statement, then the
   * extra columns through insertMeta.
   */
  private void insertTypeOne(final ArchiveRecord record) {
    final DatabaseType type = DatabaseType.of(connection);
    // The statement text is a string-table entry, then the table name, then another entry; every
    // type writer uses this frame with its own table and the same question-id condition.
    new SqlBuilder(decryptString(3242, -25398) + QuestionColumn.TYPE1_FIELD2.getTableName() + decryptString(3251, 25285))
        .set(columnSql(QuestionColumn.TYPE1_FIELD1, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE1_FIELD2, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE1_FIELD3, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE1_FIELD4, record, type))
        .where(decryptString(3260, 2554), record.getQuestionId())
        .named(decryptString(3207, -21050)).execute(connection);
    insertMeta(record);
  }

  /**
   * Writes 24 type-3 columns in one statement: fields 1 to 5, then the odd fields 7 to 23, then
   * the even fields 6 to 24. It does not call insertMeta.
   */
  private void insertTypeThree(final ArchiveRecord record) {
    final DatabaseType type = DatabaseType.of(connection);
    new SqlBuilder(decryptString(3242, -25398) + QuestionColumn.TYPE3_FIELD2.getTableName() + decryptString(3251, 25285))
        .set(columnSql(QuestionColumn.TYPE3_FIELD1, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE3_FIELD2, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE3_FIELD3, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE3_FIELD4, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE3_FIELD5, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE3_FIELD7, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE3_FIELD9, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE3_FIELD11, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE3_FIELD13, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE3_FIELD15, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE3_FIELD17, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE3_FIELD19, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE3_FIELD21, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE3_FIELD23, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE3_FIELD6, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE3_FIELD8, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE3_FIELD10, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE3_FIELD12, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE3_FIELD14, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE3_FIELD16, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE3_FIELD18, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE3_FIELD20, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE3_FIELD22, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE3_FIELD24, record, type))
        .where(decryptString(3260, 2554), record.getQuestionId())
        .named(decryptString(3239, 21138)).execute(connection);
  }

  /**
   * Writes the four type-7 columns into the table named by TYPE7_FIELD2, then the extra columns
   * through insertMeta.
   */
  private void insertTypeSeven(final ArchiveRecord record) {
    final DatabaseType type = DatabaseType.of(connection);
    new SqlBuilder(decryptString(3242, -25398) + QuestionColumn.TYPE7_FIELD2.getTableName() + decryptString(3251, 25285))
        .set(columnSql(QuestionColumn.TYPE7_FIELD1, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE7_FIELD2, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE7_FIELD3, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE7_FIELD4, record, type))
        .where(decryptString(3260, 2554), record.getQuestionId())
        .named(decryptString(3238, 4262)).execute(connection);
    insertMeta(record);
  }

  /**
   * Writes the five type-5 columns in one statement, then the extra columns through insertMeta.
   */
  private void insertTypeFive(final ArchiveRecord record) {
    final DatabaseType type = DatabaseType.of(connection);
    new SqlBuilder(decryptString(3242, -25398) + QuestionColumn.TYPE5_FIELD2.getTableName() + decryptString(3251, 25285))
        .set(columnSql(QuestionColumn.TYPE5_FIELD1, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE5_FIELD2, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE5_FIELD3, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE5_FIELD4, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE5_FIELD5, record, type))
        .where(decryptString(3260, 2554), record.getQuestionId())
        .named(decryptString(3257, 29097)).execute(connection);
    insertMeta(record);
  }

  /**
   * Writes the six type-6 columns in one statement; there is no insertMeta call for this type.
   */
  private void insertTypeSix(final ArchiveRecord record) {
    final DatabaseType type = DatabaseType.of(connection);
    new SqlBuilder(decryptString(3242, -25398) + QuestionColumn.TYPE6_FIELD2.getTableName() + decryptString(3251, 25285))
        .set(columnSql(QuestionColumn.TYPE6_FIELD1, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE6_FIELD2, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE6_FIELD3, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE6_FIELD4, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE6_FIELD5, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE6_FIELD6, record, type))
        .where(decryptString(3260, 2554), record.getQuestionId())
        .named(decryptString(3204, 30330)).execute(connection);
  }

  /**
   * Issues two statements for the same question id: nine columns into the table named by
   * TYPE8_FIELD2, then TYPE8_FIELD10 alone.
   */
  private void insertTypeEight(final ArchiveRecord record) {
    final DatabaseType type = DatabaseType.of(connection);

    new SqlBuilder(decryptString(3242, -25398) + QuestionColumn.TYPE8_FIELD2.getTableName() + decryptString(3251, 25285))
        .set(columnSql(QuestionColumn.TYPE8_FIELD1, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE8_FIELD2, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE8_FIELD3, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE8_FIELD4, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE8_FIELD5, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE8_FIELD6, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE8_FIELD7, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE8_FIELD8, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE8_FIELD9, record, type))
        .where(decryptString(3260, 2554), record.getQuestionId())
        .named(decryptString(3235, -10768)).execute(connection);

    // TYPE8_FIELD10 has its own table name, so it gets a separate statement rather than one more
    // set call on the first.
    new SqlBuilder(decryptString(3242, -25398) + QuestionColumn.TYPE8_FIELD10.getTableName() + decryptString(3251, 25285))
    .set(columnSql(QuestionColumn.TYPE8_FIELD10, record, type))
    .where(decryptString(3260, 2554), record.getQuestionId())
    .named(decryptString(3255, 31617)).execute(connection);
  }

  /**
   * Writes the four type-2 columns into the table named by TYPE2_FIELD2; no insertMeta call.
   */
  private void insertTypeTwo(final ArchiveRecord record) {
    final DatabaseType type = DatabaseType.of(connection);
    new SqlBuilder(decryptString(3242, -25398) + QuestionColumn.TYPE2_FIELD2.getTableName() + decryptString(3251, 25285))
        .set(columnSql(QuestionColumn.TYPE2_FIELD1, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE2_FIELD2, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE2_FIELD3, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE2_FIELD4, record, type))
        .where(decryptString(3260, 2554), record.getQuestionId())
        .named(decryptString(3241, -2352)).execute(connection);
  }

  /**
   * Writes the four type-4 columns into the table named by TYPE4_FIELD2; no insertMeta call.
   */
  private void insertTypeFour(final ArchiveRecord record) {
    final DatabaseType type = DatabaseType.of(connection);
    new SqlBuilder(decryptString(3242, -25398) + QuestionColumn.TYPE4_FIELD2.getTableName() + decryptString(3251, 25285))
        .set(columnSql(QuestionColumn.TYPE4_FIELD1, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE4_FIELD2, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE4_FIELD3, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE4_FIELD4, record, type))
        .where(decryptString(3260, 2554), record.getQuestionId())
        .named(decryptString(3245, 17229)).execute(connection);
  }

  /**
   * Writes the four type-11 columns into the table named by TYPE11_FIELD2; no insertMeta call.
   */
  private void insertTypeEleven(final ArchiveRecord record) {
    final DatabaseType type = DatabaseType.of(connection);
    new SqlBuilder(decryptString(3242, -25398) + QuestionColumn.TYPE11_FIELD2.getTableName() + decryptString(3251, 25285))
        .set(columnSql(QuestionColumn.TYPE11_FIELD1, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE11_FIELD2, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE11_FIELD3, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE11_FIELD4, record, type))
        .where(decryptString(3260, 2554), record.getQuestionId())
        .named(decryptString(3240, -6742)).execute(connection);
  }

  /**
   * Writes the four type-10 columns into the table named by TYPE10_FIELD2; no insertMeta call.
   */
  private void insertTypeTen(final ArchiveRecord record) {
    final DatabaseType type = DatabaseType.of(connection);
    new SqlBuilder(decryptString(3242, -25398) + QuestionColumn.TYPE10_FIELD2.getTableName() + decryptString(3251, 25285))
        .set(columnSql(QuestionColumn.TYPE10_FIELD1, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE10_FIELD2, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE10_FIELD3, record, type))
        .append((CharSequence) "").set(columnSql(QuestionColumn.TYPE10_FIELD4, record, type))
        .where(decryptString(3260, 2554), record.getQuestionId())
        .named(decryptString(3206, -26329)).execute(connection);
  }

  // Active counts minus review counts per (course, node); missing review counts count as zero.
  public Table<Integer, String, Integer> loadCountDeltas(final List<Integer> courseIds,
      final String filter, final List<SqlParameter> pList) {
    // Only (course, node) pairs found in the active counts appear in the result; pairs found only
    // in the review counts are dropped.
    Table<Integer, String, Integer> deltas =
        HashBasedTable.create();
    // Both loaders get the same pList. loadActiveCounts inserts the type code at index 0 and
    // appends three parameters. loadReviewCounts then runs with that changed list, so this call
    // order matters and the caller's list is left modified.
    Table<Integer, String, Integer> active =
        loadActiveCounts(courseIds, filter, pList);
    Table<Integer, String, Integer> review =
        loadReviewCounts(courseIds, filter, pList);
    for (Table.Cell<Integer, String, Integer> cell : active.cellSet()) {
      Integer courseId = cell.getRowKey();
      String nodeGuid = cell.getColumnKey();
      Integer activeCount = cell.getValue();
      Integer reviewCount = review.get(courseId, nodeGuid);
      // Examples: 5 active and 2 under review give 3; 5 active with no review entry give 5; 1
      // active and 3 under review give -2, which is kept.
      int difference = activeCount - (reviewCount == null ? 0 : reviewCount);
      deltas.put(courseId, nodeGuid, difference);
    }
    return deltas;
  }

  /**
   * Builds the count SQL from string-table entries. A course clause is added only when courseIds
   * is non-empty, and the caller's filter text only when it is not blank.
   */
  private Table<Integer, String, Integer> loadActiveCounts(final List<Integer> courseIds,
      final String filter, final List<SqlParameter> pList) {
    Table<Integer, String, Integer> counts =
        HashBasedTable.create();
    StringBuilder sql = new StringBuilder();
    sql.append(decryptString(3252, -22084));
    sql.append(decryptString(3205, 14140));
    sql.append(decryptString(3263, 21425));
    sql.append(decryptString(3244, -6325));
    sql.append(decryptString(3250, -1514));
    // Placeholders.inClause builds the clause from courseIds; if Validate.isEmpty is true, nothing
    // is appended.
    sql.append(Validate.isEmpty(courseIds) ? ""
        : Placeholders.inClause(decryptString(3236, 8450), courseIds) + decryptString(3248, 6563));
    // filter is spliced in as text between two entries rather than bound as a parameter.
    sql.append(Validate.isBlank(filter) ? "" : decryptString(3201, 23197)
        + filter + decryptString(3247, -28101));
    sql.append(decryptString(3254, 32312));
    sql.append(decryptString(3233, -85));
    sql.append(decryptString(3262, -7080));
    sql.append(decryptString(3234, 20071));

    // Parameters must match the placeholder order: the type code goes ahead of whatever pList
    // already holds, and the active flag, approved flag and current time are appended last.
    pList.add(0, ParameterBuilder.add(getType().getCode()));
    pList.add(new IntegerParameter(FilterOption.Q_ACTIVE.getValue()));
    pList.add(new IntegerParameter(FilterOption.Q_APPROVED.getValue()));
    // Clock.now() is read once per call, so one instant is bound for the whole query.
    pList.add(new TimestampParameter(Clock.now()));
    // counts is handed to a new row processor and returned after the query ends; it holds only
    // what that processor puts into it.
    RowProcessor query = toQuery(counts);
    QueryRunner.query(decryptString(3253, -301),
                connection, sql.toString(), query, pList);
    return counts;
  }

  /**
   * Shares the leading fragments and the course and filter handling with loadActiveCounts, and
   * adds one entry after the fourth plus one database-specific fragment before the closing entry.
   * It adds no parameters, so it depends on pList as loadActiveCounts left it.
   */
  private Table<Integer, String, Integer> loadReviewCounts(final List<Integer> courseIds,
      final String filter, final List<SqlParameter> pList) {
    Table<Integer, String, Integer> counts =
        HashBasedTable.create();
    StringBuilder sql = new StringBuilder();
    sql.append(decryptString(3252, -22084));
    sql.append(decryptString(3205, 14140));
    sql.append(decryptString(3263, 21425));
    sql.append(decryptString(3244, -6325));
    sql.append(decryptString(3261, -6003));
    sql.append(decryptString(3250, -1514));
    sql.append(Validate.isEmpty(courseIds) ? ""
        : Placeholders.inClause(decryptString(3236, 8450), courseIds) + decryptString(3248, 6563));
    sql.append(Validate.isBlank(filter) ? "" : decryptString(3201, 23197)
        + filter + decryptString(3247, -28101));
    sql.append(decryptString(3254, 32312));
    sql.append(decryptString(3233, -85));
    sql.append(decryptString(3262, -7080));
    // DatabaseType.format renders the two entries in the syntax of the connected database, so this
    // fragment varies with the connection while the rest of the text stays fixed.
    sql.append(decryptString(3256, 24959) + DatabaseType.of(connection).format(decryptString(3259, 26221), decryptString(3249, -7932)) + "");
    sql.append(decryptString(3234, 20071));
    // A separate table and processor from the active query, so the two result sets never mix.
    RowProcessor query = toQuery(counts);
    QueryRunner.query(decryptString(3232, 18720),
                connection, sql.toString(), query, pList);
    return counts;
  }

  /**
   * Each call wraps the given table in a new CountQuery that also receives this DAO.
   */
  private RowProcessor toQuery(final Table<Integer, String, Integer> queryContext) {
    return new CountQuery(this, queryContext);
  }

  // Decrypts and caches an entry of the string table; the key's two bytes drive even and odd positions.
  private static String decryptString(final int id, final int key) {
    // XOR with 0xca5 maps each id used in this class into slots 0 to 36; for example, 3237 gives 0
    // and 3201 gives 36. The key plays no part in the index, so a slot is decoded with the key of
    // its first call, and later calls get the cached result whatever key they pass.
    int index = (id ^ 0xca5) & 0xffff;
    // A filled slot is returned at once, without decoding again.
    if (decryptedStrings[index] == null) {
      char[] c1 = encryptedStrings[index].toCharArray();
      int c;
      // The low byte of the first character picks a seed through a fixed substitution: cases cover
      // 0 to 254 and default covers 255.
      switch (c1[0] & 255) {
        case 0:
          c = 141;
          break;
        case 1:
          c = 192;
          break;
        case 2:
          c = 48;
          break;
        case 3:
          c = 137;
          break;
        case 4:
          c = 38;
          break;
        case 5:
          c = 241;
          break;
        case 6:
          c = 34;
          break;
        case 7:
          c = 175;
          break;
        case 8:
          c = 83;
          break;
        case 9:
          c = 55;
          break;
        case 10:
          c = 244;
          break;
        case 11:
          c = 65;
          break;
        case 12:
          c = 219;
          break;
        case 13:
          c = 56;
          break;
        case 14:
          c = 239;
          break;
        case 15:
          c = 76;
          break;
        case 16:
          c = 52;
          break;
        case 17:
          c = 126;
          break;
        case 18:
          c = 26;
          break;
        case 19:
          c = 100;
          break;
        case 20:
          c = 177;
          break;
        case 21:
          c = 31;
          break;
        case 22:
          c = 103;
          break;
        case 23:
          c = 150;
          break;
        case 24:
          c = 214;
          break;
        case 25:
          c = 221;
          break;
        case 26:
          c = 158;
          break;
        case 27:
          c = 233;
          break;
        case 28:
          c = 146;
          break;
        case 29:
          c = 18;
          break;
        case 30:
          c = 152;
          break;
        case 31:
          c = 91;
          break;
        case 32:
          c = 166;
          break;
        case 33:
          c = 80;
          break;
        case 34:
          c = 110;
          break;
        case 35:
          c = 23;
          break;
        case 36:
          c = 69;
          break;
        case 37:
          c = 6;
          break;
        case 38:
          c = 195;
          break;
        case 39:
          c = 58;
          break;
        case 40:
          c = 17;
          break;
        case 41:
          c = 72;
          break;
        case 42:
          c = 161;
          break;
        case 43:
          c = 245;
          break;
        case 44:
          c = 15;
          break;
        case 45:
          c = 79;
          break;
        case 46:
          c = 209;
          break;
        case 47:
          c = 246;
          break;
        case 48:
          c = 169;
          break;
        case 49:
          c = 108;
          break;
        case 50:
          c = 14;
          break;
        case 51:
          c = 53;
          break;
        case 52:
          c = 68;
          break;
        case 53:
          c = 28;
          break;
        case 54:
          c = 95;
          break;
        case 55:
          c = 59;
          break;
        case 56:
          c = 173;
          break;
        case 57:
          c = 63;
          break;
        case 58:
          c = 11;
          break;
        case 59:
          c = 178;
          break;
        case 60:
          c = 129;
          break;
        case 61:
          c = 98;
          break;
        case 62:
          c = 96;
          break;
        case 63:
          c = 132;
          break;
        case 64:
          c = 33;
          break;
        case 65:
          c = 210;
          break;
        case 66:
          c = 29;
          break;
        case 67:
          c = 61;
          break;
        case 68:
          c = 190;
          break;
        case 69:
          c = 70;
          break;
        case 70:
          c = 191;
          break;
        case 71:
          c = 57;
          break;
        case 72:
          c = 231;
          break;
        case 73:
          c = 243;
          break;
        case 74:
          c = 41;
          break;
        case 75:
          c = 24;
          break;
        case 76:
          c = 116;
          break;
        case 77:
          c = 159;
          break;
        case 78:
          c = 143;
          break;
        case 79:
          c = 2;
          break;
        case 80:
          c = 183;
          break;
        case 81:
          c = 222;
          break;
        case 82:
          c = 202;
          break;
        case 83:
          c = 223;
          break;
        case 84:
          c = 106;
          break;
        case 85:
          c = 49;
          break;
        case 86:
          c = 60;
          break;
        case 87:
          c = 109;
          break;
        case 88:
          c = 113;
          break;
        case 89:
          c = 142;
          break;
        case 90:
          c = 19;
          break;
        case 91:
          c = 154;
          break;
        case 92:
          c = 10;
          break;
        case 93:
          c = 147;
          break;
        case 94:
          c = 54;
          break;
        case 95:
          c = 30;
          break;
        case 96:
          c = 117;
          break;
        case 97:
          c = 85;
          break;
        case 98:
          c = 71;
          break;
        case 99:
          c = 212;
          break;
        case 100:
          c = 237;
          break;
        case 101:
          c = 81;
          break;
        case 102:
          c = 40;
          break;
        case 103:
          c = 252;
          break;
        case 104:
          c = 162;
          break;
        case 105:
          c = 39;
          break;
        case 106:
          c = 127;
          break;
        case 107:
          c = 199;
          break;
        case 108:
          c = 122;
          break;
        case 109:
          c = 171;
          break;
        case 110:
          c = 189;
          break;
        case 111:
          c = 114;
          break;
        case 112:
          c = 44;
          break;
        case 113:
          c = 94;
          break;
        case 114:
          c = 111;
          break;
        case 115:
          c = 229;
          break;
        case 116:
          c = 130;
          break;
        case 117:
          c = 35;
          break;
        case 118:
          c = 97;
          break;
        case 119:
          c = 119;
          break;
        case 120:
          c = 13;
          break;
        case 121:
          c = 176;
          break;
        case 122:
          c = 5;
          break;
        case 123:
          c = 193;
          break;
        case 124:
          c = 203;
          break;
        case 125:
          c = 182;
          break;
        case 126:
          c = 200;
          break;
        case 127:
          c = 84;
          break;
        case 128:
          c = 139;
          break;
        case 129:
          c = 1;
          break;
        case 130:
          c = 9;
          break;
        case 131:
          c = 102;
          break;
        case 132:
          c = 153;
          break;
        case 133:
          c = 247;
          break;
        case 134:
          c = 242;
          break;
        case 135:
          c = 125;
          break;
        case 136:
          c = 148;
          break;
        case 137:
          c = 128;
          break;
        case 138:
          c = 115;
          break;
        case 139:
          c = 198;
          break;
        case 140:
          c = 62;
          break;
        case 141:
          c = 230;
          break;
        case 142:
          c = 136;
          break;
        case 143:
          c = 184;
          break;
        case 144:
          c = 42;
          break;
        case 145:
          c = 213;
          break;
        case 146:
          c = 228;
          break;
        case 147:
          c = 75;
          break;
        case 148:
          c = 149;
          break;
        case 149:
          c = 216;
          break;
        case 150:
          c = 134;
          break;
        case 151:
          c = 170;
          break;
        case 152:
          c = 215;
          break;
        case 153:
          c = 206;
          break;
        case 154:
          c = 0;
          break;
        case 155:
          c = 50;
          break;
        case 156:
          c = 90;
          break;
        case 157:
          c = 101;
          break;
        case 158:
          c = 254;
          break;
        case 159:
          c = 201;
          break;
        case 160:
          c = 188;
          break;
        case 161:
          c = 157;
          break;
        case 162:
          c = 240;
          break;
        case 163:
          c = 248;
          break;
        case 164:
          c = 167;
          break;
        case 165:
          c = 7;
          break;
        case 166:
          c = 234;
          break;
        case 167:
          c = 236;
          break;
        case 168:
          c = 138;
          break;
        case 169:
          c = 144;
          break;
        case 170:
          c = 20;
          break;
        case 171:
          c = 172;
          break;
        case 172:
          c = 204;
          break;
        case 173:
          c = 226;
          break;
        case 174:
          c = 255;
          break;
        case 175:
          c = 207;
          break;
        case 176:
          c = 86;
          break;
        case 177:
          c = 155;
          break;
        case 178:
          c = 218;
          break;
        case 179:
          c = 160;
          break;
        case 180:
          c = 45;
          break;
        case 181:
          c = 67;
          break;
        case 182:
          c = 131;
          break;
        case 183:
          c = 74;
          break;
        case 184:
          c = 196;
          break;
        case 185:
          c = 37;
          break;
        case 186:
          c = 88;
          break;
        case 187:
          c = 249;
          break;
        case 188:
          c = 120;
          break;
        case 189:
          c = 187;
          break;
        case 190:
          c = 104;
          break;
        case 191:
          c = 224;
          break;
        case 192:
          c = 89;
          break;
        case 193:
          c = 135;
          break;
        case 194:
          c = 8;
          break;
        case 195:
          c = 4;
          break;
        case 196:
          c = 66;
          break;
        case 197:
          c = 21;
          break;
        case 198:
          c = 47;
          break;
        case 199:
          c = 16;
          break;
        case 200:
          c = 185;
          break;
        case 201:
          c = 174;
          break;
        case 202:
          c = 133;
          break;
        case 203:
          c = 51;
          break;
        case 204:
          c = 25;
          break;
        case 205:
          c = 186;
          break;
        case 206:
          c = 32;
          break;
        case 207:
          c = 220;
          break;
        case 208:
          c = 105;
          break;
        case 209:
          c = 225;
          break;
        case 210:
          c = 64;
          break;
        case 211:
          c = 251;
          break;
        case 212:
          c = 107;
          break;
        case 213:
          c = 78;
          break;
        case 214:
          c = 217;
          break;
        case 215:
          c = 165;
          break;
        case 216:
          c = 180;
          break;
        case 217:
          c = 232;
          break;
        case 218:
          c = 12;
          break;
        case 219:
          c = 227;
          break;
        case 220:
          c = 205;
          break;
        case 221:
          c = 140;
          break;
        case 222:
          c = 36;
          break;
        case 223:
          c = 43;
          break;
        case 224:
          c = 145;
          break;
        case 225:
          c = 250;
          break;
        case 226:
          c = 87;
          break;
        case 227:
          c = 238;
          break;
        case 228:
          c = 164;
          break;
        case 229:
          c = 112;
          break;
        case 230:
          c = 151;
          break;
        case 231:
          c = 253;
          break;
        case 232:
          c = 156;
          break;
        case 233:
          c = 93;
          break;
        case 234:
          c = 27;
          break;
        case 235:
          c = 208;
          break;
        case 236:
          c = 123;
          break;
        case 237:
          c = 197;
          break;
        case 238:
          c = 92;
          break;
        case 239:
          c = 124;
          break;
        case 240:
          c = 77;
          break;
        case 241:
          c = 82;
          break;
        case 242:
          c = 179;
          break;
        case 243:
          c = 46;
          break;
        case 244:
          c = 181;
          break;
        case 245:
          c = 194;
          break;
        case 246:
          c = 121;
          break;
        case 247:
          c = 163;
          break;
        case 248:
          c = 211;
          break;
        case 249:
          c = 118;
          break;
        case 250:
          c = 22;
          break;
        case 251:
          c = 235;
          break;
        case 252:
          c = 99;
          break;
        case 253:
          c = 73;
          break;
        case 254:
          c = 168;
          break;
        default:
          c = 3;
      }
      int seed = c;
      // Each key byte minus the seed, wrapped into 0..255. For example, key -85 gives low byte
      // 171, and through the & 65535 mask a high byte of 255, so negative keys still yield byte
      // values.
      int evenKey = (key & 255) - seed;
      if (evenKey < 0)
        evenKey += 256;
      int oddKey = ((key & 65535) >>> 8) - seed;
      if (oddKey < 0)
        oddKey += 256;
      // Even and odd positions use separate rolling keys. After each character, its key is rotated
      // right by 3 bits within a byte and XORed with the just-decoded character, so each output
      // depends on all earlier characters of the same parity.
      for (int j1 = 0; j1 < c1.length; j1++) {
        if (j1 % 2 == 0) {
          c1[j1] = (char) (c1[j1] ^ evenKey);
          // The new key uses c1[j1] after it was overwritten, so the chain follows decoded
          // characters, not raw ones.
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ c1[j1]) & 255;
        } else {
          c1[j1] = (char) (c1[j1] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ c1[j1]) & 255;
        }
      }
      // Cached interned, so repeated calls for the slot return the identical String.
      decryptedStrings[index] = new String(c1).intern();
    }
    // Reached both on first decode and on every cached hit.
    return decryptedStrings[index];
  }
}
