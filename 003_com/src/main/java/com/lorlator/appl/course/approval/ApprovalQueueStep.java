/*
 * Maps one approval-queue step to a database row. It keeps the step's fields and inserts, updates,
 * deletes and queries rows through QueryRunner or plain JDBC, and it passes each write to an
 * optional DataAccess once the SQL has run. Every SQL text, column name and resource key comes
 * from a string table. The static initializer unpacks that table, and decrypt decodes and caches
 * its entries on demand. populate copies a result row into an instance, and the shared row mapper
 * serves the list and single-row finders. The approval queue is loaded separately and only once,
 * and toCondition needs it loaded whenever a queue name is set.
 */
package com.lorlator.appl.course.approval;

import com.google.common.collect.Iterables;
import com.lorlator.api.criteria.Condition;
import com.lorlator.api.criteria.Expression;
import com.lorlator.api.criteria.SingleCondition;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RequestContext;
import com.lorlator.dao.SqlColumns;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;
import com.lorlator.exception.ApiException2;
import com.lorlator.persistence.ActionType;
import com.lorlator.persistence.DataAccess;
import com.lorlator.persistence.ExportRecord;
import com.lorlator.db.params.IntParam;
import com.lorlator.db.params.ParamBuilder;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.db.params.StringParam;
import com.lorlator.db.params.TimestampParam;
import com.lorlator.util.HashCodeUtil;
import com.lorlator.util.Validate;
import com.lorlator.util.Values;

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
 * A single step of an approval queue, stored in the database.
 */
public final class ApprovalQueueStep implements ExportRecord
{
	/**
	 * Shared by findByTimestamp, findByQueueKeyAndSequence, findByOwner, findByQueueKeyAndStep and
	 * findByRequest to turn result rows into steps; it is assigned in the static initializer,
	 * after the string table is ready.
	 */
	private static final RowMapper<ApprovalQueueStep> rowMapper;
	/**
	 * update and updateAll shorten a longer comment to its first MAX_COMMENT_LENGTH - 1
	 * characters, so a 300-character comment is stored as 254 characters.
	 */
	public static final int MAX_COMMENT_LENGTH = 255;

	/**
	 * These constants are assigned in the static initializer from decrypt, not from literals, so
	 * they are not compile-time constants and other classes read their values at run time instead
	 * of inlining them.
	 */
	public static final String CONSTANT_ALPHA;
	public static final String CONSTANT_BETA;
	public static final String COLUMN_NAME;
	public static final String CONSTANT_GAMMA;
	public static final String COLUMN_QUEUE_NAME_OVERRIDE;
	public static final String COLUMN_COMMENT;
	public static final String COLUMN_END_DATE;
	public static final String COLUMN_START_DATE;
	public static final String CONSTANT_DELTA;
	public static final String CONSTANT_EPSILON;
	public static final String COLUMN_LAST_UPDATED_DATE;
	public static final String CONSTANT_ZETA;
	public static final String COLUMN_SEQUENCE;
	public static final String CONSTANT_ETA;
	public static final String CONSTANT_THETA;
	public static final String COLUMN_LAST_UPDATED_BY_NAME;
	public static final String CONSTANT_IOTA;
	private static final String CONSTANT_KAPPA;
	private static final String SQL_UPDATE;
	private static final String CONSTANT_LAMBDA;

	/**
	 * Lists the columns in the same order, and with the same decrypt arguments, that populate
	 * reads them; several public COLUMN_ constants come from the same arguments and so are the
	 * same cached strings.
	 */
	private static String[] SQL_SELECT_COLUMNS;
	/**
	 * Built by SqlColumns.join from a decoded value and the column list; SQL_SELECT_BY_PREFIX,
	 * SQL_SELECT_BY_REQUEST, SQL_SELECT_SINCE and SQL_SELECT_UPDATED_SINCE embed it.
	 */
	private static final String SQL_TABLE_NAME;
	private static final String SQL_COLUMN_PREFIX;
	/**
	 * The select statements below are put together once, at class load, by string concatenation;
	 * load binds only the code, and findByQueueAndName binds three parameters.
	 */
	private static final String SQL_SELECT_BY_ID;
	private static final String SQL_SELECT_BY_KEYS;
	/**
	 * Used as the base of SQL_SELECT_BY_OWNER and, with a further suffix at call time, of
	 * findByQueueKeyAndStep.
	 */
	private static final String SQL_SELECT_BY_PREFIX;
	private static final String SQL_SELECT_BY_OWNER;
	private static final String SQL_SELECT_BY_REQUEST;
	private static final String SQL_SELECT_SINCE;
	private static final String SQL_SELECT_UPDATED_SINCE;
	private static final String CONSTANT_MU;

	private String code;
	private String name;
	private String role;
	/**
	 * setQueueName and setQueueNameOverride keep these two fields linked: setting the name clears
	 * the override, and a non-blank override is refused while the name is non-blank.
	 */
	private String queueName;
	private String queueNameOverride;
	private String comment;
	private String lastUpdatedByUid;
	private String lastUpdatedByName;
	private Timestamp startDate;
	private Timestamp endDate;
	private Timestamp dueDate;
	private Timestamp completedDate;
	private Timestamp lastUpdatedDate;

	/** Set by {@link #loadApprovalQueue(ContextManager, Connection)} */
	private ApprovalQueue approvalQueue;

	private String updateMeaning;
	private int sequence;
	/**
	 * insert, update and updateAll read status.code, so a null status makes those calls throw
	 * NullPointerException.
	 */
	private StepStatus status;

	// only read back through getControlMarker()
	private static int controlValue;

	/**
	 * Holds the 75 entries unpacked by the static initializer; decrypt reads the entry at a
	 * derived index and stores its decoded form in decryptCache at the same index.
	 */
	private static final String[] decryptedStrings;
	private static final String[] decryptCache;

