/*
 * Maps approval-queue steps to and from database rows, and keeps its SQL text and column names in
 * an encoded string pool that is unpacked when the class loads. The static initializer fills the
 * pool first; `decode` then turns each pooled entry into a cached plain string, from which the
 * column constants, the SELECT prefixes and the row mapper are built. Instances carry step fields
 * that `insert`, `update` and `delete` write with `QueryExecutor`, while `load`, `readRow` and the
 * `find` methods fill them back. After each write, the optional `ConnectionLock` is told about the
 * changed step. `initLinks` must run after the subject is set and before `toJsonElement` reads the
 * links.
 */
package com.lorlator.appl.course.approval;

import com.google.common.collect.Iterables;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;
import com.lorlator.appl.esignature.SignatureInfo;
import com.lorlator.core.ContextManager;
import com.lorlator.core.DataSource;
import com.lorlator.dao.SetFormatter;
import com.lorlator.util.Validate;
import com.lorlator.util.HashUtil;
import com.lorlator.util.BooleanStrings;
import com.lorlator.jdbc.IntParam;
import com.lorlator.jdbc.ParamBuilder;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.jdbc.StringParam;
import com.lorlator.jdbc.TimestampParam;
import com.lorlator.lookup.ConnectionLock;
import com.lorlator.lookup.LogCategory;
import com.lorlator.lookup.Trackable;
import com.lorlator.api.filter.Block;
import com.lorlator.api.filter.FilterSpec;
import com.lorlator.api.filter.JsonElement2;
import com.lorlator.error.AppException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Represents a step within an approval queue.
 * 
 */
public final class ApprovalStep implements Trackable {
    
    /**
     * Row mapper handed to every `QueryExecutor` list or single-row query here. It is built only
     * after the column constants have values, so it can rely on them.
     */
    private static final RowMapper<ApprovalStep> FACTORY;

    /**
     * Upper bound on remark length, checked by `update` and `updateAll` before they write.
     */
    public static final int MAX_LENGTH = 255;

    /**
     * Each column and table constant gets its value from `decode` in the static initializer. None
     * holds a value until the string pool has been unpacked.
     */
    public static final String COL_STEP_ID;
    public static final String TABLE_NAME;
    public static final String COL_LAST_UPDATED_BY_UID;
    public static final String COL_SUBJECT;
    public static final String COL_SUBJECT_ALIAS;
    public static final String COL_LAST_UPDATED_DATE;
    public static final String COL_UPDATE_MEANING;
    public static final String COL_UPDATER_LEGAL_NAME;
    public static final String COL_ASSIGNEE_NAME;
    public static final String COL_COMPLETED;
    public static final String COL_REVIEW_DATE;
    public static final String COL_PROFILE;
    public static final String COL_TIER;
    public static final String COL_STEP_TYPE;
    public static final String COL_STATUS;
    public static final String COL_LINK;
    public static final String COL_OWNER_UID;
    
    /**
     * The SQL texts below are either decoded outright or joined from decoded pieces and formatted
     * column lists during class initialization.
     */
    private static final String INSERT_QUERY;
    private static final String QUERY_PREFIX;
    private static final String DELETE_QUERY;
    /**
     * Column order follows the field order that `insert` binds, from step id to detail. The
     * entries without a named constant are the same pooled names that `readRow` decodes for
     * approver, group, remarks, the end, start and due dates, and detail.
     */
    private static String[] ALL_COLUMN_NAMES;
    private static final String COLUMN_LIST;
    private static final String ALL_COLUMN_LIST;
    private static final String SELECT_BY_ID;
    private static final String SELECT_BY_KEYS;
    private static final String SELECT_BASE;
    private static final String SELECT_BY_UID_LIST;
    private static final String SELECT_BY_GROUP;
    private static final String SELECT_UPDATED;
    private static final String SELECT_COMPLETED;
    private static final String SELECT_BY_STATUS;

    /**
     * Shared mutable array exposed through `setFlowFlags` and `getFlowFlags`; it starts as a
     * one-element array.
     */
    private static int[] flowFlags;
    /**
     * Raw pooled entries in the order the static initializer unpacked them; a `decode` slot
     * indexes this array.
     */
    private static final String[] encodedStrings;
    /**
     * Lazy cache parallel to `encodedStrings`, with the same size of 75. A slot stays null until
     * `decode` first asks for it.
     */
    private static final String[] decodedStrings;
    
