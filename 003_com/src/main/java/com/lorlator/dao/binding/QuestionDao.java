/*
 * Persists question records and answers count queries over them, keeping a QuestionCacheStore on
 * the same connection in step with the database. saveQuestion writes the main row and attaches
 * media when an address is present. It then picks one question kind from which attribute groups
 * hold values and inserts that kind's rows; some kinds are followed by a shared common row.
 * Deletes clear the cache before the inherited delete, and storeEntity adds a cache entry after
 * the inherited store. diffCounts runs two grouped count queries that share the caller's parameter
 * list, which the first query extends, and subtracts one result from the other. Every SQL fragment
 * comes from decode, which reads string tables built once in the static initializer.
 */
package com.lorlator.dao.binding;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;
import com.lorlator.exam.question.SetMedia;
import com.lorlator.util.Validate;
import com.lorlator.dao.SqlUtil;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.db.QueryParam;
import com.lorlator.db.RowMapper;
import com.lorlator.db.RowProcessor;
import com.lorlator.db.SqlBuilder;
import com.lorlator.hierarchy.Clock;
import com.lorlator.db.params.ParamBuilder;
import com.lorlator.db.params.NullableIntParam;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.db.params.TimestampParam;
import com.lorlator.objects.ObjectType;
import com.lorlator.appl.attributes.AttributeCategory;
import com.lorlator.appl.attributes.ContactInfo;
import com.lorlator.core.RequestContext;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * 
 * <P><B>Description : </B>
 *         表述: 题目数据库访问对象.
 * </P>
 */
@SuppressWarnings("unchecked")
public class QuestionDao extends AbstractDao<QuestionField> {

    /**
     * Shared by every instance and handed out by getFactory. It is assigned as the last step of
     * the static initializer, after both string arrays are in place.
     */
    private static RowMapper<QuestionField> entityFactory;

    /**
     * Cache kept in step with the question rows: storeEntity fills it, fillFromCache reads it in
     * bulk, and both delete methods prune it before the inherited delete runs.
     */
    private QuestionCacheStore cacheStore;

    /**
     * The cache store is built on the same connection the inherited DAO receives, so cache reads
     * and row writes go through one connection.
     */
    public QuestionDao(Connection pConnection) {
        super(pConnection);
        this.cacheStore = new QuestionCacheStore(pConnection);
    }

    /**
     * The code of this type is also bound as the first parameter of the active-count query in
     * buildActiveStats.
     */
    @Override
    public ObjectType getType() {
        return ObjectType.QUESTION;
    }

    @Override
    protected RowMapper<QuestionField> getFactory() {
        return entityFactory;
    }

    /**
     * Called once, from the static initializer; each call would return a fresh QuestionFactory.
     */
    private static RowMapper<QuestionField> createFactory() {
        return new QuestionFactory();
    }

    /**
     * The inherited store runs first, so the cache entry is written only after that call returns
     * without throwing. The title goes into both the first and third CacheEntry slots, and the
     * title is the key fillFromCache later looks entries up by.
     */
    @Override
    public void storeEntity(QuestionField pEntity, RequestContext pContext) {

        super.storeEntity(pEntity, pContext);

        String title = pEntity.getTitle();
        CacheEntry cacheEntry = new CacheEntry(title, pEntity.getCode(), title, pEntity.getSequence(), pEntity.getSignature());
        cacheStore.put(cacheEntry);
    }

    /**
     * Works in two passes over already loaded entities: collect the titles, fetch all their
     * entries with one getAll call, then copy title11, subtitle and sequence back onto each
     * entity. Entities that share a title receive the same entry. Every title must have an entry
     * in the store, because a missing one leaves ce null and the first setter call throws
     * NullPointerException. An empty list makes one getAll call with no titles and changes
     * nothing.
     */
    @Override
    public void fillFromCache(List<QuestionField> pResult) {

        List<String> titles = Lists.newArrayList();

        // When the mode limit is 0, both loops below stop after their first entity, so only the
        // first entity's title is fetched and only that entity is filled.
        int check = LocalizedEntity.getModeLimit();

        for (QuestionField entity : pResult) {

            titles.add(entity.getTitle());

            if (check == 0) {
                break;
            }
        }

        Map<String, CacheEntry> map = cacheStore.getAll(titles);

        for (QuestionField entity : pResult) {

            CacheEntry ce = map.get(entity.getTitle());
            entity.setTitle11(ce.getTitle11());
            entity.setSubtitle(ce.getSubtitle());

            entity.setSequence(ce.getSequence());

            if (check == 0) {
                break;
            }
        }
    }

    /**
     * The cache entry is removed before the inherited delete runs. A failure in the inherited
     * delete does not put the cache entry back.
     */
    @Override
    public void deleteById(String code) {

        cacheStore.removeById(code);

        super.deleteById(code);
    }

    /**
     * Same order as deleteById: the cache entry is dropped by code first, then the row goes
     * through the inherited delete.
     */
    @Override
    public void deleteByCode(String code) {

        cacheStore.removeByCode(code);

        super.deleteByCode(code);
    }

    /**
     * Always throws UnsupportedOperationException, whatever the arguments, so this DAO accepts no
     * writes through this path.
     */
    @Override
    public void rejectWrite(String pAssocCode, QueryParam... pQueryParams) {
        throw new UnsupportedOperationException();
    }