	static
	{
		// unpacks the encoded string table (two blocks, each chunk XOR-masked)
		final String[] encoded = new String[75];
		// Next free slot in encoded; both blocks write into the one 75-slot array, so together
		// they must yield no more than 75 chunks.
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		setControlValue(96);
		// Length of the first chunk in the first block; each later chunk length is read from the
		// character that precedes that chunk.
		char chunkLength = '\r';
		int position = -1;
		int xorBase = 218;
		boolean lastBlock = false;
		while (true)
		{
			position++;
			// Copies the current chunk so it can be unmasked in place before it becomes a string.
			final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int j = 0;
			do
			{
				final int addend;
				// The mask for each character is xorBase XORed with one of seven values chosen by
				// j % 7, so the pattern repeats every seven characters of a chunk.
				switch (j % 7)
				{
				case 0:
					addend = 61;
					break;
				case 1:
					addend = 168;
					break;
				case 2:
					addend = 4;
					break;
				case 3:
					addend = 209;
					break;
				case 4:
					addend = 7;
					break;
				case 5:
					addend = 26;
					break;
				default:
					addend = 88;
					break;
				}
				chars[j] ^= (xorBase ^ addend);
				j++;
			}
			while (j < chars.length);
			// Interned so that equal entries share one String instance.
			encoded[count++] = new String(chars).intern();
			// Moves to the character after the chunk, which holds the next chunk's length when the
			// block has more data.
			position += chunkLength;
			// When the index is still inside the block, that character gives the next chunk
			// length, and the loop continues past it.
			if (position < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			// After the second block runs out, unpacking stops; after the first, the state below
			// is reset for the second block.
			if (lastBlock)
			{
				break;
			}
			// continue with the second block
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0010';
			position = -1;
			xorBase = 199;
			lastBlock = true;
		}
		// Both arrays must be assigned before the first decrypt call just below, because decrypt
		// reads decryptedStrings and writes decryptCache.
		decryptedStrings = encoded;
		decryptCache = new String[75];

		// Each constant is decoded once here; later calls with the same arguments return the
		// cached string.
		CONSTANT_ZETA = decrypt(-20420, 30376);
		CONSTANT_ETA = decrypt(-20455, -9743);
		COLUMN_LAST_UPDATED_BY_NAME = decrypt(-20469, 17727);
		CONSTANT_EPSILON = decrypt(-20465, 15734);
		COLUMN_QUEUE_NAME_OVERRIDE = decrypt(-20444, 18383);
		CONSTANT_KAPPA = decrypt(-20423, -27419);
		COLUMN_END_DATE = decrypt(-20445, -8443);
		CONSTANT_DELTA = decrypt(-20435, 9795);
		COLUMN_LAST_UPDATED_DATE = decrypt(-20448, 25652);
		CONSTANT_LAMBDA = decrypt(-20467, -11425);
		CONSTANT_IOTA = decrypt(-20460, 2603);
		SQL_UPDATE = decrypt(-20388, -357);
		CONSTANT_BETA = decrypt(-20451, -10238);
		COLUMN_NAME = decrypt(-20429, -962);
		COLUMN_COMMENT = decrypt(-20399, 26104);
		CONSTANT_THETA = decrypt(-20464, 11687);
		CONSTANT_GAMMA = decrypt(-20419, 9482);
		CONSTANT_MU = decrypt(-20427, -6945);
		CONSTANT_ALPHA = decrypt(-20454, -3239);
		COLUMN_START_DATE = decrypt(-20392, 21322);
		COLUMN_SEQUENCE = decrypt(-20471, -11038);

		rowMapper = new CourseRowMapper();

		// The order of these entries must match the reads in populate, which use the same decrypt
		// arguments one for one.
		SQL_SELECT_COLUMNS = new String[] { //
				decrypt(-20452, -5864), //
				decrypt(-20438, -5767), //
				decrypt(-20429, -962), //
				decrypt(-20471, -11038), //
				decrypt(-20477, -11685), //
				decrypt(-20390, 20137), //
				decrypt(-20417, -25475), //
				decrypt(-20444, 18383), //
				decrypt(-20399, 26104), //
				decrypt(-20445, -8443), //
				decrypt(-20392, 21322), //
				decrypt(-20434, 32483), //
				decrypt(-20400, -17891), //
				decrypt(-20448, 25652), //
				decrypt(-20468, -22299), //
				decrypt(-20469, 17727) };
		SQL_TABLE_NAME = SqlColumns.join(decrypt(-20449, -8074), SQL_SELECT_COLUMNS);
		SQL_COLUMN_PREFIX = SqlColumns.join("", SQL_SELECT_COLUMNS);

		SQL_SELECT_BY_ID = decrypt(-20385, 10517) + SQL_COLUMN_PREFIX + decrypt(-20418, -10075);
		SQL_SELECT_BY_KEYS = decrypt(-20385, 10517) + SQL_COLUMN_PREFIX + decrypt(-20439, -16956);
		SQL_SELECT_BY_PREFIX = decrypt(-20389, 12522) + SQL_TABLE_NAME + decrypt(-20422, -871);
		SQL_SELECT_BY_OWNER = SQL_SELECT_BY_PREFIX + decrypt(-20472, 13604);
		SQL_SELECT_BY_REQUEST = decrypt(-20385, 10517) + SQL_TABLE_NAME + decrypt(-20424, -9419);
		SQL_SELECT_SINCE = decrypt(-20385, 10517) + SQL_TABLE_NAME + decrypt(-20428, -18724);
		SQL_SELECT_UPDATED_SINCE = decrypt(-20385, 10517) + SQL_TABLE_NAME + decrypt(-20476, 20217);
	}

	/**
	 * Also the key that load binds, that update binds last, and that getName returns.
	 */
	public final void setCode(final String code)
	{
		this.code = code;
	}

	public final String getCode()
	{
		return code;
	}

	public final void setStepName(final String taskName)
	{
		this.name = taskName;
	}

	public final String getStepName()
	{
		return name;
	}

	public final void setRole(final String role)
	{
		this.role = role;
	}

	public final String getRole()
	{
		return role;
	}

	/** Also clears the queue name override. */
	public final void setQueueName(final String queueName)
	{
		// Clearing first means a caller that sets both must call setQueueName before
		// setQueueNameOverride, as populate does, or the override is lost.
		queueNameOverride = null;
		this.queueName = queueName;
	}

	public final String getQueueName()
	{
		return queueName;
	}

	/** Rejects a non-blank override while a queue name is set. */
	public final void setQueueNameOverride(final String queueNameOverride)
	{
		// The three branches accept the override when queueName is blank, accept a blank override,
		// and otherwise throw; for example, name "A" with override "B" fails and leaves the old
		// override in place.
		if (Validate.isBlank(queueName))
		{
			// no queue name: any override is accepted
		}
		else if (Validate.isBlank(queueNameOverride))
		{
			// a blank override is accepted
		}
		else
		{
			// Both values are included in the message; the field assignment below is skipped
			// because the exception leaves the method.
			throw new IllegalArgumentException(decrypt(-20441, 31828) + queueNameOverride + decrypt(-20440, 22953) + queueName);
		}

		this.queueNameOverride = queueNameOverride;
	}

	public final String getQueueNameOverride()
	{
		return queueNameOverride;
	}

	/**
	 * Truncated on update.
	 * 
	 * @see #MAX_COMMENT_LENGTH
	 */
	public final void setComment(final String comment)
	{
		// Stored as given; only update and updateAll shorten it, and they change this field on the
		// object itself.
		this.comment = comment;
	}

	public final String getComment()
	{
		return comment;
	}

	public final void setLastUpdatedByUid(final String lastUpdatedByUid)
	{
		this.lastUpdatedByUid = lastUpdatedByUid;
	}

	public final String getLastUpdatedByUid()
	{
		return lastUpdatedByUid;
	}

	public final void setLastUpdatedByName(final String lastUpdatedByName)
	{
		this.lastUpdatedByName = lastUpdatedByName;
	}

	public final String getLastUpdatedByName()
	{
		return lastUpdatedByName;
	}

	public final void setEndDate(final Timestamp endDate)
	{
		this.endDate = endDate;
	}

	public final Timestamp getEndDate()
	{
		return endDate;
	}

	public final void setStartDate(final Timestamp startDate)
	{
		// Stores the caller's Timestamp itself, while getStartDate hands back a new copy each
		// time.
		this.startDate = startDate;
	}

	/** Returns a copy. */
	public final Timestamp getStartDate()
	{
		// A fresh Timestamp stops callers from changing the stored start date through the returned
		// object; the other date getters, except getCompletedDate, return the stored reference.
		return startDate == null ? null : new Timestamp(startDate.getTime());
	}

	public final void setDueDate(final Timestamp dueDate)
	{
		this.dueDate = dueDate;
	}

	public final Timestamp getDueDate()
	{
		return dueDate;
	}

	public final void setCompletedDate(final Timestamp completedDate)
	{
		this.completedDate = completedDate;
	}

	/** Returns a copy. */
	public final Timestamp getCompletedDate()
	{
		// Same copying rule as getStartDate; null stays null.
		return completedDate == null ? null : new Timestamp(completedDate.getTime());
	}

	public final void setLastUpdatedDate(Timestamp lastUpdatedDate)
	{
		this.lastUpdatedDate = lastUpdatedDate;
	}

	public final Timestamp getLastUpdatedDate()
	{
		return lastUpdatedDate;
	}

	/**
	 * Loads the {@link #getApprovalQueue() approval queue} once.
	 */
	public final void loadApprovalQueue(final ContextManager c, final Connection conn)
	{
		// The queue is assigned before load runs, so if load throws, later calls see a non-null
		// queue and do not try again; later connections are ignored once it is set.
		if (approvalQueue == null)
		{
			approvalQueue = new ApprovalQueue(this);
			approvalQueue.load(c, conn);
		}
	}

	/**
	 * @return Null until {@link #loadApprovalQueue(ContextManager, Connection)} has been called.
	 */
	public final ApprovalQueue getApprovalQueue()
	{
		return approvalQueue;
	}

	/** Inserts this object into the database. Sets the code value if it was blank. */
	public final void insert(final RequestContext context, final Connection conn, final DataAccess queueDA, final ESignature2 eSignature)
	{
		// A blank code gets a fresh key from the context's generator before the insert, so the
		// caller can read the new code after insert returns.
		if (Validate.isBlank(code))
		{
			this.code = context.getKeyGenerator().nextKey();
		}

		// @formatter:off
		QueryRunner.executeUpdate(decrypt(-20446, -25001), conn, decrypt(-20431, -21106), 
			new StringParam(code),
        new StringParam(updateMeaning), 
        new StringParam(name), 
        new IntParam(sequence), 
        new StringParam(status.code), 
        new StringParam(role), 
        new StringParam(queueName),
        new StringParam(queueNameOverride), 
        new StringParam(comment), 
        new TimestampParam(endDate), 
        new TimestampParam(startDate), 
        new TimestampParam(dueDate),
        new TimestampParam(completedDate),
        new TimestampParam(lastUpdatedDate), 

        new StringParam(lastUpdatedByUid), 
        new StringParam(lastUpdatedByName), 
        new StringParam(eSignature.getLastUpdatedByUid()), 
        new TimestampParam(eSignature.getLastUpdatedDate()),
        new StringParam(eSignature.getUpdateMeaning()), 
        new StringParam(eSignature.getUpdaterLegalName()));
		
		// @formatter:on

		if (queueDA != null)
		{
			queueDA.insert(conn, this);
		}
	}

	/**
	 * Batch insert of the given steps.
	 */
	public static final void insertAll(final RequestContext context, final Connection conn, final DataAccess queueDA, final ESignature2 eSignature,
			final List<ApprovalQueueStep> stepList)
	{
		// Iterables.transform gives a lazy view, so CourseToFieldsFunction runs for each step only
		// as the batch walks the list.
		QueryRunner.executeBatch(decrypt(-20466, 3320), conn, decrypt(-20431, -21106), Iterables.transform(stepList, new CourseToFieldsFunction(context, eSignature)));

		// Each step is passed to DataAccess one at a time after the whole batch has run.
		if (queueDA != null)
		{
			for (final ApprovalQueueStep course : stepList)
			{
				queueDA.insert(conn, course);
			}
		}
	}

	/** Queries for an {@link ApprovalQueueStep approval queue step} that matches the given code. */
	public static final ApprovalQueueStep findByCode(final Connection conn, final String code) throws SQLException,
			ApiException2
	{
		// The lookup goes through load, so a code with no row throws ApiException2 rather than
		// returning null.
		final ApprovalQueueStep qs = new ApprovalQueueStep();
		qs.setCode(code);
		qs.load(conn);
		return qs;
	}

	/** Queries for an {@link ApprovalQueueStep approval queue step} that matches the {@link #code code}. */
	public final void load(final Connection conn) throws SQLException, ApiException2
	{
		// The statement and result set are closed in nested finally blocks, the result set first,
		// even when populate or the missing-row throw fails.
		final PreparedStatement select = conn.prepareStatement(SQL_SELECT_BY_ID);
		try
		{
			select.setString(1, code);
			final ResultSet rs = select.executeQuery();
			try
			{
				// Only the first matching row is read; any further rows are ignored.
				if (rs.next())
				{
					ApprovalQueueStep.populate(this, rs);
				}
				else
				{
					throw new ApiException2();
				}
			}
			finally
			{
				rs.close();
			}
		}
		finally
		{
			select.close();
		}
	}

	/** Queries for an {@link ApprovalQueueStep approval queue step} that matches the given keys. */
	public static final ApprovalQueueStep findByQueueAndName(final Connection conn, final String queueName, final String stepName) throws SQLException,
			ApiException2
	{
		final PreparedStatement select = conn.prepareStatement(SQL_SELECT_BY_KEYS);
		try
		{
			// stepName is bound twice, to the second and third placeholders of SQL_SELECT_BY_KEYS.
			select.setString(1, queueName);
			select.setString(2, stepName);
			select.setString(3, stepName);
			final ResultSet rs = select.executeQuery();
			try
			{
				if (rs.next())
				{
					final ApprovalQueueStep qs = new ApprovalQueueStep();
					ApprovalQueueStep.populate(qs, rs);
					return qs;
				}
				else
				{
					throw new ApiException2();
				}
			}
			finally
			{
				rs.close();
			}
		}
		finally
		{
			select.close();
		}
	}

	/** Updates this object. */
	public final void update(final Connection conn, final DataAccess queueDA, final ESignature2 eSignature)
	{
		// A null comment is left alone; a long one is cut before binding, and the cut stays on
		// this object even if the update later fails.
		if (comment != null)
		{
			if (comment.length() > MAX_COMMENT_LENGTH)
			{
				comment = comment.substring(0, MAX_COMMENT_LENGTH - 1);
			}
		}

		// The parameters follow the placeholder order of the decoded update statement, with code
		// bound last after the eSignature values.
		final int updated = QueryRunner.executeUpdate(decrypt(-20436, 82), conn, decrypt(-20388, -357), new StringParam(role), new StringParam(name),
				new StringParam(queueName), new StringParam(queueNameOverride), new StringParam(comment),
				new TimestampParam(endDate), new TimestampParam(startDate), new TimestampParam(dueDate),
				new TimestampParam(completedDate), new TimestampParam(lastUpdatedDate),
				new StringParam(updateMeaning), new IntParam(sequence), new StringParam(status.code),
				new StringParam(lastUpdatedByUid), new StringParam(lastUpdatedByName),
				new StringParam(eSignature.getLastUpdatedByUid()), new TimestampParam(eSignature.getLastUpdatedDate()),
				new StringParam(eSignature.getUpdateMeaning()), new StringParam(eSignature.getUpdaterLegalName()),
				new StringParam(code));

		// A count of zero means no row had this code; DataAccess is then not told, and
		// ApiException2 is thrown.
		if (updated != 0)
		{
			if (queueDA != null)
			{
				queueDA.update(conn, this);
			}
		}
		else
		{
			throw new ApiException2();
		}
	}

	/** Batch update for a {@link Set}. */
	public static void updateAll(final Connection conn, final DataAccess queueDA, final ESignature2 eSignature,
			Set<ApprovalQueueStep> stepSet)
	{
		if (stepSet != null)
		{
			// Comments are cut on every step before the batch is built, using the same rule as
			// update.
			for (final ApprovalQueueStep step : stepSet)
			{
				if (step.comment != null)
				{
					if (step.comment.length() > MAX_COMMENT_LENGTH)
					{
						step.comment = step.comment.substring(0, MAX_COMMENT_LENGTH - 1);
					}
				}
			}
		}

		// @formatter:off
		int updateCount = QueryRunner.executeBatch(decrypt(-20432, 31642), conn, decrypt(-20388, -357), 
		    Iterables.transform(stepSet, new CourseToExportFunction(eSignature)));
				
		// Success needs the count returned by executeBatch to equal the set size; for example, 3
		// steps with a count of 2 throws, and DataAccess is told about none of them.
		if (stepSet != null && updateCount == stepSet.size())
		{
			if (queueDA != null)
			{
				for (final ApprovalQueueStep course : stepSet)
				{
					queueDA.update(conn, course);
				}
			}
		}
		else
		{
			// not every step was updated
			throw new ApiException2();
		}
	}

	/**
	 * deletes this object.
	 */
	public final void delete(final Connection conn, final DataAccess queueDA)
	{
		// The row is removed by code alone; DataAccess is notified afterwards, and only when it is
		// non-null.
		QueryRunner.executeUpdate(decrypt(-20426, -6434), conn, decrypt(-20473, 22582), new StringParam(code));
		if (queueDA != null)
		{
			queueDA.delete(conn, this);
		}
	}

	/** {@link ResultSet} parser. */
	public static final void populate(final ApprovalQueueStep qs, final ResultSet rs) throws SQLException
	{
		// Each read uses the same decrypt arguments as the matching entry of SQL_SELECT_COLUMNS,
		// so the selects must return those columns.
		qs.setCode(ResultSetReader.getString(rs, decrypt(-20452, -5864)));
		qs.setUpdateMeaning(ResultSetReader.getString(rs, decrypt(-20438, -5767)));
		qs.setStepName(ResultSetReader.getString(rs, decrypt(-20429, -962)));

		qs.setSequence(ResultSetReader.getInt(rs, decrypt(-20471, -11038), -1));
		qs.setStatus(StepStatus.fromCode(ResultSetReader.getString(rs, decrypt(-20477, -11685))));
		qs.setRole(ResultSetReader.getString(rs, decrypt(-20390, 20137)));
		// setQueueName runs before setQueueNameOverride because it clears the override; if a row
		// has both values non-blank, setQueueNameOverride throws IllegalArgumentException.
		qs.setQueueName(ResultSetReader.getString(rs, decrypt(-20417, -25475)));
		qs.setQueueNameOverride(ResultSetReader.getString(rs, decrypt(-20444, 18383)));
		qs.setComment(ResultSetReader.getString(rs, decrypt(-20399, 26104)));
		qs.setEndDate(ResultSetReader.getTimestamp(rs, decrypt(-20445, -8443), null));
		qs.setStartDate(ResultSetReader.getTimestamp(rs, decrypt(-20392, 21322), null));
		qs.setDueDate(ResultSetReader.getTimestamp(rs, decrypt(-20434, 32483), null));
		qs.setCompletedDate(ResultSetReader.getTimestamp(rs, decrypt(-20400, -17891), null));
		qs.setLastUpdatedDate(ResultSetReader.getTimestamp(rs, decrypt(-20448, 25652), null));

		qs.setLastUpdatedByUid(ResultSetReader.getString(rs, decrypt(-20468, -22299)));
		qs.setLastUpdatedByName(ResultSetReader.getString(rs, decrypt(-20469, 17727)));
	}

	public static final Collection<ApprovalQueueStep> findSince(final Connection conn, final Timestamp afterTime)
	{
		// Shares findByTimestamp with findUpdatedSince; only the SQL differs, and afterTime is its
		// single bound parameter.
		return findByTimestamp(conn, afterTime, SQL_SELECT_SINCE);
	}

	public static final Collection<ApprovalQueueStep> findUpdatedSince(final Connection conn, final Timestamp lastUpdatedAfterDate)
	{
		return findByTimestamp(conn, lastUpdatedAfterDate, SQL_SELECT_UPDATED_SINCE);
	}

	private static final Collection<ApprovalQueueStep> findByTimestamp(final Connection conn, final Timestamp afterTime, final String sql)
	{
		// @formatter:off
		return QueryRunner.queryForList(decrypt(-20479, 29740), conn, sql, rowMapper, new TimestampParam(afterTime));
		// @formatter:on

	}

	/**
	 * Searches for approval queue steps by queue key and {@link #getSequence() sequence}.
	 * 
	 * @return A collection of matches
	 */
	public static final Collection<ApprovalQueueStep> findByQueueKeyAndSequence(final Connection conn, final String queueKey,
			final int stepNumber)
	{
		// @formatter:off
		return QueryRunner.queryForList(decrypt(-20433, -15507), conn, decrypt(-20443, 2436), rowMapper, 
		    new StringParam(queueKey), new IntParam(stepNumber));
		// @formatter:on
	}

	/**
	 * Queries for steps with the given user id.
	 */
	public static final List<ApprovalQueueStep> findByOwner(final Connection conn, final String userId)
	{
		// @formatter:off
		return QueryRunner.queryForList(decrypt(-20437, 9772), conn, SQL_SELECT_BY_OWNER, rowMapper, 
		    new StringParam(userId));
		// @formatter:on
	}

	/**
	 * Searches for a single step matching the given pair of keys.
	 * 
	 * @return The matching step.
	 */
	public static final ApprovalQueueStep findByQueueKeyAndStep(final Connection conn, final String queueKey, final String stepNumber)
	{
		// @formatter:off
		return QueryRunner.querySingle(decrypt(-20421, 1509), conn, 
		    SQL_SELECT_BY_PREFIX + decrypt(-20447, -12991),
		    rowMapper, ParamBuilder.ofPair(queueKey, stepNumber));
		// @formatter:on
	}

	/**
	 * Queries for steps associated with the given request code.
	 */
	public static final List<ApprovalQueueStep> findByRequest(final Connection conn, final String stepCode)
	{
		// @formatter:off
		return QueryRunner.queryForList(decrypt(-20430, -16321), conn, SQL_SELECT_BY_REQUEST, rowMapper, 
		    new StringParam(stepCode));
		// @formatter:on
	}

	/**
	 * Deletes all approval queue steps associated with the given request code.
	 */
	public static final void deleteByRequest(final Connection conn, final String stepCode, final DataAccess queueDA)
	{
		// Steps are loaded first and then deleted one by one through delete, so DataAccess is
		// notified for each step instead of through one bulk statement.
		for (final ApprovalQueueStep course : findByRequest(conn, stepCode))
		{
			course.delete(conn, queueDA);
		}
	}

	public final void setUpdateMeaning(final String updateMeaning)
	{
		this.updateMeaning = updateMeaning;
	}

	public final String getUpdateMeaning()
	{
		return updateMeaning;
	}

	public final void setSequence(final int sequence)
	{
		this.sequence = sequence;
	}

	public final int getSequence()
	{
		return sequence;
	}

	/**
	 * Returns the queue name, or the override if the queue name is blank.
	 */
	public final String getEffectiveQueueName()
	{
		// A non-blank queue name always wins; for example, name "" with override "X" returns "X",
		// and both blank throws IllegalArgumentException.
		if (!Validate.isBlank(queueName))
		{
			return queueName;
		}
		else if (!Validate.isBlank(queueNameOverride))
		{
			return queueNameOverride;
		}
		throw new IllegalArgumentException(decrypt(-20425, -2857));
	}

	/** Picks the string from the resource bundle based on the {@link #getStatus() status} of the step. */
	public final String getStatusText(final ResourceBundle bundle)
	{
		// Switching on a null status throws NullPointerException before any case is tried.
		switch (getStatus())
		{
		case PENDING:
			return bundle.getString(decrypt(-20398, 13898));
		case ACTIVE:
			return bundle.getString(decrypt(-20453, 21220));
		case SUSPENDED:
			return bundle.getString(decrypt(-20387, 4101));
		case CANCELED:
			return bundle.getString(decrypt(-20475, -8801));
		case FINISHED:
			return bundle.getString(decrypt(-20461, 3918));
		case SKIPPED:
			return bundle.getString(decrypt(-20391, -17840));
		case ADDED:
			return bundle.getString(decrypt(-20480, 22601));
		default:
			// A status with no case of its own falls back to its string form instead of a bundle
			// lookup.
			return "" + getStatus() + "";
		}
	}

	@Override
	public final boolean equals(final Object other)
	{
		if (other instanceof ApprovalQueueStep)
		{
			final ApprovalQueueStep to = (ApprovalQueueStep) other;

			// code, updateMeaning, name and role are compared with equals on this object's fields,
			// so a null in any of those on this side throws NullPointerException; the other string
			// fields use null-tolerant ObjectUtils.equals.
			return code.equals(to.code) //
					&& updateMeaning.equals(to.updateMeaning) //

					&& name.equals(to.name) //
					&& sequence == to.sequence //
					&& status == to.status //

					&& role.equals(to.role) //
					&& ObjectUtils.equals(queueName, to.queueName) //
					&& ObjectUtils.equals(queueNameOverride, to.queueNameOverride) //
					&& ObjectUtils.equals(comment, to.comment) //

					&& Values.isWithinSecond(endDate, to.endDate) //
					&& Values.isWithinSecond(startDate, to.startDate) //
					&& Values.isWithinSecond(dueDate, to.dueDate) //
					&& Values.isWithinSecond(completedDate, to.completedDate) //
					&& Values.isWithinSecond(lastUpdatedDate, to.lastUpdatedDate) //

					&& ObjectUtils.equals(lastUpdatedByUid, to.lastUpdatedByUid) //
					&& ObjectUtils.equals(lastUpdatedByName, to.lastUpdatedByName);
		}

		return false;
	}

	@Override
	public final int hashCode()
	{
		// Combines the same sixteen fields that equals compares, starting from 17 and folding each
		// field in with HashCodeUtil.hashObject.
		int result = 17;
		result = HashCodeUtil.hashObject(result, code);
		result = HashCodeUtil.hashObject(result, updateMeaning);
		result = HashCodeUtil.hashObject(result, name);
		result = HashCodeUtil.hashObject(result, sequence);
		result = HashCodeUtil.hashObject(result, status);
		result = HashCodeUtil.hashObject(result, role);
		result = HashCodeUtil.hashObject(result, queueName);
		result = HashCodeUtil.hashObject(result, queueNameOverride);
		result = HashCodeUtil.hashObject(result, comment);
		result = HashCodeUtil.hashObject(result, endDate);
		result = HashCodeUtil.hashObject(result, startDate);
		result = HashCodeUtil.hashObject(result, dueDate);
		result = HashCodeUtil.hashObject(result, completedDate);
		result = HashCodeUtil.hashObject(result, lastUpdatedDate);
		result = HashCodeUtil.hashObject(result, lastUpdatedByUid);
		result = HashCodeUtil.hashObject(result, lastUpdatedByName);
		return result;
	}

	@Override
	public String getName()
	{
		// The export name is the step's code, not its step name.
		return code;
	}

	@Override
	public ActionType getType()
	{
		return ActionType.APPROVAL_QUEUE_STEP;
	}

	public final StepStatus getStatus()
	{
		return status;
	}

	public final void setStatus(final StepStatus status)
	{
		this.status = status;
	}

	/**
	 * Builds a condition on this step's queue: the override when no queue name is set, otherwise the loaded queue's
	 * expression.
	 */
	public final SingleCondition toCondition()
	{
		// @formatter:off
		return new SingleCondition(decrypt(-20386, 12256), new Condition[] { new SingleCondition(decrypt(-20458, 25254),
			queueName == null ? Expression.ofTerms(new Condition[] { new SingleCondition(decrypt(-20478, -21610), getQueueNameOverride()) }) :
			getApprovalQueue().getParent().getKey().toExpression()) });
		// @formatter:on
	}

	public static void setControlValue(int value)
	{
		ApprovalQueueStep.controlValue = value;
	}

	public static int getControlValue()
	{
		return controlValue;
	}

	public static int getControlMarker()
	{
		// Returns 114 only when the control value is 0; after the static initializer sets 96, the
		// result is 0.
		return getControlValue() == 0 ? 114 : 0;
	}

	/*
	 * decoder
	 */

	private static final String decrypt(final int i, final int seed)
	{
		// The index comes from i by an XOR and a 16-bit mask, and must fall within the 75 entries
		// of decryptedStrings.
		final int index = (i ^ 0xffffb018) & 0xffff;
		// The cache is keyed by index alone, so the seed only matters on the first call for a
		// given index; later calls return the cached string whatever seed they pass.
		if (decryptCache[index] == null)
		{
			final char[] cs = decryptedStrings[index].toCharArray();
			// The low byte of the first stored character selects, through the table below, a value
			// that is subtracted from both seed bytes to form the two starting keys.
			int cipherChar = cs[0] & 0xff;
			final int plainChar;
			switch (cipherChar)
			{
			case 0:
				plainChar = 239;
				break;
			case 1:
				plainChar = 247;
				break;
			case 2:
				plainChar = 61;
				break;
			case 3:
				plainChar = 37;
				break;
			case 4:
				plainChar = 213;
				break;
			case 5:
				plainChar = 107;
				break;
			case 6:
				plainChar = 169;
				break;
			case 7:
				plainChar = 34;
				break;
			case 8:
				plainChar = 181;
				break;
			case 9:
				plainChar = 146;
				break;
			case 10:
				plainChar = 214;
				break;
			case 11:
				plainChar = 235;
				break;
			case 12:
				plainChar = 152;
				break;
			case 13:
				plainChar = 20;
				break;
			case 14:
				plainChar = 100;
				break;
			case 15:
				plainChar = 32;
				break;
			case 16:
				plainChar = 205;
				break;
			case 17:
				plainChar = 142;
				break;
			case 18:
				plainChar = 0;
				break;
			case 19:
				plainChar = 114;
				break;
			case 20:
				plainChar = 27;
				break;
			case 21:
				plainChar = 203;
				break;
			case 22:
				plainChar = 41;
				break;
			case 23:
				plainChar = 252;
				break;
			case 24:
				plainChar = 195;
				break;
			case 25:
				plainChar = 90;
				break;
			case 26:
				plainChar = 81;
				break;
			case 27:
				plainChar = 22;
				break;
			case 28:
				plainChar = 248;
				break;
			case 29:
				plainChar = 42;
				break;
			case 30:
				plainChar = 165;
				break;
			case 31:
				plainChar = 210;
				break;
			case 32:
				plainChar = 209;
				break;
			case 33:
				plainChar = 10;
				break;
			case 34:
				plainChar = 48;
				break;
			case 35:
				plainChar = 237;
				break;
			case 36:
				plainChar = 103;
				break;
			case 37:
				plainChar = 62;
				break;
			case 38:
				plainChar = 83;
				break;
			case 39:
				plainChar = 45;
				break;
			case 40:
				plainChar = 175;
				break;
			case 41:
				plainChar = 53;
				break;
			case 42:
				plainChar = 2;
				break;
			case 43:
				plainChar = 163;
				break;
			case 44:
				plainChar = 170;
				break;
			case 45:
				plainChar = 8;
				break;
			case 46:
				plainChar = 3;
				break;
			case 47:
				plainChar = 76;
				break;
			case 48:
				plainChar = 5;
				break;
			case 49:
				plainChar = 167;
				break;
			case 50:
				plainChar = 35;
				break;
			case 51:
				plainChar = 134;
				break;
			case 52:
				plainChar = 136;
				break;
			case 53:
				plainChar = 108;
				break;
			case 54:
				plainChar = 180;
				break;
			case 55:
				plainChar = 122;
				break;
			case 56:
				plainChar = 38;
				break;
			case 57:
				plainChar = 234;
				break;
			case 58:
				plainChar = 249;
				break;
			case 59:
				plainChar = 80;
				break;
			case 60:
				plainChar = 251;
				break;
			case 61:
				plainChar = 148;
				break;
			case 62:
				plainChar = 173;
				break;
			case 63:
				plainChar = 159;
				break;
			case 64:
				plainChar = 186;
				break;
			case 65:
				plainChar = 112;
				break;
			case 66:
				plainChar = 223;
				break;
			case 67:
				plainChar = 72;
				break;
			case 68:
				plainChar = 85;
				break;
			case 69:
				plainChar = 218;
				break;
			case 70:
				plainChar = 160;
				break;
			case 71:
				plainChar = 23;
				break;
			case 72:
				plainChar = 84;
				break;
			case 73:
				plainChar = 154;
				break;
			case 74:
				plainChar = 229;
				break;
			case 75:
				plainChar = 121;
				break;
			case 76:
				plainChar = 26;
				break;
			case 77:
				plainChar = 49;
				break;
			case 78:
				plainChar = 71;
				break;
			case 79:
				plainChar = 44;
				break;
			case 80:
				plainChar = 246;
				break;
			case 81:
				plainChar = 117;
				break;
			case 82:
				plainChar = 99;
				break;
			case 83:
				plainChar = 211;
				break;
			case 84:
				plainChar = 189;
				break;
			case 85:
				plainChar = 88;
				break;
			case 86:
				plainChar = 79;
				break;
			case 87:
				plainChar = 29;
				break;
			case 88:
				plainChar = 16;
				break;
			case 89:
				plainChar = 236;
				break;
			case 90:
				plainChar = 82;
				break;
			case 91:
				plainChar = 59;
				break;
			case 92:
				plainChar = 67;
				break;
			case 93:
				plainChar = 228;
				break;
			case 94:
				plainChar = 198;
				break;
			case 95:
				plainChar = 91;
				break;
			case 96:
				plainChar = 143;
				break;
			case 97:
				plainChar = 98;
				break;
			case 98:
				plainChar = 7;
				break;
			case 99:
				plainChar = 128;
				break;
			case 100:
				plainChar = 52;
				break;
			case 101:
				plainChar = 129;
				break;
			case 102:
				plainChar = 118;
				break;
			case 103:
				plainChar = 1;
				break;
			case 104:
				plainChar = 15;
				break;
			case 105:
				plainChar = 215;
				break;
			case 106:
				plainChar = 200;
				break;
			case 107:
				plainChar = 220;
				break;
			case 108:
				plainChar = 47;
				break;
			case 109:
				plainChar = 77;
				break;
			case 110:
				plainChar = 194;
				break;
			case 111:
				plainChar = 149;
				break;
			case 112:
				plainChar = 86;
				break;
			case 113:
				plainChar = 219;
				break;
			case 114:
				plainChar = 133;
				break;
			case 115:
				plainChar = 106;
				break;
			case 116:
				plainChar = 162;
				break;
			case 117:
				plainChar = 144;
				break;
			case 118:
				plainChar = 102;
				break;
			case 119:
				plainChar = 222;
				break;
			case 120:
				plainChar = 9;
				break;
			case 121:
				plainChar = 140;
				break;
			case 122:
				plainChar = 123;
				break;
			case 123:
				plainChar = 242;
				break;
			case 124:
				plainChar = 201;
				break;
			case 125:
				plainChar = 113;
				break;
			case 126:
				plainChar = 196;
				break;
			case 127:
				plainChar = 241;
				break;
			case 128:
				plainChar = 13;
				break;
			case 129:
				plainChar = 94;
				break;
			case 130:
				plainChar = 135;
				break;
			case 131:
				plainChar = 179;
				break;
			case 132:
				plainChar = 192;
				break;
			case 133:
				plainChar = 182;
				break;
			case 134:
				plainChar = 51;
				break;
			case 135:
				plainChar = 157;
				break;
			case 136:
				plainChar = 109;
				break;
			case 137:
				plainChar = 225;
				break;
			case 138:
				plainChar = 57;
				break;
			case 139:
				plainChar = 244;
				break;
			case 140:
				plainChar = 166;
				break;
			case 141:
				plainChar = 119;
				break;
			case 142:
				plainChar = 30;
				break;
			case 143:
				plainChar = 110;
				break;
			case 144:
				plainChar = 104;
				break;
			case 145:
				plainChar = 60;
				break;
			case 146:
				plainChar = 190;
				break;
			case 147:
				plainChar = 202;
				break;
			case 148:
				plainChar = 164;
				break;
			case 149:
				plainChar = 217;
				break;
			case 150:
				plainChar = 33;
				break;
			case 151:
				plainChar = 25;
				break;
			case 152:
				plainChar = 36;
				break;
			case 153:
				plainChar = 191;
				break;
			case 154:
				plainChar = 243;
				break;
			case 155:
				plainChar = 141;
				break;
			case 156:
				plainChar = 184;
				break;
			case 157:
				plainChar = 17;
				break;
			case 158:
				plainChar = 232;
				break;
			case 159:
				plainChar = 231;
				break;
			case 160:
				plainChar = 69;
				break;
			case 161:
				plainChar = 130;
				break;
			case 162:
				plainChar = 12;
				break;
			case 163:
				plainChar = 120;
				break;
			case 164:
				plainChar = 216;
				break;
			case 165:
				plainChar = 132;
				break;
			case 166:
				plainChar = 240;
				break;
			case 167:
				plainChar = 92;
				break;
			case 168:
				plainChar = 185;
				break;
			case 169:
				plainChar = 139;
				break;
			case 170:
				plainChar = 145;
				break;
			case 171:
				plainChar = 115;
				break;
			case 172:
				plainChar = 56;
				break;
			case 173:
				plainChar = 171;
				break;
			case 174:
				plainChar = 63;
				break;
			case 175:
				plainChar = 54;
				break;
			case 176:
				plainChar = 193;
				break;
			case 177:
				plainChar = 43;
				break;
			case 178:
				plainChar = 230;
				break;
			case 179:
				plainChar = 6;
				break;
			case 180:
				plainChar = 58;
				break;
			case 181:
				plainChar = 105;
				break;
			case 182:
				plainChar = 125;
				break;
			case 183:
				plainChar = 158;
				break;
			case 184:
				plainChar = 18;
				break;
			case 185:
				plainChar = 156;
				break;
			case 186:
				plainChar = 187;
				break;
			case 187:
				plainChar = 4;
				break;
			case 188:
				plainChar = 206;
				break;
			case 189:
				plainChar = 254;
				break;
			case 190:
				plainChar = 224;
				break;
			case 191:
				plainChar = 93;
				break;
			case 192:
				plainChar = 66;
				break;
			case 193:
				plainChar = 150;
				break;
			case 194:
				plainChar = 89;
				break;
			case 195:
				plainChar = 176;
				break;
			case 196:
				plainChar = 73;
				break;
			case 197:
				plainChar = 19;
				break;
			case 198:
				plainChar = 65;
				break;
			case 199:
				plainChar = 126;
				break;
			case 200:
				plainChar = 39;
				break;
			case 201:
				plainChar = 64;
				break;
			case 202:
				plainChar = 153;
				break;
			case 203:
				plainChar = 197;
				break;
			case 204:
				plainChar = 74;
				break;
			case 205:
				plainChar = 11;
				break;
			case 206:
				plainChar = 31;
				break;
			case 207:
				plainChar = 199;
				break;
			case 208:
				plainChar = 207;
				break;
			case 209:
				plainChar = 116;
				break;
			case 210:
				plainChar = 177;
				break;
			case 211:
				plainChar = 75;
				break;
			case 212:
				plainChar = 188;
				break;
			case 213:
				plainChar = 245;
				break;
			case 214:
				plainChar = 168;
				break;
			case 215:
				plainChar = 183;
				break;
			case 216:
				plainChar = 131;
				break;
			case 217:
				plainChar = 68;
				break;
			case 218:
				plainChar = 55;
				break;
			case 219:
				plainChar = 28;
				break;
			case 220:
				plainChar = 250;
				break;
			case 221:
				plainChar = 208;
				break;
			case 222:
				plainChar = 255;
				break;
			case 223:
				plainChar = 87;
				break;
			case 224:
				plainChar = 212;
				break;
			case 225:
				plainChar = 95;
				break;
			case 226:
				plainChar = 70;
				break;
			case 227:
				plainChar = 253;
				break;
			case 228:
				plainChar = 127;
				break;
			case 229:
				plainChar = 124;
				break;
			case 230:
				plainChar = 50;
				break;
			case 231:
				plainChar = 178;
				break;
			case 232:
				plainChar = 174;
				break;
			case 233:
				plainChar = 97;
				break;
			case 234:
				plainChar = 172;
				break;
			case 235:
				plainChar = 227;
				break;
			case 236:
				plainChar = 238;
				break;
			case 237:
				plainChar = 161;
				break;
			case 238:
				plainChar = 78;
				break;
			case 239:
				plainChar = 46;
				break;
			case 240:
				plainChar = 14;
				break;
			case 241:
				plainChar = 226;
				break;
			case 242:
				plainChar = 138;
				break;
			case 243:
				plainChar = 155;
				break;
			case 244:
				plainChar = 151;
				break;
			case 245:
				plainChar = 221;
				break;
			case 246:
				plainChar = 233;
				break;
			case 247:
				plainChar = 137;
				break;
			case 248:
				plainChar = 147;
				break;
			case 249:
				plainChar = 96;
				break;
			case 250:
				plainChar = 24;
				break;
			case 251:
				plainChar = 111;
				break;
			case 252:
				plainChar = 204;
				break;
			case 253:
				plainChar = 21;
				break;
			case 254:
				plainChar = 40;
				break;
			default:
				plainChar = 101;
				break;
			}
			// The low byte of the seed minus the table value gives the key for even positions,
			// wrapped into 0..255; for instance, 10 minus 20 gives -10, which becomes 246.
			int key = (seed & 0xff) - plainChar;
			if (key < 0)
			{
				key += 256;
			}
			// The high byte of the 16-bit seed minus the same table value gives the key for odd
			// positions, with the same wrap-around.
			int prev = ((seed & 0xffff) >>> 8) - plainChar;
			if (prev < 0)
			{
				prev += 256;
			}
			for (int j = 0; j < cs.length; j++)
			{
				// Even and odd positions each have their own running key, so changing one
				// character changes the decoding of the later characters of the same parity.
				if (j % 2 == 0)
				{
					cs[j] ^= key;
					int tmp = cs[j];
					// Rotates the 8-bit key right by three bits, then mixes in the character just
					// decoded and masks the result back to 8 bits.
					key = (key >>> 3) | (key << 5);
					key ^= tmp;
					key &= 0xff;
				}
				else
				{
					cs[j] ^= prev;
					int tmp = cs[j];
					prev = (prev >>> 3) | (prev << 5);
					prev ^= tmp;
					prev &= 0xff;
				}
			}
			// The decoded string is interned and cached, so each entry is decoded only once.
			decryptCache[index] = new String(cs).intern();
		}
		return decryptCache[index];
	}
}