    static {
        // Runs before anything else in class initialization, so `flowFlags` is never null once the
        // class has loaded.
        setFlowFlags(new int[1]);

        // Unpacks the encoded string pool.
        String[] pool = new String[75];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first segment has a fixed length of 16. Each later segment takes its length from the
        // char that follows the previous segment.
        int partLength = 16;
        // Combined with a position-dependent mask for every char of every segment in the first
        // source. The second source switches to its own key.
        int key = 52;
        boolean lastPool = false;
        int index = -1;
        while (true) {
            // `index` starts at -1 so the first segment begins at 0. On later passes the increment
            // steps over the length char: after a 16-char segment `index` is 16, the length is
            // read from char 16, and the next segment starts at 17.
            index++;
            char[] chars = packed.substring(index, index + partLength).toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask repeats every seven chars, so chars 0 and 7 share a mask. Char 8, for
                // example, takes the case-1 mask, because 8 % 7 = 1.
                switch (i % 7) {
                    case 0:
                        mask = 140;
                        break;
                    case 1:
                        mask = 162;
                        break;
                    case 2:
                        mask = 57;
                        break;
                    case 3:
                        mask = 209;
                        break;
                    case 4:
                        mask = 112;
                        break;
                    case 5:
                        mask = 157;
                        break;
                    default:
                        mask = 164;
                        break;
                }
                // Each char is XORed with the pass key XOR the position mask, which changes only
                // the low bits of the char.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            } while (++i < chars.length);
            // Unpacked entries fill the pool in order, so `count` is also the slot number that
            // `decode` later reaches.
            pool[count++] = new String(chars).intern();
            index += partLength;
            // If more packed data remains, the char at `index` is the next segment length, and the
            // loop goes on without resetting anything.
            if (index < packedLength) {
                partLength = packed.charAt(index);
                continue;
            }
            // The loop ends only when the second source runs out, so both sources add entries to
            // the same pool.
            if (lastPool) {
                break;
            }
            // Switches to the second source with its own key. Its first segment is 100 chars long,
            // because `'d'` is char 100.
            packed = "";
            packedLength = packed.length();
            partLength = 'd';
            key = 190;
            lastPool = true;
            index = -1;
        }
        // Both arrays must be assigned before the first `decode` call below, since `decode` reads
        // both of them.
        encodedStrings = pool;
        decodedStrings = new String[75];

        // Each constant resolves its own slot independently, so the order of these assignments
        // does not matter among themselves. All of them must still come after the pool arrays are
        // set.
        DELETE_QUERY = decode(-17963, 30950);
        COL_TIER = decode(-17921, -3270);
        COL_UPDATER_LEGAL_NAME = decode(-17973, -31732);
        SELECT_BY_STATUS = decode(-17924, -15574);
        COL_REVIEW_DATE = decode(-17951, 26112);
        COL_UPDATE_MEANING = decode(-17977, -15732);
        COL_SUBJECT = decode(-17927, -18943);
        COL_OWNER_UID = decode(-17983, 19670);
        COL_LINK = decode(-17961, -3279);
        COL_PROFILE = decode(-18040, -1994);
        COL_ASSIGNEE_NAME = decode(-17979, 21477);
        TABLE_NAME = decode(-17975, -12323);
        COL_STEP_ID = decode(-18042, -32570);
        COL_SUBJECT_ALIAS = decode(-17949, 26967);
        QUERY_PREFIX = decode(-17971, 8541);
        COL_STEP_TYPE = decode(-17945, -32418);
        COL_LAST_UPDATED_BY_UID = decode(-17946, -19320);
        COL_LAST_UPDATED_DATE = decode(-17964, -29454);
        COL_STATUS = decode(-17923, 27901);
        INSERT_QUERY = decode(-18041, -6788);
        COL_COMPLETED = decode(-17937, 8013);

        // Created after the column constants have values.
        FACTORY = new StepFactory();

        ALL_COLUMN_NAMES = new String[] {
            COL_STEP_ID,
            COL_PROFILE,
            decode(-18046, 27955),
            COL_TIER,
            COL_STEP_TYPE,
            decode(-17922, 29617),
            COL_SUBJECT,
            COL_SUBJECT_ALIAS,
            decode(-18043, 4643),
            decode(-18048, -9394),
            decode(-17947, -8493),
            decode(-17939, -14670),
            COL_COMPLETED,
            COL_REVIEW_DATE,
            COL_STATUS,
            decode(-17944, 10530)
        };

        // Two column lists are formatted from the same name array. One gets a decoded first
        // argument and is used by the group and timestamp queries; the other is used by the id and
        // key lookups.
        COLUMN_LIST = SetFormatter.formatColumns(decode(-17972, -12863), ALL_COLUMN_NAMES);
        ALL_COLUMN_LIST = SetFormatter.formatColumns("", ALL_COLUMN_NAMES);

        // The id, key, group, updated and completed queries share one decoded head and differ only
        // in their column list and decoded tail.
        SELECT_BY_ID = decode(-17950, 10343) + ALL_COLUMN_LIST + decode(-17926, -6166);
        SELECT_BY_KEYS = decode(-17950, 10343) + ALL_COLUMN_LIST + decode(-18039, 24545);
        // Has its own decoded head, and is reused as the prefix of the approver-list query and of
        // the query in `findByApproverAndGroup`.
        SELECT_BASE = decode(-18047, 3042) + COLUMN_LIST + decode(-17942, -6186);
        SELECT_BY_UID_LIST = SELECT_BASE + decode(-17982, -26205);
        SELECT_BY_GROUP = decode(-17950, 10343) + COLUMN_LIST + decode(-18044, 3553);
        SELECT_UPDATED = decode(-17950, 10343) + COLUMN_LIST + decode(-17966, -28111);
        SELECT_COMPLETED = decode(-17950, 10343) + COLUMN_LIST + decode(-17931, -4100);
    }
    
    /**
     * Its `code` is bound by `insert`, `update` and `ItemsTransform` users, so it must be set
     * before any write.
     */
    private StepType stepType;
    /**
     * `readRow` passes -1 as the fallback argument when reading this column.
     */
    private int tier;
    private String groupCode;
    private String stepId;
    private String approverId;
    /**
     * Built lazily by `initLinks` from this step, and reset to null whenever the subject changes.
     */
    private StepLinks links;
    private String subject;
    private String subjectAlias;
    private String remarks;
    private String profileName;
    private String detail;
    private String status;
    private Timestamp startDate;
    private Timestamp endDate;
    private Timestamp dueDate;
    private Timestamp completedDate;
    private Timestamp reviewDate;
    
//** Default constructor

/**
 * Construct.
 * 
 */
    public ApprovalStep() {}
    
    public final void setStepId(String stepId) { this.stepId = stepId; }
    public final String getStepId() { return stepId; }

    public final void setApproverId(String sp) { approverId = sp; }
    public final String getApproverId() { return approverId; }

    public final void setGroupCode(String roleCode) { groupCode = roleCode; }
    public final String getGroupCode() { return groupCode; }

    public final void setSubject(String subject) {
        // Links are derived from this step, so they are dropped here. The next `initLinks` call
        // then rebuilds them for the new subject.
        links = null;
        this.subject = subject;
    }
    public final String getSubject() { return this.subject; }
    