    /**
     * Writes a question in three steps. First the main row from the QUESTION field group, keyed by
     * the question's code. Then media through SetMedia when buildAddress returns a contact. Last,
     * the rows of the single kind chosen by resolveType.
     */
    @Override
    public void saveQuestion(QuestionField pQuestion) {

        // Read once, before any write. A value of 0 makes each case below return right after its
        // own insert.
        int mode = LocalizedEntity.getMode();

        // These checks run only when assertions are enabled. With assertions off, a null title or
        // a disabled question still goes on to the inserts.
        assert pQuestion.getTitle() != null;
        assert pQuestion.isEnabled();

        // The database type is passed to fieldValues, so value formatting can differ per database.
        // Each insert method below looks the type up again the same way.
        DatabaseType type = DatabaseType.of(connection);
        String code = pQuestion.getCode();

        new SqlBuilder(decode(8909, 24994)).addValues(fieldValues(FieldKey.QUESTION, pQuestion, type))
                .addParam(decode(8926, -15058), code).append(decode(8925, -25155)).execute(connection);

        // The kind is decided only after the main row has been executed. A question whose groups
        // are all empty gets -1, reaches the default branch and throws AssertionError, even though
        // the main row and any media have already been written.
        final int qti = resolveType(pQuestion);

        // Media are applied with the resolved kind and before the kind-specific rows. A null
        // contact skips this step.
        ContactInfo contactInfo = pQuestion.buildAddress();
        if (contactInfo != null) {
            SetMedia.apply(code, qti, contactInfo, connection, pQuestion.getSignature());
        }

        // With a non-zero mode each case falls through into the following ones.
        switch (qti) {

        // Example with mode 0: a question holding CHOICE_1 values resolves to 1, runs
        // insertChoice, which also writes the common row, and returns. No case handles 9, and
        // resolveType never returns 9.
        case 1:
            insertChoice(pQuestion);
            if (mode == 0) {
                return;
            }

        case 2:
            insertSingle(pQuestion);
            if (mode == 0) {
                return;
            }

        case 3:
            insertCompound(pQuestion);
            if (mode == 0) {
                return;
            }

        case 4:
            insertSequence(pQuestion);
            if (mode == 0) {
                return;
            }

        case 5:
            insertMatch(pQuestion);
            if (mode == 0) {
                return;
            }

        case 6:
            insertJudge(pQuestion);
            if (mode == 0) {
                return;
            }

        case 7:
            insertFill(pQuestion);
            if (mode == 0) {
                return;
            }

        case 8:
            insertEssay(pQuestion);
            if (mode == 0) {
                return;
            }

        case 10:
            insertSelect(pQuestion);
            if (mode == 0) {
                return;
            }

        case 11:
            insertBlank(pQuestion);
            if (mode == 0) {
                return;
            }

        // Reached for the -1 that resolveType returns when no group matches, or for any number
        // without its own case.
        default:
            throw new AssertionError(decode(8924, 17139));
        }
    }

    /**
     * Checks the groups in a fixed order and returns the first match, so a question holding values
     * in several groups is saved as one kind only. JUDGE_1 is checked before MATCH_1, so a
     * question with values in both becomes 6, not 5. Only the first key of each group is tested.
     */
    private int resolveType(QuestionField pQuestion) {

        if (hasAttribute(pQuestion, FieldKey.CHOICE_1)) {
            return 1;
        }

        if (hasAttribute(pQuestion, FieldKey.SINGLE_1)) {
            return 2;
        }

        if (hasAttribute(pQuestion, FieldKey.COMPOUND_1)) {
            return 3;
        }

        if (hasAttribute(pQuestion, FieldKey.SEQUENCE_1)) {
            return 4;
        }

        if (hasAttribute(pQuestion, FieldKey.JUDGE_1)) {
            return 6;
        }

        if (hasAttribute(pQuestion, FieldKey.MATCH_1)) {
            return 5;
        }

        if (hasAttribute(pQuestion, FieldKey.FILL_1)) {
            return 7;
        }

        if (hasAttribute(pQuestion, FieldKey.ESSAY_1)) {
            return 8;
        }

        if (hasAttribute(pQuestion, FieldKey.SELECT_1)) {
            return 10;
        }

        if (hasAttribute(pQuestion, FieldKey.BLANK_1)) {
            return 11;
        }

        return -1;
    }

    /**
     * A question counts as holding a group when listValues returns at least one value for the key.
     * A null result would throw here, so listValues must return a list for every key.
     */
    private boolean hasAttribute(QuestionField pQuestion, FieldKey pFieldKey) {
        return !pQuestion.listValues(pFieldKey).isEmpty();
    }

    /**
     * Writes the COMMON group, keyed by the question code, into the target named by the COMMON
     * key. Only insertChoice, insertFill and insertMatch call it, each after its own row, so the
     * other kinds get no common row.
     */
    private void insertCommon(QuestionField pQuestion) {

        DatabaseType type = DatabaseType.of(connection);
        // Here and in every insert method, the group key is placed into the statement text itself,
        // between two fixed fragments, rather than being bound as a parameter.
        String ref = FieldKey.COMMON.getKey();

        new SqlBuilder(decode(8910, 30500) + ref + decode(8912, -31470))
                .addValues(fieldValues(FieldKey.COMMON, pQuestion, type)).addParam(decode(8926, -15058), pQuestion.getCode()).append(decode(8901, 19326))
                .execute(connection);
    }

    /**
     * Writes the four CHOICE groups as one statement under the CHOICE_2 key, binds the code, then
     * adds the common row. The empty append calls between groups add no text.
     */
    private void insertChoice(QuestionField pQuestion) {

        DatabaseType type = DatabaseType.of(connection);
        String ref = FieldKey.CHOICE_2.getKey();

        new SqlBuilder(decode(8910, 30500) + ref + decode(8912, -31470))
                .addValues(fieldValues(FieldKey.CHOICE_1, pQuestion, type)).append("").addValues(fieldValues(FieldKey.CHOICE_2, pQuestion, type))
                .append("").addValues(fieldValues(FieldKey.CHOICE_3, pQuestion, type)).append("").addValues(fieldValues(FieldKey.CHOICE_4, pQuestion, type))
                .addParam(decode(8926, -15058), pQuestion.getCode()).append(decode(8959, 29185)).execute(connection);

        insertCommon(pQuestion);
    }

