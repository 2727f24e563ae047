package com.lorlator.dao.order;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;
import com.lorlator.core.DataSource;
import com.lorlator.dao.SetFormatter;
import com.lorlator.hierarchy.Argument;
import com.lorlator.hierarchy.Clock;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.hierarchy.RowCallback;
import com.lorlator.db.RowMapper;
import com.lorlator.hierarchy.SqlBuilder;
import com.lorlator.jdbc.IntegerParam;
import com.lorlator.jdbc.ParamBuilder;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.jdbc.TimestampParam;
import com.lorlator.objects.ObjectType;
import com.lorlator.appl.model.MetaData;
import com.lorlator.appl.model.PageType;
import com.lorlator.tx.question.SetMedia;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public class QuestionDao extends AbstractDao<QuestionTranslation> {

    // Per-character masks used while unpacking the encoded string table.
    private static final int[] PART_MASKS = {8, 251, 93, 161, 180, 39, 189};

    // Seed offsets selected by the first character of an encoded string.
    private static final int[] SEED_OFFSETS = {
            13, 134, 158, 199, 157, 165, 81, 174, 25, 118,
            101, 240, 251, 217, 145, 4, 65, 22, 213, 230,
            205, 108, 196, 40, 137, 74, 243, 151, 127, 216,
            122, 23, 18, 170, 52, 7, 228, 38, 189, 21,
            49, 244, 115, 62, 56, 85, 9, 212, 103, 87,
            200, 221, 203, 58, 148, 33, 149, 237, 57, 128,
            102, 227, 130, 173, 175, 195, 133, 176, 242, 235,
            138, 178, 14, 32, 219, 15, 234, 229, 76, 116,
            10, 54, 45, 100, 167, 224, 59, 143, 155, 48,
            136, 16, 125, 3, 126, 197, 26, 119, 184, 231,
            152, 105, 123, 223, 254, 80, 35, 249, 67, 17,
            135, 185, 8, 79, 245, 29, 73, 99, 114, 50,
            169, 192, 153, 46, 171, 51, 239, 92, 159, 63,
            247, 253, 140, 220, 163, 94, 42, 44, 248, 161,
            71, 255, 194, 141, 106, 129, 139, 222, 124, 72,
            89, 183, 236, 84, 226, 104, 238, 2, 95, 233,
            113, 121, 68, 131, 204, 24, 77, 168, 19, 180,
            252, 66, 70, 11, 162, 206, 179, 39, 98, 191,
            193, 201, 43, 246, 250, 146, 208, 232, 83, 156,
            198, 53, 109, 107, 241, 177, 202, 142, 31, 64,
            36, 187, 5, 188, 88, 215, 69, 144, 211, 207,
            30, 93, 97, 86, 147, 112, 111, 47, 91, 225,
            150, 154, 172, 214, 120, 60, 41, 6, 20, 160,
            132, 1, 82, 186, 0, 61, 12, 28, 164, 75,
            181, 96, 210, 90, 78, 34, 182, 37, 209, 27,
            55, 190, 110, 166, 117, 218
    };

    private static final String[] ENCODED;
    private static final String[] DECODED;

    // Unpacks the encoded string table from its two length-prefixed parts.
    static {
        String[] strings = new String[37];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char partLength = '\u0007';
        int position = -1;
        int key = 208;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ PART_MASKS[index % 7]));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((position += partLength) < encodedLength) {
                partLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = ""
                    .length();
            partLength = '\u0005';
            position = -1;
            key = 121;
            lastPart = true;
        }
        ENCODED = strings;
        DECODED = new String[37];
    }

    private static final RowMapper<QuestionTranslation> LOADER = createLoader();

    private QuestionStore store;

    private static RowMapper<QuestionTranslation> createLoader() {
        return new QuestionLoader();
    }

    public QuestionDao(Connection connection) {
        super(connection);
        store = new QuestionStore(connection);
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.QUESTION;
    }

    @Override
    protected RowMapper<QuestionTranslation> getRowMapper() {
        return LOADER;
    }

    @Override
    public void insertFull(QuestionTranslation translation, DataSource ds) {
        super.insertFull(translation, ds);
        String questionId = translation.getId();
        QuestionRecord record = new QuestionRecord(questionId, translation.getCode(), questionId, translation.getMinutes(),
                translation.getLanguage());
        store.insert(record);
    }

    @Override
    public void loadDetails(List<QuestionTranslation> items) {
        int flag = DaoFlags.primary();
        List<String> codes = Lists.newArrayList();
        for (QuestionTranslation t : items) {
            codes.add(t.getId());
            if (flag == 0) {
                break;
            }
        }
        Map<String, QuestionRecord> questionRecords = store.loadByIds(codes);
        for (QuestionTranslation t : items) {
            QuestionRecord r = questionRecords.get(t.getId());
            t.setHeading(r.getHeading());
            t.setSubheading(r.getSubheading());
            t.setMinutes(r.getMinutes());
            if (flag == 0) {
                break;
            }
        }
    }

    @Override
    public void purge(String itemId) {
        store.purge(itemId);
        super.purge(itemId);
    }

    @Override
    public void delete(String itemId) {
        store.delete(itemId);
        super.delete(itemId);
    }

    @Override
    public void updateColumns(String itemCode, Argument... options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void insert(QuestionTranslation translation) {
        int flag = DaoFlags.primary();
        assert translation.getId() != null;
        assert translation.isValid();
        DatabaseType type = DatabaseType.of(connection);
        String questionCode = translation.getCode();
        new SqlBuilder(decode(981, -3090)).addColumn(columnValue(ColumnKey.ID, translation, type))
                .addKey(decode(985, 4001), questionCode).named(decode(992, 25736)).execute(connection);
        int questionType = typeOf(translation);
        MetaData option = translation.buildOption();
        if (option != null) {
            SetMedia.apply(questionCode, questionType, option, connection,
                    translation.getLanguage());
        }
        // Each type writes its own tables; a zero flag lets a case run on into the next.
        switch (questionType) {
            case 1:
                insertBasicFields(translation);
                if (flag != 0) {
                    return;
                }
            case 2:
                insertChoices(translation);
                if (flag != 0) {
                    return;
                }
            case 3:
                insertFullRecord(translation);
                if (flag != 0) {
                    return;
                }
            case 4:
                insertTags(translation);
                if (flag != 0) {
                    return;
                }
            case 5:
                insertScore(translation);
                if (flag != 0) {
                    return;
                }
            case 6:
                insertAnswerSet(translation);
                if (flag != 0) {
                    return;
                }
            case 7:
                insertOptionSet(translation);
                if (flag != 0) {
                    return;
                }
            case 8:
                insertSettings(translation);
                if (flag != 0) {
                    return;
                }
            case 10:
                insertFormat(translation);
                if (flag != 0) {
                    return;
                }
            case 11:
                insertRange(translation);
                if (flag != 0) {
                    return;
                }
            default:
                throw new AssertionError(decode(973, 28514));
        }
    }

    private int typeOf(QuestionTranslation tr) {
        if (hasValues(tr, ColumnKey.BASIC_1)) {
            return 1;
        }
        if (hasValues(tr, ColumnKey.CHOICE_1)) {
            return 2;
        }
        if (hasValues(tr, ColumnKey.RECORD_1)) {
            return 3;
        }
        if (hasValues(tr, ColumnKey.TAG_1)) {
            return 4;
        }
        if (hasValues(tr, ColumnKey.ANSWER_1)) {
            return 6;
        }
        if (hasValues(tr, ColumnKey.SCORE_1)) {
            return 5;
        }
        if (hasValues(tr, ColumnKey.OPTION_1)) {
            return 7;
        }
        if (hasValues(tr, ColumnKey.SETTING_1)) {
            return 8;
        }
        if (hasValues(tr, ColumnKey.FORMAT_1)) {
            return 10;
        }
        if (hasValues(tr, ColumnKey.RANGE_1)) {
            return 11;
        }
        return -1;
    }

    private boolean hasValues(QuestionTranslation tr, ColumnKey key) {
        return !tr.getValues(key).isEmpty();
    }

    private void insertExtra(QuestionTranslation translation) {
        DatabaseType type = DatabaseType.of(connection);
        new SqlBuilder(decode(996, -3428) + ColumnKey.EXTRA.sqlName() + decode(999, -11464))
            .addColumn(columnValue(ColumnKey.EXTRA, translation, type))
                .addKey(decode(985, 4001), translation.getCode()).named(decode(991, 32182)).execute(connection);
    }

    private void insertBasicFields(QuestionTranslation translation) {
        DatabaseType type = DatabaseType.of(connection);
        new SqlBuilder(decode(996, -3428) + ColumnKey.BASIC_2.sqlName() + decode(999, -11464))
            .addColumn(columnValue(ColumnKey.BASIC_1, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.BASIC_2, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.BASIC_3, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.BASIC_4, translation, type))
                .addKey(decode(985, 4001), translation.getCode())
                    .named(decode(998, 26124)).execute(connection);
        insertExtra(translation);
    }

    private void insertFullRecord(QuestionTranslation translation) {
        DatabaseType type = DatabaseType.of(connection);
        new SqlBuilder(decode(996, -3428) + ColumnKey.RECORD_2.sqlName() + decode(999, -11464))
            .addColumn(columnValue(ColumnKey.RECORD_1, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.RECORD_2, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.RECORD_3, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.RECORD_4, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.RECORD_5, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.RECORD_7, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.RECORD_9, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.RECORD_11, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.RECORD_13, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.RECORD_15, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.RECORD_17, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.RECORD_19, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.RECORD_21, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.RECORD_23, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.RECORD_6, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.RECORD_8, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.RECORD_10, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.RECORD_12, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.RECORD_14, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.RECORD_16, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.RECORD_18, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.RECORD_20, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.RECORD_22, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.RECORD_24, translation, type))
                .addKey(decode(985, 4001), translation.getCode())
                    .named(decode(982, 4556)).execute(connection);
    }

    private void insertOptionSet(QuestionTranslation translation) {
        DatabaseType type = DatabaseType.of(connection);
        new SqlBuilder(decode(996, -3428) + ColumnKey.OPTION_2.sqlName() + decode(999, -11464))
            .addColumn(columnValue(ColumnKey.OPTION_1, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.OPTION_2, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.OPTION_3, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.OPTION_4, translation, type))
                .addKey(decode(985, 4001), translation.getCode())
                    .named(decode(974, -9379)).execute(connection);
        insertExtra(translation);
    }

    private void insertScore(QuestionTranslation translation) {
        DatabaseType type = DatabaseType.of(connection);
        new SqlBuilder(decode(996, -3428) + ColumnKey.SCORE_2.sqlName() + decode(999, -11464))
            .addColumn(columnValue(ColumnKey.SCORE_1, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.SCORE_2, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.SCORE_3, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.SCORE_4, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.SCORE_5, translation, type))
                .addKey(decode(985, 4001), translation.getCode())
                    .named(decode(966, -25108)).execute(connection);
        insertExtra(translation);
    }

    private void insertAnswerSet(QuestionTranslation translation) {
        DatabaseType type = DatabaseType.of(connection);
        new SqlBuilder(decode(996, -3428) + ColumnKey.ANSWER_2.sqlName() + decode(999, -11464))
            .addColumn(columnValue(ColumnKey.ANSWER_1, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.ANSWER_2, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.ANSWER_3, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.ANSWER_4, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.ANSWER_5, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.ANSWER_6, translation, type))
                .addKey(decode(985, 4001), translation.getCode())
                    .named(decode(984, -22904)).execute(connection);
    }

    private void insertSettings(QuestionTranslation translation) {
        DatabaseType type = DatabaseType.of(connection);
        new SqlBuilder(decode(996, -3428) + ColumnKey.SETTING_2.sqlName() + decode(999, -11464))
            .addColumn(columnValue(ColumnKey.SETTING_1, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.SETTING_2, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.SETTING_3, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.SETTING_4, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.SETTING_5, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.SETTING_6, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.SETTING_7, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.SETTING_8, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.SETTING_9, translation, type))
                .addKey(decode(985, 4001), translation.getCode())
                    .named(decode(961, 19667)).execute(connection);
        new SqlBuilder(decode(996, -3428) + ColumnKey.SETTING_EXTRA.sqlName() + decode(999, -11464))
            .addColumn(columnValue(ColumnKey.SETTING_EXTRA, translation, type))
                .addKey(decode(985, 4001), translation.getCode())
                    .named(decode(970, -18892)).execute(connection);
    }

    private void insertChoices(QuestionTranslation translation) {
        DatabaseType type = DatabaseType.of(connection);
        new SqlBuilder(decode(996, -3428) + ColumnKey.CHOICE_2.sqlName() + decode(999, -11464))
            .addColumn(columnValue(ColumnKey.CHOICE_1, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.CHOICE_2, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.CHOICE_3, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.CHOICE_4, translation, type))
                .addKey(decode(985, 4001), translation.getCode())
                    .named(decode(978, 8352)).execute(connection);
    }

    private void insertTags(QuestionTranslation translation) {
        DatabaseType type = DatabaseType.of(connection);
        new SqlBuilder(decode(996, -3428) + ColumnKey.TAG_2.sqlName() + decode(999, -11464))
            .addColumn(columnValue(ColumnKey.TAG_1, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.TAG_2, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.TAG_3, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.TAG_4, translation, type))
                .addKey(decode(985, 4001), translation.getCode())
                    .named(decode(971, 18889)).execute(connection);
    }

    private void insertRange(QuestionTranslation translation) {
        DatabaseType type = DatabaseType.of(connection);
        new SqlBuilder(decode(996, -3428) + ColumnKey.RANGE_2.sqlName() + decode(999, -11464))
            .addColumn(columnValue(ColumnKey.RANGE_1, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.RANGE_2, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.RANGE_3, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.RANGE_4, translation, type))
                .addKey(decode(985, 4001), translation.getCode())
                    .named(decode(960, -31533)).execute(connection);
    }

    private void insertFormat(QuestionTranslation translation) {
        DatabaseType type = DatabaseType.of(connection);
        new SqlBuilder(decode(996, -3428) + ColumnKey.FORMAT_2.sqlName() + decode(999, -11464))
            .addColumn(columnValue(ColumnKey.FORMAT_1, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.FORMAT_2, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.FORMAT_3, translation, type)).append((CharSequence) "")
            .addColumn(columnValue(ColumnKey.FORMAT_4, translation, type))
                .addKey(decode(985, 4001), translation.getCode())
                    .named(decode(983, -16474)).execute(connection);
    }

    public Table<Integer, String, Integer> computeDelta(
            List<Integer> catalogCodes, String selectedBrand,
            List<Argument> parameters
    ) {
        Table<Integer, String, Integer> delta =
                HashBasedTable.create();
        int flag = DaoFlags.secondary();
        Table<Integer, String, Integer> inserted =
                applyInserts(catalogCodes, selectedBrand, parameters);
        Table<Integer, String, Integer> updated =
                applyUpdates(catalogCodes, selectedBrand, parameters);
        for (Table.Cell<Integer, String, Integer> cell : inserted.cellSet()) {
            Integer catalogCode = cell.getRowKey();
            String locale = cell.getColumnKey();
            Integer insertCount = cell.getValue();
            Integer updateCount = updated.get(catalogCode, locale);
            int insertValue = insertCount;
            int updateValue = updateCount == null ? 0 : updateCount;
            delta.put(catalogCode, locale, insertValue - updateValue);
            if (flag != 0) {
                break;
            }
        }
        return delta;
    }

    private Table<Integer, String, Integer> applyInserts(
            List<Integer> catalogCodes, String selectedBrand,
            List<Argument> parameters
    ) {
        HashBasedTable<Integer, String, Integer> out = HashBasedTable.create();
        StringBuilder sql = new StringBuilder();
        sql.append(decode(987, -8173)).append(decode(963, -26292)).append(decode(980, -11203))
                .append(decode(968, 14015)).append(decode(964, -23918))
                .append(Validate.isEmpty(catalogCodes) ? "" :
                        SetFormatter.format(decode(977, 12066), catalogCodes) + decode(975, -18909))
                .append(Validate.isBlank(selectedBrand) ? "" :
                        decode(989, -18475) + selectedBrand + decode(997, -7902))
                .append(decode(969, 1389)).append(decode(976, -16817)).append(decode(986, -14904))
                .append(decode(962, -14379));
        parameters.add(0, ParamBuilder.ofString(getObjectType().getCode()));
        parameters.add(new IntegerParam(Integer.valueOf(PageType.Q_ACTIVE.getValue())));
        parameters.add(new IntegerParam(Integer.valueOf(PageType.Q_APPROVED.getValue())));
        parameters.add(new TimestampParam(Clock.now()));
        QueryExecutor.query(decode(965, 1227), connection,
                sql.toString(), toRowCallback(out), parameters);
        return out;
    }

    private Table<Integer, String, Integer> applyUpdates(
            List<Integer> catalogCodes, String selectedBrand,
            List<Argument> parameters
    ) {
        HashBasedTable<Integer, String, Integer> out = HashBasedTable.create();
        StringBuilder sql = new StringBuilder();
        sql.append(decode(987, -8173)).append(decode(963, -26292)).append(decode(980, -11203))
                .append(decode(968, 14015)).append(decode(967, 23125)).append(decode(964, -23918))
                .append(Validate.isEmpty(catalogCodes) ? "" :
                        SetFormatter.format(decode(977, 12066), catalogCodes) + decode(975, -18909))
                .append(Validate.isBlank(selectedBrand) ? "" :
                        decode(989, -18475) + selectedBrand + decode(997, -7902))
                .append(decode(969, 1389)).append(decode(976, -16817)).append(decode(986, -14904))
                .append(decode(988, 5347) + DatabaseType.of(connection).expression(decode(979, 19859), decode(972, -1280)) + "")
                .append(decode(962, -14379));
        QueryExecutor.query(decode(990, 22932), connection,
                sql.toString(), toRowCallback(out), parameters);
        return out;
    }

    private RowCallback toRowCallback(Table<Integer, String, Integer> out) {
        return new QuestionRowSource(this, out);
    }

    // Decodes an entry of the encoded string table once and caches it.
    private static String decode(int id, int seed) {
        int index = (id ^ 0x3c4) & 0xffff;
        if (DECODED[index] == null) {
            char[] chars = ENCODED[index].toCharArray();
            int offset = SEED_OFFSETS[chars[0] & 0xff];
            int evenKey = (seed & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            DECODED[index] = new String(chars).intern();
        }
        return DECODED[index];
    }

}