    public final void setSubjectAlias(String subjectAlias) {
        // A subject and an alias can't both be non-blank. Setting an alias while a subject exists
        // throws, but setting a blank alias is always allowed.
        if (!Validate.isBlank(subject)) {
            if (!Validate.isBlank(subjectAlias)) {
                throw new IllegalArgumentException(
                    decode(-17948, 11081) + subjectAlias
                    + decode(-18038, -16460) + subject);
            }
        }
        
        this.subjectAlias = subjectAlias;
    }
    public final String getSubjectAlias() { return subjectAlias; }
    
    public final void setRemarks(String remarks) { this.remarks = remarks; }
    public final String getRemarks() { return this.remarks; }
    
    public final void setStatus(String status) { this.status = status; }
    public final String getStatus() { return this.status; }
    
    public final void setDetail(String detail) { this.detail = detail; }
    public final String getDetail() { return this.detail; }

    /**
     * Sets the date the process ended.
     * @param completedDate the date.
     */
    public final void setEndDate(Timestamp completedDate) {
        this.endDate = completedDate;
    }
    public final Timestamp getEndDate() { return this.endDate; }

    public final void setStartDate(Timestamp startDate) { this.startDate = startDate; }
    /**
     * Returns a fresh `Timestamp`, so a caller that changes the result does not change this step.
     * `getEndDate`, `getDueDate` and `getReviewDate` return the stored object instead.
     */
    public final Timestamp getStartDate() {
        return (this.startDate == null)
            ? null
            : new java.sql.Timestamp(startDate.getTime());
    }
    
    public final void setDueDate(Timestamp dueDate) {
        this.dueDate = dueDate;
    }
    public final Timestamp getDueDate() { return this.dueDate; }

    public final void setCompletedDate(Timestamp completedDate) {
        this.completedDate = completedDate;
    }
    /**
     * Hands back a copy, like `getStartDate`, and returns null when no completion date is set.
     */
    public final Timestamp getCompletedDate() {
        return (this.completedDate == null)
            ? null
            : new java.sql.Timestamp(this.completedDate.getTime());
    }

    public final void setReviewDate(Timestamp reviewDate) {
        this.reviewDate = reviewDate;
    }
    public final Timestamp getReviewDate() { return this.reviewDate; }
    
    /**
     * Constructs and initializes the step links.
     * @param env
     * @param con
     */
    public final void initLinks(ContextManager env, Connection con) {
        // Builds links only once. A second call keeps the existing links until `setSubject` clears
        // them.
        if (links == null) {
            this.links = new StepLinks(this);
            this.links.init(env, con);
        }
    }