    /**
     * Writes twenty-four COMPOUND groups in one statement under the COMPOUND_2 key. Groups go in
     * as 1 to 5, then odd keys 7 to 23, then even keys 6 to 24, so any group added or moved must
     * keep in step with this order and with the fixed closing fragment. No common row follows.
     */
    private void insertCompound(QuestionField pQuestion) {

        DatabaseType type = DatabaseType.of(connection);
        String ref = FieldKey.COMPOUND_2.getKey();

        new SqlBuilder(decode(8910, 30500) + ref + decode(8912, -31470))
                .addValues(fieldValues(FieldKey.COMPOUND_1, pQuestion, type)).append("").addValues(fieldValues(FieldKey.COMPOUND_2, pQuestion, type))
                .append("").addValues(fieldValues(FieldKey.COMPOUND_3, pQuestion, type)).append("").addValues(fieldValues(FieldKey.COMPOUND_4, pQuestion, type))
                .append("")
                .addValues(fieldValues(FieldKey.COMPOUND_5, pQuestion, type)).append("").addValues(fieldValues(FieldKey.COMPOUND_7, pQuestion, type))
                .append("").addValues(fieldValues(FieldKey.COMPOUND_9, pQuestion, type)).append("").addValues(fieldValues(FieldKey.COMPOUND_11, pQuestion, type))
                .append("")
                .addValues(fieldValues(FieldKey.COMPOUND_13, pQuestion, type)).append("").addValues(fieldValues(FieldKey.COMPOUND_15, pQuestion, type))
                .append("").addValues(fieldValues(FieldKey.COMPOUND_17, pQuestion, type)).append("").addValues(fieldValues(FieldKey.COMPOUND_19, pQuestion, type))
                .append("")
                .addValues(fieldValues(FieldKey.COMPOUND_21, pQuestion, type)).append("").addValues(fieldValues(FieldKey.COMPOUND_23, pQuestion, type))
                .append("").addValues(fieldValues(FieldKey.COMPOUND_6, pQuestion, type)).append("").addValues(fieldValues(FieldKey.COMPOUND_8, pQuestion, type))
                .append("")
                .addValues(fieldValues(FieldKey.COMPOUND_10, pQuestion, type)).append("").addValues(fieldValues(FieldKey.COMPOUND_12, pQuestion, type))
                .append("").addValues(fieldValues(FieldKey.COMPOUND_14, pQuestion, type)).append("").addValues(fieldValues(FieldKey.COMPOUND_16, pQuestion, type))
                .append("")
                .addValues(fieldValues(FieldKey.COMPOUND_18, pQuestion, type)).append("").addValues(fieldValues(FieldKey.COMPOUND_20, pQuestion, type))
                .append("").addValues(fieldValues(FieldKey.COMPOUND_22, pQuestion, type)).append("").addValues(fieldValues(FieldKey.COMPOUND_24, pQuestion, type))
                .addParam(decode(8926, -15058), pQuestion.getCode()).append(decode(8897, -3890)).execute(connection);
    }

    /**
     * Same shape as insertChoice, using the four FILL groups under the FILL_2 key, followed by the
     * common row.
     */
    private void insertFill(QuestionField pQuestion) {

        DatabaseType type = DatabaseType.of(connection);
        String ref = FieldKey.FILL_2.getKey();

        new SqlBuilder(decode(8910, 30500) + ref + decode(8912, -31470))
                .addValues(fieldValues(FieldKey.FILL_1, pQuestion, type)).append("").addValues(fieldValues(FieldKey.FILL_2, pQuestion, type))
                .append("").addValues(fieldValues(FieldKey.FILL_3, pQuestion, type)).append("").addValues(fieldValues(FieldKey.FILL_4, pQuestion, type))
                .addParam(decode(8926, -15058), pQuestion.getCode()).append(decode(8904, -22492)).execute(connection);

        insertCommon(pQuestion);
    }

    /**
     * Five MATCH groups under the MATCH_2 key, then the bound code, then the common row written by
     * insertCommon.
     */
    private void insertMatch(QuestionField pQuestion) {

        DatabaseType type = DatabaseType.of(connection);
        String ref = FieldKey.MATCH_2.getKey();

        new SqlBuilder(decode(8910, 30500) + ref + decode(8912, -31470))
                .addValues(fieldValues(FieldKey.MATCH_1, pQuestion, type)).append("").addValues(fieldValues(FieldKey.MATCH_2, pQuestion, type))
                .append("").addValues(fieldValues(FieldKey.MATCH_3, pQuestion, type)).append("").addValues(fieldValues(FieldKey.MATCH_4, pQuestion, type))
                .append("")
                .addValues(fieldValues(FieldKey.MATCH_5, pQuestion, type)).addParam(decode(8926, -15058), pQuestion.getCode())
                .append(decode(8957, -10995))
                .execute(connection);

        insertCommon(pQuestion);
    }

