package com.lorlator.appl.course.enrollment;

import com.google.common.collect.Iterables;
import com.lorlator.api.node.NamedNode;
import com.lorlator.api.node.Node;
import com.lorlator.api.node.NodeList;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.audit.ApprovalStepContract;
import com.lorlator.audit.AuditCategory;
import com.lorlator.audit.AuditLogger;
import com.lorlator.core.ContentContext;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.QueryUtils;
import com.lorlator.database.IntParam;
import com.lorlator.database.ParamBuilder;
import com.lorlator.database.QueryExecutor;
import com.lorlator.database.StringParam;
import com.lorlator.database.TimestampParam;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;
import com.lorlator.exception.NoSuchKeyException;
import com.lorlator.util.HashCodeBuilder2;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;

import lombok.SneakyThrows;

import org.apache.commons.lang3.ObjectUtils;

/**
 * A step of an approval queue, stored together with the e-signature details of its last update.
 */
public final class ApprovalStep
    implements ApprovalStepContract
{
    private static final RowMapper<ApprovalStep> MAPPER;
    /**
     * Longest comment that is stored without truncation.
     */
    public static final int    MAX_COMMENTS_LENGTH = 255;
    public static final String TEXT_ENTRY_50;
    public static final String ASSIGNEE_COLUMN;
    public static final String TEXT_ENTRY_24;
    public static final String TEXT_ENTRY_64;
    public static final String ALIAS_COLUMN;
    public static final String COMMENTS_COLUMN;
    public static final String TEXT_ENTRY_28;
    public static final String TEXT_ENTRY_31;
    public static final String TEXT_ENTRY_11;
    public static final String COMPLETED_DATE_COLUMN;
    public static final String REVIEWED_DATE_COLUMN;
    public static final String TEXT_ENTRY_32;
    public static final String TEXT_ENTRY_21;
    public static final String STATUS_COLUMN;
    public static final String REVIEWER_COLUMN;
    public static final String TEXT_ENTRY_17;
    public static final String TEXT_ENTRY_58;
    private static final String INSERT_SQL;
    private static final String UPDATE_SQL;
    private static final String DELETE_SQL;
    private static String[]     columnNames;
    private static final String ALIASED_COLUMNS;
    private static final String PLAIN_COLUMNS;
    private static final String SELECT_BY_ID_SQL;
    private static final String SELECT_BY_KEYS_SQL;
    private static final String ALIASED_SELECT_SQL;
    private static final String ALIASED_SELECT_BY_KEY_SQL;
    private static final String SELECT_BY_PARENT_SQL;
    private static final String SELECT_BY_TIMESTAMP_SQL;
    private static final String SELECT_BY_TIMESTAMP_ALT_SQL;
    private static final String SELECT_BY_KEY_AND_NUMBER_SQL;
    private String       id;
    private String       stepName;
    private String       assignee;
    private String       contactName;
    private String       alias;
    private String       comments;
    private String       reviewer;
    private String       decision;
    private Timestamp    endDate;
    private Timestamp    startDate;
    private Timestamp    dueDate;
    private Timestamp    completedDate;
    private Timestamp    reviewedDate;
    private StepHistory  history;
    private String       approvalGroup;
    private int          order;
    private StepStatus   status;
    /**
     * When cleared, the loops over several steps stop after the first one.
     */
    private static boolean processAll;
    private static final String[] ENCODED_STRINGS;
    private static final String[] DECODED_STRINGS;

    // Builds the encoded string table and the text constants taken from it.
    static
    {
        String[] table = new String[75];
        int count = 0;
        setProcessAll(true);
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '\u000b';
        int position = -1;
        while (true)
        {
            position++;
            table[count++] = decodeEntry(source.substring(position, position + chunkLength), 127);
            if ((position += chunkLength) >= sourceLength)
                break;
            chunkLength = source.charAt(position);
        }
        source = "";
        sourceLength = "".length();
        chunkLength = '\u000b';
        position = -1;
        while (true)
        {
            position++;
            table[count++] = decodeEntry(source.substring(position, position + chunkLength), 151);
            if ((position += chunkLength) >= sourceLength)
                break;
            chunkLength = source.charAt(position);
        }
        ENCODED_STRINGS = table;
        DECODED_STRINGS = new String[75];
        TEXT_ENTRY_24 = decrypt(-20064, 29800);
        TEXT_ENTRY_28 = decrypt(-20060, 7230);
        TEXT_ENTRY_50 = decrypt(-20086, 16386);
        COMMENTS_COLUMN = decrypt(-20074, 4782);
        INSERT_SQL = decrypt(-20061, -32386);
        TEXT_ENTRY_32 = decrypt(-20072, 7854);
        ALIAS_COLUMN = decrypt(-20071, 14862);
        STATUS_COLUMN = decrypt(-20049, 28284);
        SELECT_BY_KEY_AND_NUMBER_SQL = decrypt(-20081, -21264);
        REVIEWED_DATE_COLUMN = decrypt(-20084, -18099);
        TEXT_ENTRY_58 = decrypt(-20094, 8241);
        COMPLETED_DATE_COLUMN = decrypt(-20096, 31244);
        DELETE_SQL = decrypt(-20082, -5120);
        ASSIGNEE_COLUMN = decrypt(-19972, 23455);
        TEXT_ENTRY_31 = decrypt(-20057, -8150);
        UPDATE_SQL = decrypt(-20093, -30759);
        TEXT_ENTRY_17 = decrypt(-20055, -18287);
        TEXT_ENTRY_21 = decrypt(-20051, -24340);
        REVIEWER_COLUMN = decrypt(-20078, -13934);
        TEXT_ENTRY_64 = decrypt(-19976, 14658);
        TEXT_ENTRY_11 = decrypt(-20045, 3521);
        MAPPER = new ApprovalStepRowMapper();
        columnNames = new String[] { decrypt(-19973, -28839), decrypt(-19971, -22835), decrypt(-20073, -23408),
            decrypt(-19974, -22876), decrypt(-20049, 28284), decrypt(-19972, 23455), decrypt(-19983, 14640),
            decrypt(-20071, 14862), decrypt(-20074, 4782), decrypt(-20088, 5672), decrypt(-19975, -18112),
            decrypt(-20076, 5479), decrypt(-20096, 31244), decrypt(-20084, -18099), decrypt(-20078, -13934),
            decrypt(-19969, -2695) };
        ALIASED_COLUMNS = QueryUtils.columnList(decrypt(-20033, -13813), columnNames);
        PLAIN_COLUMNS = QueryUtils.columnList("", columnNames);
        SELECT_BY_ID_SQL = decrypt(-20067, -15614) + PLAIN_COLUMNS + decrypt(-20041, 3971);
        SELECT_BY_KEYS_SQL = decrypt(-20067, -15614) + PLAIN_COLUMNS + decrypt(-20083, 11699);
        ALIASED_SELECT_SQL = decrypt(-20056, 20191) + ALIASED_COLUMNS + decrypt(-20077, 27059);
        ALIASED_SELECT_BY_KEY_SQL = ALIASED_SELECT_SQL + decrypt(-19982, -29251);
        SELECT_BY_PARENT_SQL = decrypt(-20067, -15614) + ALIASED_COLUMNS + decrypt(-19970, 8252);
        SELECT_BY_TIMESTAMP_SQL = decrypt(-20067, -15614) + ALIASED_COLUMNS + decrypt(-20037, 1033);
        SELECT_BY_TIMESTAMP_ALT_SQL = decrypt(-20067, -15614) + ALIASED_COLUMNS + decrypt(-20062, -21217);
    }


    /**
     * Mutator for the id.
     * 
     * @param id the id to set
     */
    public final void setId(final String id)
    {
        this.id = id;
    }


    /**
     * Accessor for the id.
     * 
     * @return the id
     */
    public final String getId()
    {
        return id;
    }


    /**
     * Mutator for the stepName.
     * 
     * @param stepName the name to set
     */
    public final void setStepName(final String stepName)
    {
        this.stepName = stepName;
    }


    /**
     * Accessor for the stepName.
     * 
     * @return the stepName
     */
    public final String getStepName()
    {
        return stepName;
    }


    /**
     * Mutator for the assignee.
     * 
     * @param assignee the assignee to set
     */
    public final void setAssignee(final String assignee)
    {
        this.assignee = assignee;
    }


    /**
     * Accessor for the assignee.
     * 
     * @return the assignee
     */
    public final String getAssignee()
    {
        return assignee;
    }


    /**
     * Sets the contact name and clears the alias.
     * 
     * @param contactName the contact name to set
     */
    public final void setContactName(final String contactName)
    {
        this.alias = null;
        this.contactName = contactName;
    }


    public final String getContactName()
    {
        return contactName;
    }


    /**
     * Sets the alias; a step may not have both a contact name and an alias.
     * 
     * @param alias the alias to set
     */
    public final void setAlias(final String alias)
    {
        if (!Validate.isBlank(contactName) && !Validate.isBlank(alias))
            throw new IllegalArgumentException(decrypt(-20046, 28025) + alias + decrypt(-20034, -16889) + contactName);
        this.alias = alias;
    }


    /**
     * Accessor for the alias.
     * 
     * @return the alias
     */
    public final String getAlias()
    {
        return alias;
    }


    /**
     * Mutator for the comments.
     * 
     * @param comments the comments to set
     */
    public final void setComments(final String comments)
    {
        this.comments = comments;
    }


    /**
     * Accessor for the comments.
     * 
     * @return the comments
     */
    public final String getComments()
    {
        return comments;
    }


    /**
     * Mutator for the reviewer.
     * 
     * @param reviewer the reviewer to set
     */
    public final void setReviewer(final String reviewer)
    {
        this.reviewer = reviewer;
    }


    /**
     * Accessor for the reviewer.
     * 
     * @return the reviewer
     */
    public final String getReviewer()
    {
        return reviewer;
    }


    /**
     * Mutator for the decision.
     * 
     * @param decision the decision to set
     */
    public final void setDecision(final String decision)
    {
        this.decision = decision;
    }


    /**
     * Accessor for the decision.
     * 
     * @return the decision
     */
    public final String getDecision()
    {
        return decision;
    }


    /**
     * Mutator for the startDate.
     * 
     * @param startDate the startDate to set
     */
    public final void setStartDate(Timestamp startDate)
    {
        this.startDate = startDate;
    }


    /**
     * Accessor for the startDate.
     * 
     * @return the startDate
     */
    public final Timestamp getStartDate()
    {
        return startDate;
    }


    /**
     * Mutator for the endDate.
     * 
     * @param endDate the endDate to set
     */
    public final void setEndDate(Timestamp endDate)
    {
        this.endDate = endDate;
    }


    /**
     * Accessor for the endDate.
     * 
     * @return a copy of the endDate, or <code>null</code>
     */
    public final Timestamp getEndDate()
    {
        if (endDate == null)
            return null;
        return new Timestamp(endDate.getTime());
    }


    /**
     * Mutator for the dueDate.
     * 
     * @param dueDate the dueDate to set
     */
    public final void setDueDate(Timestamp dueDate)
    {
        this.dueDate = dueDate;
    }


    /**
     * Accessor for the dueDate.
     * 
     * @return the dueDate
     */
    public final Timestamp getDueDate()
    {
        return dueDate;
    }


    /**
     * Mutator for the completedDate.
     * 
     * @param completedDate the completedDate to set
     */
    public final void setCompletedDate(Timestamp completedDate)
    {
        this.completedDate = completedDate;
    }


    /**
     * Accessor for the completedDate.
     * 
     * @return a copy of the completedDate, or <code>null</code>
     */
    public final Timestamp getCompletedDate()
    {
        if (completedDate == null)
            return null;
        return new Timestamp(completedDate.getTime());
    }


    /**
     * Mutator for the reviewedDate.
     * 
     * @param reviewedDate the reviewedDate to set
     */
    public final void setReviewedDate(Timestamp reviewedDate)
    {
        this.reviewedDate = reviewedDate;
    }


    /**
     * Accessor for the reviewedDate.
     * 
     * @return the reviewedDate
     */
    public final Timestamp getReviewedDate()
    {
        return reviewedDate;
    }


    /**
     * Loads the history once; later calls keep the loaded one.
     */
    public final void loadHistory(final ContextManager ctx, final Connection connection)
    {
        if (history != null)
            return;
        history = new StepHistory(this);
        history.load(ctx, connection);
    }


    public final StepHistory getHistory()
    {
        return history;
    }


    /**
     * Inserts this step, generating an id first if it has none.
     */
    public final void insert(final ContentContext ctx, final Connection connection, final AuditLogger logger,
        final SignatureContext signature)
    {
        if (Validate.isBlank(id))
            id = ctx.getIdGenerator().nextId();
        QueryExecutor.executeUpdate(decrypt(-20042, 11761), connection, INSERT_SQL, new StringParam(id), new StringParam(approvalGroup),
            new StringParam(stepName), new IntParam(order), new StringParam(status.code), new StringParam(assignee),
            new StringParam(contactName), new StringParam(alias), new StringParam(comments), new TimestampParam(startDate),
            new TimestampParam(endDate), new TimestampParam(dueDate), new TimestampParam(completedDate),
            new TimestampParam(reviewedDate), new StringParam(reviewer), new StringParam(decision),
            new StringParam(signature.getLastUpdatedByUid()), new TimestampParam(signature.getLastUpdatedDate()),
            new StringParam(signature.getUpdateMeaning()), new StringParam(signature.getUpdaterLegalName()));
        if (logger != null)
            logger.logInsert(connection, this);
    }


    public static final void insertAll(final ContentContext ctx, final Connection connection, final AuditLogger logger,
        final SignatureContext signature, final List<ApprovalStep> steps)
    {
        final boolean all = isProcessAll();
        QueryExecutor.executeBatch(decrypt(-20079, 8993), connection, INSERT_SQL,
            Iterables.transform(steps, new InsertParamsFunction(ctx, signature)));
        if (logger != null)
        {
            for (ApprovalStep step : steps)
            {
                logger.logInsert(connection, step);
                if (!all)
                    break;
            }
        }
    }


    public static final ApprovalStep loadById(final Connection connection, final String id)
        throws SQLException, NoSuchKeyException
    {
        final ApprovalStep step = new ApprovalStep();
        step.setId(id);
        step.load(connection);
        return step;
    }


    /**
     * Reloads this step by its id.
     * 
     * @throws NoSuchKeyException if no row has the id
     */
    public final void load(final Connection connection)
        throws SQLException, NoSuchKeyException
    {
        final boolean singleStep = isSingleStep();
        PreparedStatement statement = connection.prepareStatement(SELECT_BY_ID_SQL);
        try
        {
            statement.setString(1, id);
            ResultSet set = statement.executeQuery();
            try
            {
                if (set.next())
                {
                    populate(this, set);
                    if (!singleStep)
                        return;
                }
                throw new NoSuchKeyException();
            }
            finally
            {
                set.close();
            }
        }
        finally
        {
            statement.close();
        }
    }


    public static final ApprovalStep loadByKeys(final Connection connection, final String first, final String second)
        throws SQLException, NoSuchKeyException
    {
        PreparedStatement statement = connection.prepareStatement(SELECT_BY_KEYS_SQL);
        ApprovalStep result;
        try
        {
            statement.setString(1, first);
            statement.setString(2, second);
            statement.setString(3, second);
            ResultSet set = statement.executeQuery();
            try
            {
                if (!set.next())
                    throw new NoSuchKeyException();
                final ApprovalStep step = new ApprovalStep();
                populate(step, set);
                result = step;
            }
            finally
            {
                set.close();
            }
        }
        finally
        {
            statement.close();
        }
        return result;
    }


    /**
     * Updates this step, truncating over-long comments first.
     * 
     * @throws NoSuchKeyException if no row was updated
     */
    @SneakyThrows
    public final void update(final Connection connection, final AuditLogger logger, final SignatureContext signature)
    {
        final boolean singleStep = isSingleStep();
        if (comments != null && comments.length() > MAX_COMMENTS_LENGTH)
            comments = comments.substring(0, 254);
        int updated = QueryExecutor.executeUpdate(decrypt(-20089, -5114), connection, UPDATE_SQL, new StringParam(assignee),
            new StringParam(stepName), new StringParam(contactName), new StringParam(alias), new StringParam(comments),
            new TimestampParam(startDate), new TimestampParam(endDate), new TimestampParam(dueDate),
            new TimestampParam(completedDate), new TimestampParam(reviewedDate), new StringParam(approvalGroup),
            new IntParam(order), new StringParam(status.code), new StringParam(reviewer), new StringParam(decision),
            new StringParam(signature.getLastUpdatedByUid()), new TimestampParam(signature.getLastUpdatedDate()),
            new StringParam(signature.getUpdateMeaning()), new StringParam(signature.getUpdaterLegalName()),
            new StringParam(id));
        if (updated != 0)
        {
            if (logger == null)
                return;
            logger.logUpdate(connection, this);
            if (!singleStep)
                return;
        }
        throw new NoSuchKeyException();
    }


    /**
     * Updates all given steps in one batch.
     * 
     * @throws NoSuchKeyException if not every step was updated
     */
    @SneakyThrows
    public static void updateAll(final Connection connection, final AuditLogger logger, final SignatureContext signature,
        final Set<ApprovalStep> steps)
    {
        final boolean singleStep = isSingleStep();
        if (steps != null)
        {
            for (ApprovalStep step : steps)
            {
                if (step.comments != null && step.comments.length() > MAX_COMMENTS_LENGTH)
                    step.comments = step.comments.substring(0, 254);
                if (singleStep)
                    break;
            }
        }
        int updated = QueryExecutor.executeBatch(decrypt(-20058, 4365), connection, UPDATE_SQL,
            Iterables.transform(steps, new UpdateParamsFunction(signature)));
        if (steps != null && updated == steps.size())
        {
            if (logger == null)
                return;
            for (ApprovalStep step : steps)
            {
                logger.logUpdate(connection, step);
                if (singleStep)
                    break;
            }
            if (!singleStep)
                return;
        }
        throw new NoSuchKeyException();
    }


    public final void delete(final Connection connection, final AuditLogger logger)
    {
        QueryExecutor.executeUpdate(decrypt(-20065, 15913), connection, DELETE_SQL, new StringParam(id));
        if (logger != null)
            logger.logDelete(connection, this);
    }


    /**
     * Copies the columns of the current row into the step.
     */
    public static final void populate(final ApprovalStep step, final ResultSet set)
        throws SQLException
    {
        step.setId(ResultSetReader.getString(set, decrypt(-19973, -28839)));
        step.setApprovalGroup(ResultSetReader.getString(set, decrypt(-19971, -22835)));
        step.setStepName(ResultSetReader.getString(set, decrypt(-20073, -23408)));
        step.setOrder(ResultSetReader.getInt(set, decrypt(-19974, -22876), -1));
        step.setStatus(StepStatus.fromCode(ResultSetReader.getString(set, STATUS_COLUMN)));
        step.setAssignee(ResultSetReader.getString(set, ASSIGNEE_COLUMN));
        step.setContactName(ResultSetReader.getString(set, decrypt(-19983, 14640)));
        step.setAlias(ResultSetReader.getString(set, ALIAS_COLUMN));
        step.setComments(ResultSetReader.getString(set, COMMENTS_COLUMN));
        step.setStartDate(ResultSetReader.getTimestamp(set, decrypt(-20088, 5672), null));
        step.setEndDate(ResultSetReader.getTimestamp(set, decrypt(-19975, -18112), null));
        step.setDueDate(ResultSetReader.getTimestamp(set, decrypt(-20076, 5479), null));
        step.setCompletedDate(ResultSetReader.getTimestamp(set, COMPLETED_DATE_COLUMN, null));
        step.setReviewedDate(ResultSetReader.getTimestamp(set, REVIEWED_DATE_COLUMN, null));
        step.setReviewer(ResultSetReader.getString(set, REVIEWER_COLUMN));
        step.setDecision(ResultSetReader.getString(set, decrypt(-19969, -2695)));
    }


    public static final Collection<ApprovalStep> listByTimestamp(final Connection connection, final Timestamp timestamp)
    {
        return queryByTimestamp(connection, timestamp, SELECT_BY_TIMESTAMP_SQL);
    }


    public static final Collection<ApprovalStep> listByTimestampAlt(final Connection connection, final Timestamp timestamp)
    {
        return queryByTimestamp(connection, timestamp, SELECT_BY_TIMESTAMP_ALT_SQL);
    }


    private static final Collection<ApprovalStep> queryByTimestamp(final Connection connection, final Timestamp timestamp,
        final String sql)
    {
        return QueryExecutor.queryList(decrypt(-20059, 30580), connection, sql, MAPPER, new TimestampParam(timestamp));
    }


    public static final List<ApprovalStep> listByKey(final Connection connection, final String key)
    {
        return QueryExecutor.queryList(decrypt(-20091, 18517), connection, ALIASED_SELECT_BY_KEY_SQL, MAPPER, new StringParam(key));
    }


    public static final ApprovalStep findByKeys(final Connection connection, final String first, final String second)
    {
        return QueryExecutor.querySingle(decrypt(-20070, 22245), connection, ALIASED_SELECT_SQL + decrypt(-19984, -5450), MAPPER,
            ParamBuilder.strings(new String[] { first, second }));
    }


    public static final List<ApprovalStep> listByParent(final Connection connection, final String parentKey)
    {
        return QueryExecutor.queryList(decrypt(-20085, 14319), connection, SELECT_BY_PARENT_SQL, MAPPER, new StringParam(parentKey));
    }


    public static final Collection<ApprovalStep> listByKeyAndNumber(final Connection connection, final String key, final int number)
    {
        return QueryExecutor.queryList(decrypt(-20095, -8989), connection, SELECT_BY_KEY_AND_NUMBER_SQL, MAPPER, new StringParam(key),
            new IntParam(number));
    }


    /**
     * Deletes every step listed for the parent key.
     */
    public static final void deleteAll(final Connection connection, final String parentKey, final AuditLogger logger)
    {
        final boolean singleStep = isSingleStep();
        final Collection<ApprovalStep> steps = listByParent(connection, parentKey);
        for (ApprovalStep step : steps)
        {
            step.delete(connection, logger);
            if (singleStep)
                break;
        }
    }


    /**
     * Mutator for the approvalGroup.
     * 
     * @param approvalGroup the approvalGroup to set
     */
    public final void setApprovalGroup(final String approvalGroup)
    {
        this.approvalGroup = approvalGroup;
    }


    /**
     * Accessor for the approvalGroup.
     * 
     * @return the approvalGroup
     */
    public final String getApprovalGroup()
    {
        return approvalGroup;
    }


    /**
     * Mutator for the order.
     * 
     * @param order the order to set
     */
    public final void setOrder(final int order)
    {
        this.order = order;
    }


    /**
     * Accessor for the order.
     * 
     * @return the order
     */
    public final int getOrder()
    {
        return order;
    }


    /**
     * Returns the contact name, or the alias when the contact name is blank.
     * 
     * @throws IllegalArgumentException if both are blank
     */
    public final String getContactOrAlias()
    {
        if (!Validate.isBlank(contactName))
            return contactName;
        if (!Validate.isBlank(alias))
            return alias;
        throw new IllegalArgumentException(decrypt(-20036, -19846));
    }


    /**
     * Looks up the display text of the status in the bundle.
     */
    public final String getStatusLabel(final ResourceBundle bundle)
    {
        switch (StepStatusSwitch.STATUS_CASES[getStatus().ordinal()])
        {
            case 1:
                return bundle.getString(decrypt(-20039, -13238));
            case 2:
                return bundle.getString(decrypt(-20050, 13088));
            case 3:
                return bundle.getString(decrypt(-20092, 18330));
            case 4:
                return bundle.getString(decrypt(-20069, 8651));
            case 5:
                return bundle.getString(decrypt(-20040, -14331));
            case 6:
                return bundle.getString(decrypt(-20047, -12811));
            case 7:
                return bundle.getString(decrypt(-20063, 12494));
            default:
                return "" + getStatus() + "";
        }
    }


    @Override
    public final boolean equals(final Object obj)
    {
        if (!(obj instanceof ApprovalStep))
            return false;
        final ApprovalStep step = (ApprovalStep) obj;
        if (!id.equals(step.id))
            return false;
        if (!approvalGroup.equals(step.approvalGroup))
            return false;
        if (!stepName.equals(step.stepName))
            return false;
        if (order != step.order)
            return false;
        if (status != step.status)
            return false;
        if (!assignee.equals(step.assignee))
            return false;
        if (!ObjectUtils.equals(contactName, step.contactName))
            return false;
        if (!ObjectUtils.equals(alias, step.alias))
            return false;
        if (!ObjectUtils.equals(comments, step.comments))
            return false;
        if (!Objects.equals(startDate, step.startDate))
            return false;
        if (!Objects.equals(endDate, step.endDate))
            return false;
        if (!Objects.equals(dueDate, step.dueDate))
            return false;
        if (!Objects.equals(completedDate, step.completedDate))
            return false;
        if (!Objects.equals(reviewedDate, step.reviewedDate))
            return false;
        if (!ObjectUtils.equals(reviewer, step.reviewer))
            return false;
        if (!ObjectUtils.equals(decision, step.decision))
            return false;
        return true;
    }


    @Override
    public final int hashCode()
    {
        return HashCodeBuilder2.combine(HashCodeBuilder2.combine(HashCodeBuilder2.combine(HashCodeBuilder2.combine(
            HashCodeBuilder2.combine(HashCodeBuilder2.combine(HashCodeBuilder2.combine(HashCodeBuilder2.combine(
                HashCodeBuilder2.combine(HashCodeBuilder2.combine(HashCodeBuilder2.combine(HashCodeBuilder2.combine(
                    HashCodeBuilder2.combine(HashCodeBuilder2.combine(HashCodeBuilder2.combine(HashCodeBuilder2.combine(17,
                        id), approvalGroup), stepName), order), status), assignee), contactName), alias), comments),
                startDate), endDate), dueDate), completedDate), reviewedDate), reviewer), decision);
    }


    @Override
    public String getRecordId()
    {
        return id;
    }


    @Override
    public AuditCategory getAuditCategory()
    {
        return AuditCategory.APPROVAL_QUEUE_STEP;
    }


    /**
     * Accessor for the status.
     * 
     * @return the status
     */
    public final StepStatus getStatus()
    {
        return status;
    }


    /**
     * Mutator for the status.
     * 
     * @param status the status to set
     */
    public final void setStatus(final StepStatus status)
    {
        this.status = status;
    }


    /**
     * Builds the API node of this step; without a contact name the alias is used.
     */
    public final NamedNode toApiNode()
    {
        final String rootName = decrypt(-20090, 30987);
        final Node[] children = new Node[1];
        final String childName = decrypt(-20080, 10892);
        final NodeList value;
        if (contactName == null)
            value = NodeList.of(new Node[] { new NamedNode(decrypt(-20044, -31515), getAlias()) });
        else
            value = getHistory().getRequest().getDetails().toNodeList();
        children[0] = new NamedNode(childName, value);
        return new NamedNode(rootName, children);
    }


    public static void setProcessAll(final boolean value)
    {
        processAll = value;
    }


    public static boolean isProcessAll()
    {
        return processAll;
    }


    public static boolean isSingleStep()
    {
        final boolean all = isProcessAll();
        if (!all)
            return true;
        return false;
    }


    // Decodes one chunk of the packed string table.
    private static String decodeEntry(final String chunk, final int key)
    {
        final char[] chars = chunk.toCharArray();
        final int length = chars.length;
        int index = 0;
        do
        {
            int mask;
            switch (index % 7)
            {
                case 0: mask = 161; break;
                case 1: mask = 52; break;
                case 2: mask = 184; break;
                case 3: mask = 66; break;
                case 4: mask = 118; break;
                case 5: mask = 52; break;
                default: mask = 243; break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        }
        while (index < length);
        return new String(chars).intern();
    }


    // Decodes and caches one entry of the string table.
    private static String decrypt(final int index, final int key)
    {
        final int slot = (index ^ 0xffffb1b8) & 0xffff;
        if (DECODED_STRINGS[slot] == null)
        {
            final char[] chars = ENCODED_STRINGS[slot].toCharArray();
            int seed;
            switch (chars[0] & 0xff)
            {
                case 0: seed = 187; break;
                case 1: seed = 19; break;
                case 2: seed = 176; break;
                case 3: seed = 31; break;
                case 4: seed = 184; break;
                case 5: seed = 58; break;
                case 6: seed = 123; break;
                case 7: seed = 215; break;
                case 8: seed = 73; break;
                case 9: seed = 145; break;
                case 10: seed = 216; break;
                case 11: seed = 213; break;
                case 12: seed = 36; break;
                case 13: seed = 62; break;
                case 14: seed = 96; break;
                case 15: seed = 225; break;
                case 16: seed = 88; break;
                case 17: seed = 44; break;
                case 18: seed = 25; break;
                case 19: seed = 103; break;
                case 20: seed = 101; break;
                case 21: seed = 199; break;
                case 22: seed = 148; break;
                case 23: seed = 255; break;
                case 24: seed = 108; break;
                case 25: seed = 166; break;
                case 26: seed = 102; break;
                case 27: seed = 93; break;
                case 28: seed = 217; break;
                case 29: seed = 141; break;
                case 30: seed = 127; break;
                case 31: seed = 8; break;
                case 32: seed = 34; break;
                case 33: seed = 80; break;
                case 34: seed = 81; break;
                case 35: seed = 95; break;
                case 36: seed = 177; break;
                case 37: seed = 181; break;
                case 38: seed = 30; break;
                case 39: seed = 40; break;
                case 40: seed = 23; break;
                case 41: seed = 173; break;
                case 42: seed = 203; break;
                case 43: seed = 47; break;
                case 44: seed = 180; break;
                case 45: seed = 252; break;
                case 46: seed = 195; break;
                case 47: seed = 174; break;
                case 48: seed = 191; break;
                case 49: seed = 183; break;
                case 50: seed = 221; break;
                case 51: seed = 107; break;
                case 52: seed = 112; break;
                case 53: seed = 244; break;
                case 54: seed = 208; break;
                case 55: seed = 91; break;
                case 56: seed = 136; break;
                case 57: seed = 86; break;
                case 58: seed = 242; break;
                case 59: seed = 121; break;
                case 60: seed = 152; break;
                case 61: seed = 253; break;
                case 62: seed = 43; break;
                case 63: seed = 243; break;
                case 64: seed = 29; break;
                case 65: seed = 223; break;
                case 66: seed = 3; break;
                case 67: seed = 224; break;
                case 68: seed = 165; break;
                case 69: seed = 104; break;
                case 70: seed = 79; break;
                case 71: seed = 122; break;
                case 72: seed = 6; break;
                case 73: seed = 246; break;
                case 74: seed = 71; break;
                case 75: seed = 28; break;
                case 76: seed = 11; break;
                case 77: seed = 229; break;
                case 78: seed = 97; break;
                case 79: seed = 41; break;
                case 80: seed = 247; break;
                case 81: seed = 39; break;
                case 82: seed = 228; break;
                case 83: seed = 50; break;
                case 84: seed = 210; break;
                case 85: seed = 157; break;
                case 86: seed = 106; break;
                case 87: seed = 1; break;
                case 88: seed = 69; break;
                case 89: seed = 83; break;
                case 90: seed = 24; break;
                case 91: seed = 125; break;
                case 92: seed = 192; break;
                case 93: seed = 63; break;
                case 94: seed = 85; break;
                case 95: seed = 92; break;
                case 96: seed = 163; break;
                case 97: seed = 250; break;
                case 98: seed = 151; break;
                case 99: seed = 117; break;
                case 100: seed = 190; break;
                case 101: seed = 14; break;
                case 102: seed = 175; break;
                case 103: seed = 90; break;
                case 104: seed = 154; break;
                case 105: seed = 111; break;
                case 106: seed = 82; break;
                case 107: seed = 241; break;
                case 108: seed = 146; break;
                case 109: seed = 158; break;
                case 110: seed = 66; break;
                case 111: seed = 35; break;
                case 112: seed = 67; break;
                case 113: seed = 200; break;
                case 114: seed = 185; break;
                case 115: seed = 48; break;
                case 116: seed = 5; break;
                case 117: seed = 130; break;
                case 118: seed = 13; break;
                case 119: seed = 133; break;
                case 120: seed = 46; break;
                case 121: seed = 245; break;
                case 122: seed = 124; break;
                case 123: seed = 114; break;
                case 124: seed = 119; break;
                case 125: seed = 53; break;
                case 126: seed = 160; break;
                case 127: seed = 75; break;
                case 128: seed = 18; break;
                case 129: seed = 249; break;
                case 130: seed = 17; break;
                case 131: seed = 78; break;
                case 132: seed = 42; break;
                case 133: seed = 33; break;
                case 134: seed = 239; break;
                case 135: seed = 178; break;
                case 136: seed = 170; break;
                case 137: seed = 38; break;
                case 138: seed = 209; break;
                case 139: seed = 120; break;
                case 140: seed = 105; break;
                case 141: seed = 139; break;
                case 142: seed = 37; break;
                case 143: seed = 188; break;
                case 144: seed = 167; break;
                case 145: seed = 254; break;
                case 146: seed = 77; break;
                case 147: seed = 232; break;
                case 148: seed = 159; break;
                case 149: seed = 137; break;
                case 150: seed = 15; break;
                case 151: seed = 27; break;
                case 152: seed = 205; break;
                case 153: seed = 76; break;
                case 154: seed = 12; break;
                case 155: seed = 129; break;
                case 156: seed = 204; break;
                case 157: seed = 171; break;
                case 158: seed = 235; break;
                case 159: seed = 150; break;
                case 160: seed = 156; break;
                case 161: seed = 87; break;
                case 162: seed = 115; break;
                case 163: seed = 32; break;
                case 164: seed = 251; break;
                case 165: seed = 113; break;
                case 166: seed = 65; break;
                case 167: seed = 128; break;
                case 168: seed = 138; break;
                case 169: seed = 64; break;
                case 170: seed = 186; break;
                case 171: seed = 49; break;
                case 172: seed = 131; break;
                case 173: seed = 226; break;
                case 174: seed = 59; break;
                case 175: seed = 196; break;
                case 176: seed = 56; break;
                case 177: seed = 21; break;
                case 178: seed = 126; break;
                case 179: seed = 100; break;
                case 180: seed = 197; break;
                case 181: seed = 231; break;
                case 182: seed = 7; break;
                case 183: seed = 74; break;
                case 184: seed = 182; break;
                case 185: seed = 116; break;
                case 186: seed = 198; break;
                case 187: seed = 10; break;
                case 188: seed = 211; break;
                case 189: seed = 45; break;
                case 190: seed = 149; break;
                case 191: seed = 153; break;
                case 192: seed = 110; break;
                case 193: seed = 89; break;
                case 194: seed = 202; break;
                case 195: seed = 168; break;
                case 196: seed = 147; break;
                case 197: seed = 238; break;
                case 198: seed = 22; break;
                case 199: seed = 54; break;
                case 200: seed = 206; break;
                case 201: seed = 144; break;
                case 202: seed = 162; break;
                case 203: seed = 26; break;
                case 204: seed = 248; break;
                case 205: seed = 84; break;
                case 206: seed = 132; break;
                case 207: seed = 179; break;
                case 208: seed = 60; break;
                case 209: seed = 155; break;
                case 210: seed = 222; break;
                case 211: seed = 2; break;
                case 212: seed = 220; break;
                case 213: seed = 193; break;
                case 214: seed = 214; break;
                case 215: seed = 98; break;
                case 216: seed = 236; break;
                case 217: seed = 52; break;
                case 218: seed = 189; break;
                case 219: seed = 94; break;
                case 220: seed = 234; break;
                case 221: seed = 9; break;
                case 222: seed = 118; break;
                case 223: seed = 143; break;
                case 224: seed = 135; break;
                case 225: seed = 233; break;
                case 226: seed = 4; break;
                case 227: seed = 142; break;
                case 228: seed = 227; break;
                case 229: seed = 72; break;
                case 230: seed = 237; break;
                case 231: seed = 219; break;
                case 232: seed = 99; break;
                case 233: seed = 16; break;
                case 234: seed = 161; break;
                case 235: seed = 20; break;
                case 236: seed = 201; break;
                case 237: seed = 70; break;
                case 238: seed = 169; break;
                case 239: seed = 240; break;
                case 240: seed = 172; break;
                case 241: seed = 207; break;
                case 242: seed = 51; break;
                case 243: seed = 218; break;
                case 244: seed = 230; break;
                case 245: seed = 55; break;
                case 246: seed = 0; break;
                case 247: seed = 134; break;
                case 248: seed = 61; break;
                case 249: seed = 109; break;
                case 250: seed = 140; break;
                case 251: seed = 212; break;
                case 252: seed = 194; break;
                case 253: seed = 164; break;
                case 254: seed = 57; break;
                default: seed = 68; break;
            }
            int evenKey = (key & 0xff) - seed;
            if (evenKey < 0)
                evenKey += 256;
            int oddKey = ((key & 0xffff) >>> 8) - seed;
            if (oddKey < 0)
                oddKey += 256;
            for (int i = 0; i < chars.length; i++)
            {
                if (i % 2 == 0)
                {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                }
                else
                {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            DECODED_STRINGS[slot] = new String(chars).intern();
        }
        return DECODED_STRINGS[slot];
    }

}