    /**
     * Returns the links for this step.
     * @return the links for this step.
     */
    public final StepLinks getLinks() {
        return this.links;
    }

    
//** Entity Methods ***********************************************************

/**
 * Inserts data into the DB.
 * 
 * @param env the server environment.
 * @param con the connection.
 * @param connectionLock the data change publisher.
 * @param stampData the audit stamp data.
 */
public final void insert(DataSource env, Connection con, ConnectionLock connectionLock,
    SignatureInfo stampData) {
    
    // A blank id is replaced by the generator's next id before binding. After the insert,
    // `getStepId` therefore returns the stored key.
    if (Validate.isBlank(this.stepId)) {
        this.stepId = env.getIdGenerator().nextId();
    }
    
    // Binding order: id, profile, approver, tier, type code, group, subject, alias, remarks, then
    // end, start, due, completed and review dates, status and detail, followed by the four audit
    // stamp values. That makes 20 parameters, which `INSERT_QUERY` must match.
    QueryExecutor.executeUpdate(
        decode(-17940, 21045),
        con,
        INSERT_QUERY,
        new StringParam(stepId),
        new StringParam(profileName),
        new StringParam(approverId),
        new IntParam(tier),
        new StringParam(stepType.code),
        new StringParam(groupCode),
        new StringParam(subject),
        new StringParam(subjectAlias),
        new StringParam(remarks),
        new TimestampParam(endDate),
        new TimestampParam(startDate),
        new TimestampParam(dueDate),
        new TimestampParam(completedDate),
        new TimestampParam(reviewDate),
        new StringParam(status),
        new StringParam(detail),
        new StringParam(stampData.getLastUpdatedByUid()),
        new TimestampParam(stampData.getLastUpdatedDate()),
        new StringParam(stampData.getUpdateMeaning()),
        new StringParam(stampData.getUpdaterLegalName())
        );
    
    // The listener is told only after the row is written, and it gets the same connection so it
    // can take part in the same transaction.
    if (connectionLock != null) {
        connectionLock.onInsert(con, this);
    }
}

public static final void insertAll(
        DataSource env, Connection con, ConnectionLock cl,
        SignatureInfo stampData,
        List<ApprovalStep> steps) {

    // `Iterables.transform` gives a lazy view, so `ItemsTransform` (built with the environment and
    // stamp data) turns each step into its parameter row only as the batch reads it.
    QueryExecutor.executeBatch(
        decode(-17930, -20052),
        con,
        INSERT_QUERY,
        Iterables.transform(steps, new ItemsTransform(env, stampData)));
        
    // Listeners are called once per step, in list order, after the whole batch has run.
    if (cl != null) {
        for (ApprovalStep step : steps) {
            cl.onInsert(con, step);
        }
    }
}

public static final ApprovalStep loadById(
        Connection con, String key) 
            throws SQLException, AppException {
    
    // The step starts empty with only its id, and `load` fills every other field or throws.
    ApprovalStep step = new ApprovalStep();
    step.setStepId(key);
    step.load(con);
    return step;
}

/**
 * Loads data from the DB.
 * 
 * @param con the connection.
 * 
 * @throws AppException
 * @throws SQLException
 */
public final void load(Connection con) 
        throws AppException, SQLException {
    
    // The statement and the result set are each closed in their own `finally`, so both are
    // released even when `readRow` or the missing-row case throws.
    PreparedStatement ps = con.prepareStatement(SELECT_BY_ID);
    
    try {
        ps.setString(1, stepId);
        ResultSet rs = ps.executeQuery();
        
        try {
            // Only the first row is read. No matching row raises `AppException`, and the step is
            // left with just its id.
            if (rs.next()) {
                ApprovalStep.readRow(this, rs);
            } else {
                throw new AppException();
            }
        } finally {
            rs.close();
        }
    } finally {
        ps.close();
    }
}

/**
 * Finds one step by approver and a second key. A miss throws `AppException` rather than returning
 * null.
 */
public static final ApprovalStep loadByKeys(Connection con, String approverId, String sg) 
        throws AppException, SQLException {
    
    final ApprovalStep step;
    PreparedStatement ps = con.prepareStatement(SELECT_BY_KEYS);
    
    try {
        ps.setString(1, approverId);
        // The second key is bound twice, as parameters 2 and 3, so `SELECT_BY_KEYS` compares it in
        // two places.
        ps.setString(2, sg);
        ps.setString(3, sg);
        ResultSet rs = ps.executeQuery();
        
        try {
            if (rs.next()) { 
                step = new ApprovalStep();
                ApprovalStep.readRow(step, rs);
            } else {
                throw new AppException();
            }
        } finally {
            rs.close();
        }
    } finally {
        ps.close();
    }
    
    return step;
}

/**
 * Updates existing data in the DB.
 * 
 * @param con the active connection.
 * @param connectionLock the data change publisher.
 * @param stampData The audit stamp data.
 * 
 * @throws AppException
 */
public final void update(Connection con, ConnectionLock connectionLock,
        SignatureInfo stampData) {
    
    // Overlong remarks are cut in place before the write. The shortened text stays on the object
    // after the call.
    if (this.remarks != null && this.remarks.length() > MAX_LENGTH) {
        this.remarks = this.remarks.substring(0, MAX_LENGTH - 1);
    }
    
    // Same fields as `insert`, in a different order, with the step id bound last as the final
    // parameter. The statement text is the same decoded entry that `updateAll` uses.
    int records = QueryExecutor.executeUpdate(
            decode(-17954, 24745),
            con,
            decode(-17962, 2330),
            new StringParam(groupCode),
            new StringParam(approverId),
            new StringParam(subject),
            new StringParam(subjectAlias),
            new StringParam(remarks),
            new TimestampParam(endDate),
            new TimestampParam(startDate),
            new TimestampParam(dueDate),
            new TimestampParam(completedDate),
            new TimestampParam(reviewDate),
            new StringParam(profileName),
            new IntParam(tier),
            new StringParam(stepType.code),
            new StringParam(status),
            new StringParam(detail),
            new StringParam(stampData.getLastUpdatedByUid()),
            new TimestampParam(stampData.getLastUpdatedDate()),
            new StringParam(stampData.getUpdateMeaning()),
            new StringParam(stampData.getUpdaterLegalName()),
            new StringParam(stepId));
    
    // Zero affected rows means no stored step has this id. The exception is raised before any
    // listener is called.
    if (records == 0) {
        throw new AppException();
    }

    if (connectionLock != null) {
        connectionLock.onUpdate(con, this);
    }
}

public static void updateAll(
        Connection con, ConnectionLock connectionLock,
        SignatureInfo stampData, Set<ApprovalStep> steps) {
    
    // Remarks are shortened on every step before the batch is built, because `ColumnBuilder` reads
    // them as it produces each parameter row.
    if (steps != null) {
        for (ApprovalStep step : steps) {
            if (step.remarks != null && step.remarks.length() > MAX_LENGTH) {
                step.remarks = step.remarks.substring(0, MAX_LENGTH - 1);
            }
        }
    }
    
    // The result is the update count that `QueryExecutor.executeBatch` returns for the whole
    // batch.
    final int records = QueryExecutor.executeBatch(
        decode(-17960, -31383),
        con,
        decode(-17962, 2330),
        Iterables.transform(steps, new ColumnBuilder(stampData)));
    
    // Listeners hear about the steps only when the count equals the number of steps. Any other
    // count throws after the batch has already run, and no listener is called.
    if (steps != null && records == steps.size()) {
        if (connectionLock != null) {
            for (ApprovalStep step : steps) {
                connectionLock.onUpdate(con, step);
            }
        }
    } else {
        throw new AppException();
    }
}

/**
 * Removes from the DB.
 * 
 * @param con
 * @param connectionLock the data change publisher.
 */
public final void delete(Connection con, ConnectionLock connectionLock) {
    // Unlike `update`, the affected-row count is not checked, so deleting a missing id still
    // notifies the listener.
    QueryExecutor.executeUpdate(decode(-17965, 16745),
        con, DELETE_QUERY,
        new StringParam(stepId));
    
    if (connectionLock != null) {
        connectionLock.onDelete(con, this);
    }
}


/**
 * Reads every column by name, so the column order in the select list does not matter. The subject
 * must be set before the alias, because `setSubjectAlias` checks the subject already present on
 * the step.
 */
public static final void readRow(ApprovalStep step, ResultSet rs)
        throws SQLException {
    
    step.setStepId(ResultSetReader.getString(rs, COL_STEP_ID));
    step.setProfileName(ResultSetReader.getString(rs, COL_PROFILE));
    step.setApproverId(ResultSetReader.getString(rs, decode(-18046, 27955)));
    step.setTier(ResultSetReader.getInt(rs, COL_TIER, -1));
    step.setStepType(StepType.fromCode(ResultSetReader.getString(rs, COL_STEP_TYPE)));
    step.setGroupCode(ResultSetReader.getString(rs, decode(-17922, 29617)));
    // Calling `setSubject` also clears any links the step already held.
    step.setSubject(ResultSetReader.getString(rs, COL_SUBJECT));
    // A row whose subject and alias are both non-blank makes this call throw
    // `IllegalArgumentException`.
    step.setSubjectAlias(ResultSetReader.getString(rs, COL_SUBJECT_ALIAS));
    step.setRemarks(ResultSetReader.getString(rs, decode(-18043, 4643)));

    {
        // Each date is read with a null fallback argument, and the inner blocks only keep every
        // `ts` local to its own field.
        final Timestamp ts = ResultSetReader.getTimestamp(rs,
            decode(-18048, -9394), null);
        step.setEndDate(ts);
    }
    
    {
        final Timestamp ts = ResultSetReader.getTimestamp(rs, decode(-17947, -8493), null);
        step.setStartDate(ts);
    }
    
    {
        final Timestamp ts = ResultSetReader.getTimestamp(rs, decode(-17939, -14670), null);
        step.setDueDate(ts);
    }
    
    {
        final Timestamp ts = ResultSetReader.getTimestamp(rs, COL_COMPLETED, null);
        step.setCompletedDate(ts);
    }
    
    {
        final Timestamp ts = ResultSetReader.getTimestamp(rs,
            COL_REVIEW_DATE, null);
        step.setReviewDate(ts);
    }
    
    step.setStatus(ResultSetReader.getString(rs, COL_STATUS));
    step.setDetail(ResultSetReader.getString(rs, decode(-17944, 10530)));
}

//** Group Queries ***********************************************************

public static final Collection<ApprovalStep> findUpdated(
        Connection con, Timestamp start) {
    // Returns steps selected by the updated-date query for the given start time.
    return findByTimestamp(con, start, SELECT_UPDATED);
}

public static final Collection<ApprovalStep> findCompleted(
        Connection con, Timestamp start) {
    // Same as `findUpdated`, but with the completed-date query.
    return findByTimestamp(con, start, SELECT_COMPLETED);
}

/**
 * The shared path for both timestamp searches: one timestamp parameter, rows mapped by `FACTORY`.
 */
private static final Collection<ApprovalStep> findByTimestamp(
        Connection con, Timestamp start, String query) {
        
    return QueryExecutor.queryList(
        decode(-17941, 14586),
        con,
        query,
        FACTORY,
        new TimestampParam(start));
}

/**
 * Uses `SELECT_BY_UID_LIST`, built on `SELECT_BASE` with a single approver parameter.
 */
public static final List<ApprovalStep> findByApprover(Connection con, String approverUid) {

    return QueryExecutor.queryList(
        decode(-17938, -9797),
        con,
        SELECT_BY_UID_LIST,
        FACTORY,
        new StringParam(approverUid));
}

public static final ApprovalStep findByApproverAndGroup(
        Connection con, String approverUid, String groupCode) {

    // Expects at most one row. The two strings are bound in the order approver, then group.
    return QueryExecutor.queryOne(
        decode(-17981, 28237),
        con,
        SELECT_BASE + decode(-17928, 25518),
        FACTORY,
        ParamBuilder.ofStringArray(approverUid, groupCode));
}

public static final List<ApprovalStep> findByGroup(Connection con, String code) {

    // Also the source list for `deleteByGroup`.
    return QueryExecutor.queryList(
        decode(-17934, 5013),
        con,
        SELECT_BY_GROUP,
        FACTORY,
        new StringParam(code));
}

public static final Collection<ApprovalStep> findByGroupAndStatus(
        Connection con, String groupCode, int status) {
    
    // The status is bound as an int, while the entity stores its status as a string.
    return QueryExecutor.queryList(
        decode(-17925, -12051),
        con,
        SELECT_BY_STATUS,
        FACTORY,
        new StringParam(groupCode),
        new IntParam(status));
}

/**
 * Deletes every step returned by {@link #findByGroup(Connection, String)}.
 * @param con
 * @param code
 * @param connectionLock the data change publisher.
 */
public static final void deleteByGroup(Connection con, String code, ConnectionLock connectionLock) {
    // Each step is deleted one by one with its own statement, so the listener gets one `onDelete`
    // call per step.
    final Collection<ApprovalStep> c = findByGroup(con, code);
    for (ApprovalStep step : c) {
        step.delete(con, connectionLock);
    }
}

public final void setProfileName(String profileName) {
    this.profileName = profileName;
}
public final String getProfileName() { return profileName; }

public final void setTier(int tier) { this.tier = tier; }
public final int getTier() {
    return tier;
}

/**
 * Gets the subject of this step, or its alias when no subject is set.
 * @return the subject or the subject alias of this step.
 */
public final String getSubjectOrAlias() {
    // The subject wins whenever it is non-blank. The alias is used only when the subject is blank,
    // and when both are blank the method throws.
    if (!Validate.isBlank(subject)) {
        return subject;
    } else if (!Validate.isBlank(subjectAlias)) {
        return subjectAlias;
    } else {
        throw new IllegalArgumentException(decode(-17958, 8165));
    }
}

/**
 * Gets the message of this step.
 * @param r the resources.
 * @return the message of this step.
 */
public final String getMessage(ResourceBundle r) {
  // Maps each known step type to a resource key. A null type makes the switch throw
  // `NullPointerException`, as Java does when switching on a null enum.
  switch (getStepType()) {
  case REQUIREMENT:
      return r.getString(decode(-17980, 6452));
  
  case SIGN:
      return r.getString(decode(-17956, 12384));
  
  case APPROVE:
      return r.getString(decode(-17953, -3410));
  
  case INVESTIGATION:
      return r.getString(decode(-17952, 28105));
  
  case COURSE:
      return r.getString(decode(-17969, 4024));
  
  case RISK_REFERRAL:
      return r.getString(decode(-17936, -19126));
  
  case SAFETY_ASSESSMENT:
      return r.getString(decode(-17943, -25285));
  
  default:
      // Unlisted types fall back to the enum constant's string form rather than to a bundle
      // lookup.
      return "" + getStepType() + "";
  }
}

//** Object Methods ***********************************************************

@Override
public final boolean equals(Object that) {
    // Compares the same sixteen fields that `hashCode` combines, so equal steps always hash alike.
    // Timestamps are compared with `BooleanStrings.equal`, and the nullable strings with
    // `ObjectUtils.equals`.
    if (that instanceof ApprovalStep) {
        ApprovalStep pr = (ApprovalStep) that;
        
        return (stepId.equals(pr.stepId)
            && profileName.equals(pr.profileName)
            && approverId.equals(pr.approverId)
            && (tier == pr.tier)
            && (stepType == pr.stepType)
            && groupCode.equals(pr.groupCode)
            && ObjectUtils.equals(subject, pr.subject)
            && ObjectUtils.equals(subjectAlias, pr.subjectAlias)
            && ObjectUtils.equals(remarks, pr.remarks)
            && BooleanStrings.equal(endDate, pr.endDate)
            && BooleanStrings.equal(startDate, pr.startDate)
            && BooleanStrings.equal(dueDate, pr.dueDate)
            && BooleanStrings.equal(completedDate, pr.completedDate)
            && BooleanStrings.equal(reviewDate, pr.reviewDate)
            && ObjectUtils.equals(status, pr.status)
            && ObjectUtils.equals(detail, pr.detail));
    } else {
        return false;
    }
}
    
@Override
public final int hashCode() {
    // Starts from 17 and folds in each field, in the same order as `equals`, through
    // `HashUtil.combine`.
    int hash = 17;
    hash = HashUtil.combine(hash, stepId);
    hash = HashUtil.combine(hash, profileName);
    hash = HashUtil.combine(hash, approverId);
    hash = HashUtil.combine(hash, tier);
    hash = HashUtil.combine(hash, stepType);
    hash = HashUtil.combine(hash, groupCode);
    hash = HashUtil.combine(hash, subject);
    hash = HashUtil.combine(hash, subjectAlias);
    hash = HashUtil.combine(hash, remarks);
    hash = HashUtil.combine(hash, endDate);
    hash = HashUtil.combine(hash, startDate);
    hash = HashUtil.combine(hash, dueDate);
    hash = HashUtil.combine(hash, completedDate);
    hash = HashUtil.combine(hash, reviewDate);
    hash = HashUtil.combine(hash, status);
    hash = HashUtil.combine(hash, detail);
    
    return hash;
}