    /**
     * Six JUDGE groups in one statement under the JUDGE_2 key. Unlike choice, fill and match, this
     * kind writes no common row.
     */
    private void insertJudge(QuestionField pQuestion) {

        DatabaseType type = DatabaseType.of(connection);
        String ref = FieldKey.JUDGE_2.getKey();

        new SqlBuilder(decode(8910, 30500) + ref + decode(8912, -31470))
                .addValues(fieldValues(FieldKey.JUDGE_1, pQuestion, type)).append("").addValues(fieldValues(FieldKey.JUDGE_2, pQuestion, type))
                .append("").addValues(fieldValues(FieldKey.JUDGE_3, pQuestion, type)).append("").addValues(fieldValues(FieldKey.JUDGE_4, pQuestion, type))
                .append("")
                .addValues(fieldValues(FieldKey.JUDGE_5, pQuestion, type)).append("").addValues(fieldValues(FieldKey.JUDGE_6, pQuestion, type))
                .addParam(decode(8926, -15058), pQuestion.getCode())
                .append(decode(8911, -30422)).execute(connection);
    }

    /**
     * Runs two statements, each binding the code: ESSAY_1 to ESSAY_9 under the ESSAY_2 key, then
     * ESSAY_10 alone under its own key. If the second statement fails, the first has already been
     * executed on the connection.
     */
    private void insertEssay(QuestionField pQuestion) {

        DatabaseType type = DatabaseType.of(connection);
        String ref = FieldKey.ESSAY_2.getKey();

        new SqlBuilder(decode(8910, 30500) + ref + decode(8912, -31470))
                .addValues(fieldValues(FieldKey.ESSAY_1, pQuestion, type)).append("").addValues(fieldValues(FieldKey.ESSAY_2, pQuestion, type))
                .append("").addValues(fieldValues(FieldKey.ESSAY_3, pQuestion, type)).append("").addValues(fieldValues(FieldKey.ESSAY_4, pQuestion, type))
                .append("")
                .addValues(fieldValues(FieldKey.ESSAY_5, pQuestion, type)).append("").addValues(fieldValues(FieldKey.ESSAY_6, pQuestion, type))
                .append("").addValues(fieldValues(FieldKey.ESSAY_7, pQuestion, type)).append("").addValues(fieldValues(FieldKey.ESSAY_8, pQuestion, type))
                .append("")
                .addValues(fieldValues(FieldKey.ESSAY_9, pQuestion, type)).addParam(decode(8926, -15058), pQuestion.getCode())
                .append(decode(8917, -15347))
                .execute(connection);

        // ref is reused so the second statement is placed under the ESSAY_10 key.
        ref = FieldKey.ESSAY_10.getKey();

        new SqlBuilder(decode(8910, 30500) + ref + decode(8912, -31470))
                .addValues(fieldValues(FieldKey.ESSAY_10, pQuestion, type)).addParam(decode(8926, -15058), pQuestion.getCode())
                .append(decode(8923, 20120))
                .execute(connection);
    }

    /**
     * Four SINGLE groups in one statement under the SINGLE_2 key; this kind writes no common row.
     */
    private void insertSingle(QuestionField pQuestion) {

        DatabaseType type = DatabaseType.of(connection);
        String ref = FieldKey.SINGLE_2.getKey();

        new SqlBuilder(decode(8910, 30500) + ref + decode(8912, -31470))
                .addValues(fieldValues(FieldKey.SINGLE_1, pQuestion, type)).append("").addValues(fieldValues(FieldKey.SINGLE_2, pQuestion, type))
                .append("").addValues(fieldValues(FieldKey.SINGLE_3, pQuestion, type)).append("").addValues(fieldValues(FieldKey.SINGLE_4, pQuestion, type))
                .addParam(decode(8926, -15058), pQuestion.getCode())
                .append(decode(8903, -12039)).execute(connection);
    }

    /**
     * Four SEQUENCE groups in one statement under the SEQUENCE_2 key; this kind writes no common
     * row.
     */
    private void insertSequence(QuestionField pQuestion) {

        DatabaseType type = DatabaseType.of(connection);
        String ref = FieldKey.SEQUENCE_2.getKey();

        new SqlBuilder(decode(8910, 30500) + ref + decode(8912, -31470))
                .addValues(fieldValues(FieldKey.SEQUENCE_1, pQuestion, type)).append("").addValues(fieldValues(FieldKey.SEQUENCE_2, pQuestion, type))
                .append("").addValues(fieldValues(FieldKey.SEQUENCE_3, pQuestion, type)).append("").addValues(fieldValues(FieldKey.SEQUENCE_4, pQuestion, type))
                .addParam(decode(8926, -15058), pQuestion.getCode()).append(decode(8896, -25671)).execute(connection);
    }

    /**
     * Four BLANK groups in one statement under the BLANK_2 key; this kind writes no common row.
     */
    private void insertBlank(QuestionField pQuestion) {

        DatabaseType type = DatabaseType.of(connection);
        String ref = FieldKey.BLANK_2.getKey();

        new SqlBuilder(decode(8910, 30500) + ref + decode(8912, -31470))
                .addValues(fieldValues(FieldKey.BLANK_1, pQuestion, type)).append("").addValues(fieldValues(FieldKey.BLANK_2, pQuestion, type))
                .append("").addValues(fieldValues(FieldKey.BLANK_3, pQuestion, type)).append("").addValues(fieldValues(FieldKey.BLANK_4, pQuestion, type))
                .addParam(decode(8926, -15058), pQuestion.getCode()).append(decode(8921, -29602)).execute(connection);
    }

    /**
     * Four SELECT groups in one statement under the SELECT_2 key; this kind writes no common row.
     */
    private void insertSelect(QuestionField pQuestion) {

        DatabaseType type = DatabaseType.of(connection);
        String ref = FieldKey.SELECT_2.getKey();

        new SqlBuilder(decode(8910, 30500) + ref + decode(8912, -31470))
                .addValues(fieldValues(FieldKey.SELECT_1, pQuestion, type)).append("").addValues(fieldValues(FieldKey.SELECT_2, pQuestion, type))
                .append("").addValues(fieldValues(FieldKey.SELECT_3, pQuestion, type)).append("").addValues(fieldValues(FieldKey.SELECT_4, pQuestion, type))
                .addParam(decode(8926, -15058), pQuestion.getCode()).append(decode(8905, 19684)).execute(connection);
    }

    /**
     * Returns, for each row and column cell of the active table, the active count minus the
     * pending count. Cells present only in the pending table are dropped, and a missing pending
     * cell counts as 0: active 10 with pending 3 gives 7, active 5 with no pending gives 5. The
     * two queries must run in this order, because buildActiveStats adds parameters to pConditions
     * that buildPendingStats then binds too. The caller's list is left modified and must be
     * mutable.
     */
    public Table<Integer, String, Integer> diffCounts(List<Integer> pTypes,
            String pSubmitDate, List<QueryParam> pConditions) {

        // When the mode limit is 0, only the first cell of the active table is copied, so the
        // result holds at most one cell.
        int check = LocalizedEntity.getModeLimit();

        Table<Integer, String, Integer> counts = HashBasedTable.create();

        Table<Integer, String, Integer> expr1 = buildActiveStats(pTypes, pSubmitDate, pConditions);
        Table<Integer, String, Integer> expr2 = buildPendingStats(pTypes, pSubmitDate, pConditions);

        for (Table.Cell<Integer, String, Integer> cell : expr1.cellSet()) {

            Integer rowKey = cell.getRowKey();
            String columnKey = cell.getColumnKey();
            Integer value = cell.getValue();

            Integer adjust = expr2.get(rowKey, columnKey);

            // Nothing clamps the difference: active 2 with pending 5 stores -3.
            counts.put(rowKey, columnKey, value - (adjust == null ? 0 : adjust));

            if (check == 0) {
                break;
            }
        }

        return counts;
    }

    /**
     * Builds the active-count statement from fixed fragments plus two optional filters, binds the
     * parameters, and lets CountTable fill the returned table from each result row.
     */
    private Table<Integer, String, Integer> buildActiveStats(List<Integer> pTypes,
            String pSubmitDate, List<QueryParam> pConditions) {

        Table<Integer, String, Integer> table = HashBasedTable.create();

        StringBuilder sb = new StringBuilder();

        sb.append(decode(8918, 28461)).append(decode(8958, -27661)).append(decode(8908, 25543));
        sb.append(decode(8956, -27899)).append(decode(8920, -23411));
        // An empty type list adds no IN clause. Otherwise SqlUtil builds one over pTypes, followed
        // by a fixed fragment.
        String expr0_ = Validate.isEmpty(pTypes) ? "" : SqlUtil.inClause(decode(8927, -43), pTypes) + decode(8902, -150);

        sb.append(expr0_);

        // The date is concatenated into the statement text between two fragments rather than
        // bound, so it must already be in the form the statement expects. A blank date leaves this
        // filter out.
        String expr1_ = Validate.isBlank(pSubmitDate) ? "" : decode(8906, -8544) + pSubmitDate
                + decode(8899, -1144);
        sb.append(expr1_).append(decode(8914, -28612)).append(decode(8922, 19545)).append(decode(8916, -27455));
        sb.append(decode(8915, 16069));

        // Parameter order is the object-type code first, then the caller's conditions, then the
        // active category value, the approved category value and the current time. The
        // placeholders in the fragments must follow this order. Because pConditions is the
        // caller's list, these four additions stay in it after return.
        pConditions.add(0, ParamBuilder.ofString(getType().getCode()));
        pConditions.add(new NullableIntParam(Integer.valueOf(AttributeCategory.Q_ACTIVE.getValue())));
        pConditions.add(new NullableIntParam(Integer.valueOf(AttributeCategory.Q_APPROVED.getValue())));
        pConditions.add(new TimestampParam(Clock.now()));

        // CountTable writes each result row into table, which is returned once the query
        // completes.
        QueryRunner.query(decode(8907, -13198), connection, sb.toString(), createRowProcessor(table), pConditions);

        return table;
    }

    /**
     * Uses the same leading fragments and the same two optional filters as buildActiveStats, with
     * one extra fragment and a database-specific tail. It adds no parameters of its own and binds
     * pConditions as buildActiveStats left it, so calling it alone or first would bind a different
     * list.
     */
    private Table<Integer, String, Integer> buildPendingStats(List<Integer> pTypes,
            String pSubmitDate, List<QueryParam> pConditions) {

        Table<Integer, String, Integer> table = HashBasedTable.create();

        StringBuilder sb = new StringBuilder();

        sb.append(decode(8918, 28461)).append(decode(8958, -27661)).append(decode(8908, 25543));
        sb.append(decode(8956, -27899)).append(decode(8955, 18748)).append(decode(8920, -23411));
        String expr0_ = Validate.isEmpty(pTypes) ? "" : SqlUtil.inClause(decode(8927, -43), pTypes) + decode(8902, -150);

        sb.append(expr0_);

        String expr1_ = Validate.isBlank(pSubmitDate) ? "" : decode(8906, -8544) + pSubmitDate
                + decode(8899, -1144);
        sb.append(expr1_).append(decode(8914, -28612)).append(decode(8922, 19545)).append(decode(8916, -27455));

        // choose picks one of two fragments according to the connection's database type; the
        // trailing empty string adds nothing.
        String expr2_ = decode(8900, 23616) + DatabaseType.of(connection).choose(decode(8898, -25008), decode(8919, -11583)) + "";
        sb.append(expr2_).append(decode(8915, 16069));

        QueryRunner.query(decode(8913, -26181), connection, sb.toString(), createRowProcessor(table), pConditions);

        return table;
    }