  /**
   * {@inheritDoc}
   */
  @Override
  public String getEntityId() {
    // Used by the change listener to identify the row, and null until an id is set or generated.
    return stepId;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public LogCategory getLogCategory() {
    return LogCategory.APPROVAL_QUEUE_STEP;
  }

  public final StepType getStepType() {
    return stepType;
  }

  public final void setStepType(StepType stepType) {
    this.stepType = stepType;
  }

  /**
   * Builds a one-child element whose child holds a filter. The filter comes from the alias when
   * there is no subject, and from the link target's reference otherwise.
   */
  public final JsonElement2 toJsonElement() {
    final String name = decode(-17933, 21179);
    final Block[] children = new Block[1];
    final String filterName = decode(-17976, 22942);
    final FilterSpec filter;
    // Only a null subject takes the alias path. A blank but non-null subject goes to the links
    // branch.
    if (subject == null) {
      filter = FilterSpec.of(new Block[] {
          new JsonElement2(decode(-17929, 15710), getSubjectAlias())});
    } else {
      // Needs `initLinks` to have run since the last `setSubject`, because `getLinks` returns null
      // otherwise.
      filter = getLinks().getTarget().getReference().toFilterSpec();
    }
    
    children[0] = new JsonElement2(filterName, filter);
    return new JsonElement2(name, children);
  }

  /**
   * Replaces the shared array for every caller, since the field is static.
   */
  public static void setFlowFlags(int[] flags) {
    flowFlags = flags;
  }

  public static int[] getFlowFlags() {
    return flowFlags;
  }

  /**
   * Decodes the pooled string with the given id and caches the result.
   */
  private static String decode(int id, int key) {
    // XORs the low 16 bits of the id with 0xB9C0, which gives the pool index. The result is then
    // masked to 16 bits.
    int slot = (id ^ 0xffffb9c0) & 0xffff;
    if (decodedStrings[slot] == null) {
      char[] chars = encodedStrings[slot].toCharArray();
      int seed;
      // The seed comes from the low byte of the first encoded char through a fixed table with one
      // value for each byte.
      switch (chars[0] & 0xff) {
        case 0:
          seed = 248;
          break;
        case 1:
          seed = 244;
          break;
        case 2:
          seed = 69;
          break;
        case 3:
          seed = 121;
          break;
        case 4:
          seed = 235;
          break;
        case 5:
          seed = 82;
          break;
        case 6:
          seed = 57;
          break;
        case 7:
          seed = 142;
          break;
        case 8:
          seed = 5;
          break;
        case 9:
          seed = 131;
          break;
        case 10:
          seed = 183;
          break;
        case 11:
          seed = 45;
          break;
        case 12:
          seed = 200;
          break;
        case 13:
          seed = 119;
          break;
        case 14:
          seed = 236;
          break;
        case 15:
          seed = 28;
          break;
        case 16:
          seed = 103;
          break;
        case 17:
          seed = 107;
          break;
        case 18:
          seed = 239;
          break;
        case 19:
          seed = 137;
          break;
        case 20:
          seed = 194;
          break;
        case 21:
          seed = 117;
          break;
        case 22:
          seed = 233;
          break;
        case 23:
          seed = 8;
          break;
        case 24:
          seed = 222;
          break;
        case 25:
          seed = 168;
          break;
        case 26:
          seed = 157;
          break;
        case 27:
          seed = 139;
          break;
        case 28:
          seed = 15;
          break;
        case 29:
          seed = 101;
          break;
        case 30:
          seed = 95;
          break;
        case 31:
          seed = 22;
          break;
        case 32:
          seed = 6;
          break;
        case 33:
          seed = 4;
          break;
        case 34:
          seed = 210;
          break;
        case 35:
          seed = 161;
          break;
        case 36:
          seed = 81;
          break;
        case 37:
          seed = 34;
          break;
        case 38:
          seed = 111;
          break;
        case 39:
          seed = 54;
          break;
        case 40:
          seed = 94;
          break;
        case 41:
          seed = 159;
          break;
        case 42:
          seed = 219;
          break;
        case 43:
          seed = 52;
          break;
        case 44:
          seed = 63;
          break;
        case 45:
          seed = 132;
          break;
        case 46:
          seed = 62;
          break;
        case 47:
          seed = 140;
          break;
        case 48:
          seed = 216;
          break;
        case 49:
          seed = 123;
          break;
        case 50:
          seed = 224;
          break;
        case 51:
          seed = 232;
          break;
        case 52:
          seed = 83;
          break;
        case 53:
          seed = 158;
          break;
        case 54:
          seed = 118;
          break;
        case 55:
          seed = 214;
          break;
        case 56:
          seed = 0;
          break;
        case 57:
          seed = 193;
          break;
        case 58:
          seed = 86;
          break;
        case 59:
          seed = 84;
          break;
        case 60:
          seed = 59;
          break;
        case 61:
          seed = 76;
          break;
        case 62:
          seed = 164;
          break;
        case 63:
          seed = 2;
          break;
        case 64:
          seed = 35;
          break;
        case 65:
          seed = 39;
          break;
        case 66:
          seed = 179;
          break;
        case 67:
          seed = 243;
          break;
        case 68:
          seed = 126;
          break;
        case 69:
          seed = 240;
          break;
        case 70:
          seed = 197;
          break;
        case 71:
          seed = 176;
          break;
        case 72:
          seed = 124;
          break;
        case 73:
          seed = 173;
          break;
        case 74:
          seed = 128;
          break;
        case 75:
          seed = 251;
          break;
        case 76:
          seed = 87;
          break;
        case 77:
          seed = 48;
          break;
        case 78:
          seed = 134;
          break;
        case 79:
          seed = 250;
          break;
        case 80:
          seed = 23;
          break;
        case 81:
          seed = 149;
          break;
        case 82:
          seed = 108;
          break;
        case 83:
          seed = 204;
          break;
        case 84:
          seed = 105;
          break;
        case 85:
          seed = 245;
          break;
        case 86:
          seed = 53;
          break;
        case 87:
          seed = 178;
          break;
        case 88:
          seed = 21;
          break;
        case 89:
          seed = 130;
          break;
        case 90:
          seed = 31;
          break;
        case 91:
          seed = 46;
          break;
        case 92:
          seed = 11;
          break;
        case 93:
          seed = 185;
          break;
        case 94:
          seed = 144;
          break;
        case 95:
          seed = 156;
          break;
        case 96:
          seed = 41;
          break;
        case 97:
          seed = 30;
          break;
        case 98:
          seed = 184;
          break;
        case 99:
          seed = 225;
          break;
        case 100:
          seed = 147;
          break;
        case 101:
          seed = 207;
          break;
        case 102:
          seed = 72;
          break;
        case 103:
          seed = 122;
          break;
        case 104:
          seed = 215;
          break;
        case 105:
          seed = 85;
          break;
        case 106:
          seed = 167;
          break;
        case 107:
          seed = 18;
          break;
        case 108:
          seed = 230;
          break;
        case 109:
          seed = 67;
          break;
        case 110:
          seed = 27;
          break;
        case 111:
          seed = 20;
          break;
        case 112:
          seed = 51;
          break;
        case 113:
          seed = 227;
          break;
        case 114:
          seed = 115;
          break;
        case 115:
          seed = 17;
          break;
        case 116:
          seed = 191;
          break;
        case 117:
          seed = 89;
          break;
        case 118:
          seed = 135;
          break;
        case 119:
          seed = 141;
          break;
        case 120:
          seed = 181;
          break;
        case 121:
          seed = 64;
          break;
        case 122:
          seed = 247;
          break;
        case 123:
          seed = 143;
          break;
        case 124:
          seed = 9;
          break;
        case 125:
          seed = 55;
          break;
        case 126:
          seed = 102;
          break;
        case 127:
          seed = 188;
          break;
        case 128:
          seed = 26;
          break;
        case 129:
          seed = 66;
          break;
        case 130:
          seed = 114;
          break;
        case 131:
          seed = 43;
          break;
        case 132:
          seed = 88;
          break;
        case 133:
          seed = 12;
          break;
        case 134:
          seed = 1;
          break;
        case 135:
          seed = 145;
          break;
        case 136:
          seed = 79;
          break;
        case 137:
          seed = 203;
          break;
        case 138:
          seed = 109;
          break;
        case 139:
          seed = 196;
          break;
        case 140:
          seed = 58;
          break;
        case 141:
          seed = 47;
          break;
        case 142:
          seed = 175;
          break;
        case 143:
          seed = 182;
          break;
        case 144:
          seed = 220;
          break;
        case 145:
          seed = 202;
          break;
        case 146:
          seed = 125;
          break;
        case 147:
          seed = 97;
          break;
        case 148:
          seed = 96;
          break;
        case 149:
          seed = 71;
          break;
        case 150:
          seed = 189;
          break;
        case 151:
          seed = 166;
          break;
        case 152:
          seed = 112;
          break;
        case 153:
          seed = 174;
          break;
        case 154:
          seed = 212;
          break;
        case 155:
          seed = 169;
          break;
        case 156:
          seed = 37;
          break;
        case 157:
          seed = 155;
          break;
        case 158:
          seed = 199;
          break;
        case 159:
          seed = 177;
          break;
        case 160:
          seed = 32;
          break;
        case 161:
          seed = 201;
          break;
        case 162:
          seed = 238;
          break;
        case 163:
          seed = 249;
          break;
        case 164:
          seed = 151;
          break;
        case 165:
          seed = 92;
          break;
        case 166:
          seed = 153;
          break;
        case 167:
          seed = 106;
          break;
        case 168:
          seed = 100;
          break;
        case 169:
          seed = 180;
          break;
        case 170:
          seed = 49;
          break;
        case 171:
          seed = 186;
          break;
        case 172:
          seed = 74;
          break;
        case 173:
          seed = 65;
          break;
        case 174:
          seed = 218;
          break;
        case 175:
          seed = 223;
          break;
        case 176:
          seed = 237;
          break;
        case 177:
          seed = 160;
          break;
        case 178:
          seed = 24;
          break;
        case 179:
          seed = 163;
          break;
        case 180:
          seed = 98;
          break;
        case 181:
          seed = 221;
          break;
        case 182:
          seed = 80;
          break;
        case 183:
          seed = 113;
          break;
        case 184:
          seed = 10;
          break;
        case 185:
          seed = 211;
          break;
        case 186:
          seed = 138;
          break;
        case 187:
          seed = 93;
          break;
        case 188:
          seed = 110;
          break;
        case 189:
          seed = 29;
          break;
        case 190:
          seed = 50;
          break;
        case 191:
          seed = 73;
          break;
        case 192:
          seed = 116;
          break;
        case 193:
          seed = 255;
          break;
        case 194:
          seed = 44;
          break;
        case 195:
          seed = 231;
          break;
        case 196:
          seed = 56;
          break;
        case 197:
          seed = 25;
          break;
        case 198:
          seed = 14;
          break;
        case 199:
          seed = 91;
          break;
        case 200:
          seed = 104;
          break;
        case 201:
          seed = 90;
          break;
        case 202:
          seed = 75;
          break;
        case 203:
          seed = 146;
          break;
        case 204:
          seed = 127;
          break;
        case 205:
          seed = 3;
          break;
        case 206:
          seed = 61;
          break;
        case 207:
          seed = 70;
          break;
        case 208:
          seed = 254;
          break;
        case 209:
          seed = 77;
          break;
        case 210:
          seed = 205;
          break;
        case 211:
          seed = 171;
          break;
        case 212:
          seed = 68;
          break;
        case 213:
          seed = 13;
          break;
        case 214:
          seed = 129;
          break;
        case 215:
          seed = 229;
          break;
        case 216:
          seed = 19;
          break;
        case 217:
          seed = 40;
          break;
        case 218:
          seed = 38;
          break;
        case 219:
          seed = 206;
          break;
        case 220:
          seed = 165;
          break;
        case 221:
          seed = 162;
          break;
        case 222:
          seed = 150;
          break;
        case 223:
          seed = 252;
          break;
        case 224:
          seed = 198;
          break;
        case 225:
          seed = 170;
          break;
        case 226:
          seed = 242;
          break;
        case 227:
          seed = 136;
          break;
        case 228:
          seed = 36;
          break;
        case 229:
          seed = 99;
          break;
        case 230:
          seed = 154;
          break;
        case 231:
          seed = 42;
          break;
        case 232:
          seed = 234;
          break;
        case 233:
          seed = 16;
          break;
        case 234:
          seed = 217;
          break;
        case 235:
          seed = 78;
          break;
        case 236:
          seed = 226;
          break;
        case 237:
          seed = 148;
          break;
        case 238:
          seed = 172;
          break;
        case 239:
          seed = 120;
          break;
        case 240:
          seed = 60;
          break;
        case 241:
          seed = 241;
          break;
        case 242:
          seed = 253;
          break;
        case 243:
          seed = 133;
          break;
        case 244:
          seed = 152;
          break;
        case 245:
          seed = 190;
          break;
        case 246:
          seed = 7;
          break;
        case 247:
          seed = 33;
          break;
        case 248:
          seed = 195;
          break;
        case 249:
          seed = 228;
          break;
        case 250:
          seed = 209;
          break;
        case 251:
          seed = 208;
          break;
        case 252:
          seed = 213;
          break;
        case 253:
          seed = 192;
          break;
        case 254:
          seed = 246;
          break;
        default:
          seed = 187;
          break;
      }
      // Wraps into 0 to 255. For a low key byte of 10 and a seed of 20, the value is -10 + 256 =
      // 246.
      int evenKey = (key & 0xff) - seed;
      if (evenKey < 0) {
        evenKey += 256;
      }
      // Takes bits 8 to 15 of the key and subtracts the seed with the same wrap as the even key.
      int oddKey = ((key & 0xffff) >>> 8) - seed;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Even and odd positions each keep their own running key, so each half of the string depends
      // only on the chars before it at the same parity.
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          // Rotates the 8-bit key right by 3 and mixes in the just-decoded char. For example, a
          // key of 0x01 rotates to 0x20 before the XOR.
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      // Interned and cached, so later calls for the same slot return the same string without
      // decoding again.
      decodedStrings[slot] = new String(chars).intern();
    }
    return decodedStrings[slot];
  }

}