    /**
     * Each call creates a new CountTable bound to this DAO and the given table, so the two queries
     * fill separate tables.
     */
    private RowProcessor createRowProcessor(Table<Integer, String, Integer> pTable) {
        return new CountTable(this, pTable);
    }

    /**
     * Encoded strings produced by the static initializer at indices 0 to 36; only decode reads
     * them.
     */
    private static final String[] strings;

    /**
     * Same size as strings. A null slot means that index has not been decoded yet, and decode
     * fills it on first use.
     */
    private static final String[] decodeCache;

    static {
        // Two encoded blocks of length-prefixed chunks, each chunk XOR-ed with the block key and a 7-step mask.
        String[] decoded = new String[37];
        // Next free slot in decoded, incremented once per chunk across both blocks.
        int count = 0;
        String encodedData = "";
        int encodedLength = "".length();
        // Length of the first chunk in a block. After that, each chunk's length is the char that
        // immediately follows the previous chunk.
        char chunkLength = '\t';
        int position = -1;
        int key = 167;
        boolean lastBlock = false;

        while (true) {
            // Steps past the length char just read, or from -1 to 0 on the first pass through a
            // block.
            position++;
            char[] chars = encodedData.substring(position, position + chunkLength).toCharArray();

            int index = 0;
            do {
                int mask;
                switch (index % 7) {

                case 0:
                    mask = 230;
                    break;

                case 1:
                    mask = 163;
                    break;

                case 2:
                    mask = 145;
                    break;

                case 3:
                    mask = 216;
                    break;

                case 4:
                    mask = 124;
                    break;

                case 5:
                    mask = 38;
                    break;

                default:
                    mask = 195;
                    break;
                }

                // The mask depends on the position modulo 7, so positions 0 and 7 of a chunk are
                // XOR-ed with the same value.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            // Interned, so equal decoded strings share one instance.
            decoded[count++] = new String(chars).intern();

            position += chunkLength;
            // If the block holds more data, read the next chunk length and loop. Otherwise switch
            // to the second block or, after it, stop.
            if (position < encodedLength) {
                chunkLength = encodedData.charAt(position);
                continue;
            }

            if (lastBlock) {
                break;
            }

            // Resets the reader for the second block with its own first chunk length and key.
            // Setting lastBlock makes the end of that block leave the loop.
            encodedData = "";
            encodedLength = "".length();
            chunkLength = '^';
            position = -1;
            key = 9;
            lastBlock = true;
        }

        // Both arrays are published only after both blocks are read, and the row factory is
        // created last.
        strings = decoded;
        decodeCache = new String[37];
        entityFactory = createFactory();
    }

    // Decodes the stored string at the given index once and caches it.
    private static String decode(int x, int v) {
        // Maps the call-site number to an array index by XOR with 8927, keeping 16 bits: 8927
        // gives 0, 8926 gives 1 and 8909 gives 18.
        x = (x ^ 8927) & 65535;
        if (decodeCache[x] == null) {
            final char[] chars = strings[x].toCharArray();

            int charNum;

            // The low byte of the stored string's first char selects a bias from this table. Cases
            // cover 0 to 254, so the default branch handles only 255.
            switch (chars[0] & 0xFF) {
            case 0:
                charNum = 95;
                break;
            case 1:
                charNum = 154;
                break;
            case 2:
                charNum = 96;
                break;
            case 3:
                charNum = 3;
                break;
            case 4:
                charNum = 238;
                break;
            case 5:
                charNum = 229;
                break;
            case 6:
                charNum = 62;
                break;
            case 7:
                charNum = 211;
                break;
            case 8:
                charNum = 63;
                break;
            case 9:
                charNum = 200;
                break;
            case 10:
                charNum = 88;
                break;
            case 11:
                charNum = 117;
                break;
            case 12:
                charNum = 60;
                break;
            case 13:
                charNum = 199;
                break;
            case 14:
                charNum = 136;
                break;
            case 15:
                charNum = 97;
                break;
            case 16:
                charNum = 4;
                break;
            case 17:
                charNum = 107;
                break;
            case 18:
                charNum = 139;
                break;
            case 19:
                charNum = 172;
                break;
            case 20:
                charNum = 152;
                break;
            case 21:
                charNum = 39;
                break;
            case 22:
                charNum = 27;
                break;
            case 23:
                charNum = 35;
                break;
            case 24:
                charNum = 50;
                break;
            case 25:
                charNum = 11;
                break;
            case 26:
                charNum = 108;
                break;
            case 27:
                charNum = 218;
                break;
            case 28:
                charNum = 253;
                break;
            case 29:
                charNum = 105;
                break;
            case 30:
                charNum = 127;
                break;
            case 31:
                charNum = 29;
                break;
            case 32:
                charNum = 228;
                break;
            case 33:
                charNum = 102;
                break;
            case 34:
                charNum = 79;
                break;
            case 35:
                charNum = 43;
                break;
            case 36:
                charNum = 164;
                break;
            case 37:
                charNum = 32;
                break;
            case 38:
                charNum = 2;
                break;
            case 39:
                charNum = 209;
                break;
            case 40:
                charNum = 84;
                break;
            case 41:
                charNum = 248;
                break;
            case 42:
                charNum = 170;
                break;
            case 43:
                charNum = 149;
                break;
            case 44:
                charNum = 124;
                break;
            case 45:
                charNum = 77;
                break;
            case 46:
                charNum = 254;
                break;
            case 47:
                charNum = 106;
                break;
            case 48:
                charNum = 188;
                break;
            case 49:
                charNum = 138;
                break;
            case 50:
                charNum = 201;
                break;
            case 51:
                charNum = 16;
                break;
            case 52:
                charNum = 223;
                break;
            case 53:
                charNum = 69;
                break;
            case 54:
                charNum = 137;
                break;
            case 55:
                charNum = 120;
                break;
            case 56:
                charNum = 207;
                break;
            case 57:
                charNum = 119;
                break;
            case 58:
                charNum = 130;
                break;
            case 59:
                charNum = 197;
                break;
            case 60:
                charNum = 78;
                break;
            case 61:
                charNum = 22;
                break;
            case 62:
                charNum = 15;
                break;
            case 63:
                charNum = 19;
                break;
            case 64:
                charNum = 187;
                break;
            case 65:
                charNum = 227;
                break;
            case 66:
                charNum = 244;
                break;
            case 67:
                charNum = 231;
                break;
            case 68:
                charNum = 128;
                break;
            case 69:
                charNum = 234;
                break;
            case 70:
                charNum = 99;
                break;
            case 71:
                charNum = 212;
                break;
            case 72:
                charNum = 203;
                break;
            case 73:
                charNum = 193;
                break;
            case 74:
                charNum = 30;
                break;
            case 75:
                charNum = 190;
                break;
            case 76:
                charNum = 153;
                break;
            case 77:
                charNum = 219;
                break;
            case 78:
                charNum = 64;
                break;
            case 79:
                charNum = 249;
                break;
            case 80:
                charNum = 26;
                break;
            case 81:
                charNum = 59;
                break;
            case 82:
                charNum = 34;
                break;
            case 83:
                charNum = 232;
                break;
            case 84:
                charNum = 98;
                break;
            case 85:
                charNum = 90;
                break;
            case 86:
                charNum = 243;
                break;
            case 87:
                charNum = 70;
                break;
            case 88:
                charNum = 51;
                break;
            case 89:
                charNum = 40;
                break;
            case 90:
                charNum = 7;
                break;
            case 91:
                charNum = 222;
                break;
            case 92:
                charNum = 112;
                break;
            case 93:
                charNum = 250;
                break;
            case 94:
                charNum = 182;
                break;
            case 95:
                charNum = 122;
                break;
            case 96:
                charNum = 175;
                break;
            case 97:
                charNum = 214;
                break;
            case 98:
                charNum = 47;
                break;
            case 99:
                charNum = 194;
                break;
            case 100:
                charNum = 111;
                break;
            case 101:
                charNum = 233;
                break;
            case 102:
                charNum = 184;
                break;
            case 103:
                charNum = 168;
                break;
            case 104:
                charNum = 167;
                break;
            case 105:
                charNum = 20;
                break;
            case 106:
                charNum = 189;
                break;
            case 107:
                charNum = 176;
                break;
            case 108:
                charNum = 208;
                break;
            case 109:
                charNum = 116;
                break;
            case 110:
                charNum = 53;
                break;
            case 111:
                charNum = 150;
                break;
            case 112:
                charNum = 224;
                break;
            case 113:
                charNum = 41;
                break;
            case 114:
                charNum = 210;
                break;
            case 115:
                charNum = 123;
                break;
            case 116:
                charNum = 235;
                break;
            case 117:
                charNum = 10;
                break;
            case 118:
                charNum = 5;
                break;
            case 119:
                charNum = 6;
                break;
            case 120:
                charNum = 146;
                break;
            case 121:
                charNum = 65;
                break;
            case 122:
                charNum = 169;
                break;
            case 123:
                charNum = 145;
                break;
            case 124:
                charNum = 33;
                break;
            case 125:
                charNum = 226;
                break;
            case 126:
                charNum = 103;
                break;
            case 127:
                charNum = 225;
                break;
            case 128:
                charNum = 142;
                break;
            case 129:
                charNum = 141;
                break;
            case 130:
                charNum = 73;
                break;
            case 131:
                charNum = 245;
                break;
            case 132:
                charNum = 85;
                break;
            case 133:
                charNum = 81;
                break;
            case 134:
                charNum = 147;
                break;
            case 135:
                charNum = 94;
                break;
            case 136:
                charNum = 71;
                break;
            case 137:
                charNum = 12;
                break;
            case 138:
                charNum = 204;
                break;
            case 139:
                charNum = 110;
                break;
            case 140:
                charNum = 196;
                break;
            case 141:
                charNum = 255;
                break;
            case 142:
                charNum = 82;
                break;
            case 143:
                charNum = 241;
                break;
            case 144:
                charNum = 46;
                break;
            case 145:
                charNum = 104;
                break;
            case 146:
                charNum = 54;
                break;
            case 147:
                charNum = 160;
                break;
            case 148:
                charNum = 68;
                break;
            case 149:
                charNum = 148;
                break;
            case 150:
                charNum = 42;
                break;
            case 151:
                charNum = 205;
                break;
            case 152:
                charNum = 113;
                break;
            case 153:
                charNum = 157;
                break;
            case 154:
                charNum = 242;
                break;
            case 155:
                charNum = 237;
                break;
            case 156:
                charNum = 178;
                break;
            case 157:
                charNum = 13;
                break;
            case 158:
                charNum = 162;
                break;
            case 159:
                charNum = 49;
                break;
            case 160:
                charNum = 24;
                break;
            case 161:
                charNum = 133;
                break;
            case 162:
                charNum = 58;
                break;
            case 163:
                charNum = 180;
                break;
            case 164:
                charNum = 151;
                break;
            case 165:
                charNum = 213;
                break;
            case 166:
                charNum = 75;
                break;
            case 167:
                charNum = 21;
                break;
            case 168:
                charNum = 159;
                break;
            case 169:
                charNum = 183;
                break;
            case 170:
                charNum = 76;
                break;
            case 171:
                charNum = 181;
                break;
            case 172:
                charNum = 121;
                break;
            case 173:
                charNum = 0;
                break;
            case 174:
                charNum = 9;
                break;
            case 175:
                charNum = 23;
                break;
            case 176:
                charNum = 109;
                break;
            case 177:
                charNum = 56;
                break;
            case 178:
                charNum = 252;
                break;
            case 179:
                charNum = 44;
                break;
            case 180:
                charNum = 173;
                break;
            case 181:
                charNum = 93;
                break;
            case 182:
                charNum = 55;
                break;
            case 183:
                charNum = 171;
                break;
            case 184:
                charNum = 192;
                break;
            case 185:
                charNum = 25;
                break;
            case 186:
                charNum = 45;
                break;
            case 187:
                charNum = 161;
                break;
            case 188:
                charNum = 38;
                break;
            case 189:
                charNum = 66;
                break;
            case 190:
                charNum = 74;
                break;
            case 191:
                charNum = 87;
                break;
            case 192:
                charNum = 215;
                break;
            case 193:
                charNum = 144;
                break;
            case 194:
                charNum = 143;
                break;
            case 195:
                charNum = 72;
                break;
            case 196:
                charNum = 18;
                break;
            case 197:
                charNum = 240;
                break;
            case 198:
                charNum = 86;
                break;
            case 199:
                charNum = 114;
                break;
            case 200:
                charNum = 83;
                break;
            case 201:
                charNum = 91;
                break;
            case 202:
                charNum = 155;
                break;
            case 203:
                charNum = 220;
                break;
            case 204:
                charNum = 36;
                break;
            case 205:
                charNum = 1;
                break;
            case 206:
                charNum = 163;
                break;
            case 207:
                charNum = 134;
                break;
            case 208:
                charNum = 140;
                break;
            case 209:
                charNum = 191;
                break;
            case 210:
                charNum = 132;
                break;
            case 211:
                charNum = 195;
                break;
            case 212:
                charNum = 206;
                break;
            case 213:
                charNum = 8;
                break;
            case 214:
                charNum = 156;
                break;
            case 215:
                charNum = 251;
                break;
            case 216:
                charNum = 179;
                break;
            case 217:
                charNum = 89;
                break;
            case 218:
                charNum = 57;
                break;
            case 219:
                charNum = 216;
                break;
            case 220:
                charNum = 17;
                break;
            case 221:
                charNum = 177;
                break;
            case 222:
                charNum = 158;
                break;
            case 223:
                charNum = 126;
                break;
            case 224:
                charNum = 92;
                break;
            case 225:
                charNum = 61;
                break;
            case 226:
                charNum = 174;
                break;
            case 227:
                charNum = 165;
                break;
            case 228:
                charNum = 67;
                break;
            case 229:
                charNum = 118;
                break;
            case 230:
                charNum = 239;
                break;
            case 231:
                charNum = 135;
                break;
            case 232:
                charNum = 28;
                break;
            case 233:
                charNum = 101;
                break;
            case 234:
                charNum = 115;
                break;
            case 235:
                charNum = 247;
                break;
            case 236:
                charNum = 100;
                break;
            case 237:
                charNum = 129;
                break;
            case 238:
                charNum = 48;
                break;
            case 239:
                charNum = 166;
                break;
            case 240:
                charNum = 236;
                break;
            case 241:
                charNum = 125;
                break;
            case 242:
                charNum = 131;
                break;
            case 243:
                charNum = 186;
                break;
            case 244:
                charNum = 230;
                break;
            case 245:
                charNum = 198;
                break;
            case 246:
                charNum = 80;
                break;
            case 247:
                charNum = 221;
                break;
            case 248:
                charNum = 217;
                break;
            case 249:
                charNum = 52;
                break;
            case 250:
                charNum = 14;
                break;
            case 251:
                charNum = 185;
                break;
            case 252:
                charNum = 246;
                break;
            case 253:
                charNum = 31;
                break;
            case 254:
                charNum = 202;
                break;
            default:
                charNum = 37;
                break;
            }

            // Two 8-bit seeds come from v: state from its low byte and delta from bits 8 to 15,
            // each lowered by the bias modulo 256. For v = 24994 (0x61A2) the bytes are 162 and
            // 97, so with a bias of 200 state becomes 218 and delta 153. Negative v works through
            // the masks: -15058 & 0xFFFF is 50478 (0xC52E), giving bytes 46 and 197.
            int state = v & 0xFF;
            int bias = charNum;

            if ((state -= bias) < 0) {
                state += 256;
            }

            int delta = (v & 0xFFFF) >>> 8;
            if ((delta -= bias) < 0) {
                delta += 256;
            }

            // Even positions use state and odd positions use delta. After each char is changed,
            // its seed is rotated right by 3 within 8 bits, for example 218 becomes 91, and XOR-ed
            // with the new char. Every char therefore depends on the earlier chars of the same
            // parity, and the string must be processed from its start.
            for (int idx = 0; idx < chars.length; idx++) {
                if (idx % 2 == 0) {
                    chars[idx] ^= state;
                    state = ((state >>> 3 | state << 5) ^ chars[idx]) & 0xFF;
                    continue;
                }
                chars[idx] ^= delta;
                delta = ((delta >>> 3 | delta << 5) ^ chars[idx]) & 0xFF;
            }

            // Interned and cached, so later calls with the same index return the same instance
            // without decoding again.
            decodeCache[x] = new String(chars).intern();
        }
        return decodeCache[x];
    }

}
