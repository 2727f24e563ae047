/*
 * Writes course transcript data for the learners of a course offering. Entries are loaded with SQL
 * built from the offering's module and select id, then handled in batches of 1000; each batch
 * clears old transcript data, inserts AICC item records plus transcript nodes and links for
 * structured content, updates the entries and commits. A batch that fails with a retryable SQL
 * error is rerun from its start, up to MAX_RETRIES more times, as decided by shouldRetry.
 * processTranscript handles a single transcript: enrollable or administrative statuses go through
 * the same batch path, and other statuses go through writeEntry, which resets course records and
 * then either applies an enrollment action or rebuilds per-node records. All work shares the one
 * connection given to the constructor, and the SQL fragments and log messages here take their text
 * from decrypt, which decodes entries of a static table and caches them.
 */
package com.lorlator.appl.course;

import com.google.common.base.Predicates;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.adapters.courseware.struct.StructuredContentLauncher;
import com.lorlator.adapters.courseware.struct.StructuredContentLauncherFactory;
import com.lorlator.aicc.runtime.data.item.AiccItemUpdater;
import com.lorlator.appl.ar.writer.ArTranscriptWriter;
import com.lorlator.appl.content.ContentOrganization;
import com.lorlator.appl.content.ContentOrganizationNode;
import com.lorlator.appl.course.module.CourseModule2;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.transcript.TranscriptLink;
import com.lorlator.appl.transcript.ClusterRecorder;
import com.lorlator.appl.transcript.TranscriptNode;
import com.lorlator.appl.transcript.TranscriptDao;
import com.lorlator.core.ContextManager;
import com.lorlator.audit.AuditLogger;
import com.lorlator.audit.AuthSessionFactory;
import com.lorlator.core.launcher.ContentLauncherRegistry;
import com.lorlator.dao.appl.course.CourseHelper;
import com.lorlator.dao.content.CourseDataAccess;
import com.lorlator.dao.course.TranscriptDao2;
import com.lorlator.db.Named;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.graph.ParamType;
import com.lorlator.graph.SqlBuilder;
import com.lorlator.graph.SqlParameter;
import com.lorlator.graph.SqlQuery;
import com.lorlator.launch.ContentLauncherBase;
import com.lorlator.feature.FeatureInfo;
import com.lorlator.transcript.course.CourseAttemptState;
import com.lorlator.util.Pair;
import com.lorlator.util.ResourceUtil;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.function.BiConsumer;

/**
 * Every DAO, builder and query created here is handed the connection field, so a commit in
 * commitConnection covers the statements they ran on it since the last commit.
 */
public class CourseEntryWriter implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A batch can run at most four times: the first run uses attempts 0, and retries use 1, 2 and
	 * 3. After the run with attempts 3 fails, shouldRetry returns false because 3 < 3 is false.
	 */
	private static final int MAX_RETRIES = 3;
	private static final int RETRY_DELAY_MINUTES = 15;

    /**
     * Sentinel value of -1 that processCourse and processCourseWithConsumer pass as the count
     * argument to the methods they call.
     */
    public static final int NO_LIMIT = -1;
	 
   private final Connection connection;
   /**
    * Chosen once from the connection; processCoursePartitioned runs its opening and closing named
    * statements through it.
    */
   private final DatabaseType sqlErrorHandler;

   /**
    * Holds 42 encoded entries, filled by the static block and read by decrypt by index.
    */
   private static final String[] ENCRYPTED_STRINGS;
   /**
    * Cache with the same indices as ENCRYPTED_STRINGS. Each slot stays null until decrypt first
    * resolves that index.
    */
   private static final String[] DECRYPTED_STRINGS;

   static {
      // One slot per segment; count advances once per decoded segment and ends as the number of
      // segments in both blocks.
      String[] strings = new String[42];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      // A char literal used as an int, so the first segment is 57 chars long. Every later length
      // is read from the char that follows the previous segment.
      int segmentLength = '9';
      int position = -1;
      int key = 160;
      boolean lastBlock = false;
      // position starts at -1, so the first increment lands on 0. After each segment, position
      // points at the length char, and the next increment moves past it to the segment's first
      // char.
      while (true) {
         position++;
         char[] chars = packed.substring(position, position + segmentLength).toCharArray();
         int index = 0;
         do {
            int mask;
            // The mask cycles through seven values by index mod 7. Each char is XORed with key ^
            // mask, so the same char gets a different effective key at each position in the cycle.
            switch (index % 7) {
               case 0: mask = 187; break;
               case 1: mask = 137; break;
               case 2: mask = 220; break;
               case 3: mask = 5; break;
               case 4: mask = 19; break;
               case 5: mask = 99; break;
               default: mask = 192; break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
         } while (index < chars.length);
         // Stores the processed segment; it is still in encoded form and is resolved later by
         // decrypt.
         strings[count++] = new String(chars).intern();
         position += segmentLength;
         if (position < packedLength) {
            // every further segment is preceded by its length
            segmentLength = packed.charAt(position);
            continue;
         }
         // There are exactly two blocks. The first is processed with key 160; when it runs out,
         // the loop switches to the second, with a first length of '&' (38) and key 104, and stops
         // when the second runs out.
         if (lastBlock) {
            break;
         }
         lastBlock = true;
         packed = "";
         packedLength = packed.length();
         segmentLength = '&';
         position = -1;
         key = 104;
      }
      ENCRYPTED_STRINGS = strings;
      // Only the array is allocated here; decrypt fills it on demand.
      DECRYPTED_STRINGS = new String[42];
   }

   public CourseEntryWriter(Connection connection) {
		this.connection = connection;
		// The database type is fixed for the life of this writer, since the connection field is
		// final.
		this.sqlErrorHandler = DatabaseType.forConnection(connection);
	}

	public final void processCourse(ContextManager context, String ownerId, String courseId, CourseOffering attempt, AuditLogger handler, Named courseSession, SignatureContext courseSignature) {
	   // Any transaction left open on the connection is committed before processing, so later
	   // batch commits do not mix with earlier work. With auto-commit on, nothing is done.
	   try {
		   if (!connection.getAutoCommit()) {
			   connection.commit();
		   }
	   }
	   catch (SQLException e) {
		  // When that commit fails, only the course id and offering id are logged, and the method
		  // returns without touching any entry.
		  BaseLogger.getDefaultLogger().error(decrypt(26985, -27106) + courseId + decrypt(26977, 1753) + attempt.getId());
		  return;
	   }
	   // Processing continues with NO_LIMIT and releaseConnection as the arguments.
	   processCourseWithConsumer(context, ownerId, courseId, attempt, handler, courseSession, courseSignature, NO_LIMIT, CourseEntryWriter::releaseConnection);
	}
	
	public void processCourseWithConsumer(ContextManager context, String ownerId, String courseId, CourseOffering attempt, AuditLogger handler, Named courseSession,
			SignatureContext courseSignature, int maxRetries, BiConsumer<Connection, CourseEntry2> batchCleanupConsumer) {
		// The context, ids, offering, logger, actor and signature are forwarded to the partitioned
		// run, with NO_LIMIT as its count argument.
		processCoursePartitioned(context, ownerId, courseId, attempt, handler, courseSession, courseSignature, NO_LIMIT);
	}
	
	private void processCourseWithRetry(ContextManager context, String ownerId, String courseId, CourseOffering courseAttempt, Named courseSession, SignatureContext courseSignature, AuditLogger dataAccess, int maxRetries,
		BiConsumer<Connection, CourseEntry2> batchCleanupConsumer) {
		List<CourseEntry2> entries = findEntries(ownerId, courseAttempt.getModule(), courseAttempt.getSelectId());
		CourseDataAccess entryDao = new CourseDataAccess(connection);
		Supplier<ContentOrganization> organization = Suppliers.memoize(() -> this.loadOrganization(courseAttempt));
		sqlErrorHandler.execute(connection, decrypt(26978, 20463));
		processEntryList(context, ownerId, courseId, courseAttempt, courseSession, courseSignature, dataAccess, entries, entryDao, organization, maxRetries, batchCleanupConsumer);
		sqlErrorHandler.execute(connection, decrypt(26958, -10543));
	}
	
	private void processEntryList(ContextManager context, String ownerId, String courseId, CourseOffering attempt,
			Named courseSession, SignatureContext courseSignature, AuditLogger dataAccess, List<CourseEntry2> entries, CourseDataAccess entryDao,
			Supplier<ContentOrganization> organization, int maxRetries, BiConsumer<Connection, CourseEntry2> batchCleanupConsumer) {

		int numProcessed = 0;
		int numErrored = 0;
		List<CourseEntry2> failed = Lists.newArrayList();

		for (CourseEntry2 entry : entries) {
			BaseLogger.getDefaultLogger().debug(decrypt(26997, 27255) + entry.getUserId());
			try {
				processEntry(context, attempt, courseSession, courseSignature, dataAccess, entryDao, organization, entry, batchCleanupConsumer);
				numProcessed++;
				context.getAppContext().entryProcessed(connection, CourseEntry2.userIdOf(entry));
			}
			catch (RuntimeException ex) {
				if (ex.getCause() != null && ex.getCause() instanceof SQLException
					&& sqlErrorHandler.isRetryable((SQLException) ex.getCause())) {
					ResourceUtil.reset(connection);
					failed.add(entry);
					numErrored++;
					logEntryError(attempt, entry, ex);
				}
				else {
					sqlErrorHandler.execute(connection, decrypt(26958, -10543));
					throw ex;
				}
			}
		}

		BaseLogger.getDefaultLogger().info(
				decrypt(26981, -3275) + numProcessed + decrypt(26990, -2146)
						+ attempt.getId() + decrypt(26994, 32529) + ownerId
						+ decrypt(27004, -7549) + numErrored + decrypt(27001, -18607));

		if (maxRetries != NO_LIMIT && (failed.size() > 0)) {
			if (maxRetries == 0) {
				BaseLogger.getDefaultLogger()
						.info(failed.size() + decrypt(26959, -6312));
				processEntryList(context, ownerId, courseId, attempt, courseSession, courseSignature, dataAccess, failed, entryDao,
						organization, (maxRetries + 1), batchCleanupConsumer);
			}
			else if (maxRetries < MAX_RETRIES) {
				BaseLogger.getDefaultLogger().info(failed.size() + decrypt(26953, -23893)
						+ RETRY_DELAY_MINUTES + decrypt(26996, 28413));
				
				new Timer().schedule(new RetryTask(new CourseTranscriptProcessor(connection), context, courseId, courseSignature, ownerId, attempt, maxRetries),
					RETRY_DELAY_MINUTES * 60000);
			}
			else {
				BaseLogger.getDefaultLogger().info(
						failed.size() + decrypt(26983, -28682) + 4 + decrypt(26976, 29200));
			}
		}
		else {
			BaseLogger.getDefaultLogger().info(failed.size() + decrypt(27007, -845));
		}
	}
	
	private void processEntry(ContextManager context, CourseOffering attempt, Named courseSession, SignatureContext courseSignature,
			AuditLogger dataAccess, CourseDataAccess entryDao, Supplier<ContentOrganization> organization, CourseEntry2 entry,
			BiConsumer<Connection, CourseEntry2> batchCleanupConsumer) {
		TranscriptDao2 transcriptDao = new TranscriptDao2(connection, context.getAppContext());
		transcriptDao.updateStatus(CourseEntry2.transcriptIdOf(entry), attempt.getId(), courseSignature);
		
		writeEntry(context, entry, courseSession, courseSignature, dataAccess, entryDao, organization);
		
		batchCleanupConsumer.accept(connection, entry);
	}
	
	private void logEntryError(CourseOffering attempt, CourseEntry2 entry, Exception ex) {
		BaseLogger.getDefaultLogger().log(LogLevel.ERROR,
				String.format(decrypt(27005, 22526), entry.getUserId(), entry.getCourseId(),
						attempt.getId()), ex);
	}
	
	public void writeEntry(ContextManager context, CourseEntry2 entry, Named courseSession, SignatureContext courseSignature,
			AuditLogger dataAccess, CourseDataAccess entryDao, Supplier<ContentOrganization> organization) {
		// The old course records for the entry's transcript are cleared first and for every
		// status, including administrative entries, because the status checks below come after
		// this call. The entry's course id is passed as the owner id and its transcript id as the
		// entry key.
		syncCourseRecords(context, CourseEntry2.courseIdOf(entry), CourseEntry2.transcriptIdOf(entry), dataAccess);

		// administrative entries are skipped; open entries create an enrollment
		// instead of transcript nodes

		if (entry.getStatus() == CourseStatus.ADMINISTRATIVE_ENTRY) {
			return;
		}
		else if (CourseAttemptState.isOpenStatus(entry.getStatus())) {
			// Open statuses get an enrollment action that records completion without sending a
			// notification. The action carries the entry's user, course, transcript, result, actor
			// and signature.
			CourseRecord.applyAction(connection, CourseActionBuilder.create()
				.userId(entry.getUserId())
				.courseId(entry.getCourseId())
				.transcriptId(entry.getTranscriptId())
				.result(entry.getResult())
				.actor(courseSession)
				.signature(courseSignature)
				.recordCompletion(true)
				.sendNotification(false)
				.build());
			// After the action is applied, the AR transcript data for the course and the AICC item
			// of the entry are reset.
			ArTranscriptWriter.resetForCourse(connection, entry.getCourseId());
			AiccItemUpdater.resetItem(connection, entry.getItemId(), dataAccess);
		}
		else if (organization.get() != null) {
			writeStructuredNodes(entryDao, courseSession, entry, organization.get());
		}
	}

	private void syncCourseRecords(ContextManager context, String ownerId, String entryKey, AuditLogger dataAccess) {
		// Course data for the transcript is deleted before the linked pairs are removed. Each pair
		// is removed through a new TranscriptDao2 built on the same connection.
		CourseDataAccess.deleteForTranscript(connection, entryKey, dataAccess);
		
		for (Pair<String,String> course : findCourseLinks(entryKey)) {
			TranscriptDao2 transcriptDao = new TranscriptDao2(connection, context.getAppContext());
			transcriptDao.removeEntry(dataAccess, course.first, course.second, null);
		}

		// Without a context, the record is loaded straight from the database. With a context, it
		// comes from the application's course cache, and the result is cast to CourseRecord.
		CourseRecord enrollment = context == null
			? CourseRecord.load(connection, ownerId)
			: (CourseRecord) context.getAppContext().getCourseCache().get(connection, ownerId);

		if (CourseAttemptState.isOpenStatus(enrollment.getStatus())) {
			TranscriptDao2 transcriptDao = new TranscriptDao2(connection, context.getAppContext());
			// getResetLevel must be non-null here, because intValue is called on it. Mode and
			// scope are passed through unchanged.
			transcriptDao.resetEntry(entryKey, enrollment.getResetLevel().intValue(), enrollment.getResetMode(), enrollment.getResetScope());

			// The check is made of a text prefix, the SQL list of every CourseStatus, more text,
			// and a subquery that binds entryKey as a parameter rather than inlining it.
			SqlBuilder statusCheck = new SqlBuilder(decrypt(26957, -3692)).append(CourseStatus.toSqlList(CourseStatus.allStatuses()))
					.append(decrypt(26956, -2524))
					.appendQuery(new SqlQuery(decrypt(26988, 23785), decrypt(26955, 18925), SqlParameter.of(entryKey)));

			// The check is nested two levels deep, outer text around inner text around the check,
			// and then run as one named update on the connection.
			String statusSql = decrypt(26951, 1770);
			SqlBuilder statusQuery = new SqlBuilder(statusSql);
			SqlBuilder innerBuilder = new SqlBuilder(decrypt(26993, -3054));
			innerBuilder.appendBuilder(statusCheck);
			innerBuilder.append("");
			statusQuery.appendBuilder(innerBuilder);

			statusQuery.named(decrypt(26982, -4240)).update(connection);
		}
	}

	private void writeStructuredNodes(CourseDataAccess entryDao, Named courseSession, CourseEntry2 entry, ContentOrganization organization) {
		// only structured content gets per-node transcript records
		Pair<Pair<String,Integer>,FeatureInfo> lookup = CourseRecord.findLaunchInfo(connection, CourseEntry2.transcriptIdOf(entry));
		// The launcher type comes from lookup.first.second; lookup.first.first and the feature
		// info are passed on to create the launcher instance.
		Object launcher = ContentLauncherRegistry.INSTANCE.getLauncher(lookup.first.second).createLauncher(connection, lookup.first.first, lookup.second);

		if (launcher instanceof StructuredContentLauncher) {
			List<String> attempts = entryDao.findTargetIds(CourseEntry2.transcriptIdOf(entry), false);

			List<String> locations = attempts;
			// The entry's item id is added only if it is non-null and differs from the last target
			// id. For example, [a,b] with item c gives [a,b,c], [a,b] with item b stays [a,b], and
			// an empty list with item c gives [c]. Only the last element is compared, so [c,b]
			// with item c gives [c,b,c].
			if (CourseEntry2.itemIdOf(entry) != null && (attempts.isEmpty() || !attempts.get(attempts.size()-1).equals(CourseEntry2.itemIdOf(entry)))) {
				// A new list is built here so the list returned by findTargetIds is left as it
				// was.
				locations = new ArrayList<String>(attempts.size()+1);
				locations.addAll(attempts);
				locations.add(CourseEntry2.itemIdOf(entry));
			}

			for(String entryId: locations) {
				// The transcript's nodes are reset before they are created, so each pass over a
				// location starts from no nodes for that transcript.
				CourseDataAccess.resetNodes(connection, CourseEntry2.transcriptIdOf(entry), true);
	
				List<TranscriptNode> nodes = organization.createTranscriptNodes(connection, courseSession,
						CourseEntry2.userIdOf(entry), CourseEntry2.courseIdOf(entry), null, CourseEntry2.transcriptIdOf(entry));
				List<Pair<String,String>> itemIds = new ArrayList<Pair<String,String>>();

				// Links are written only when the DAO returned target ids. When the list held only
				// the appended item id, nodes are created but linkNodes is not called.
				if (attempts.size() > 0) {
					for (TranscriptNode node : nodes) {
						// Each link pairs a node id with that node's transcript id.
						itemIds.add(new Pair<String,String>(node.getNodeId(), node.getTranscriptId()));
					}
					entryDao.linkNodes(entryId, itemIds);
				}
			}
		}
	}
   	/**
   	 * Loads the entries matching the given query and term code.
   	 */
   	private List<CourseEntry2> findEntries(String ownerId, CourseModule2 query, String termCode) {
   		decrypt(26954, 15376);
   		// The entry fragment is wrapped in further text. ownerId and termCode are inlined after
   		// ResourceUtil.escapeSql rather than bound. The ADMINISTRATIVE_ENTRY status list is
   		// appended, and each row is mapped by an EntryMapper given this writer.
   		return new SqlBuilder(decrypt(26954, 15376)).appendBuilder(buildEntrySql(ownerId, query, termCode))
   				.append(decrypt(27000, 5212))
   				.append(decrypt(26954, 15376))
   				.append(decrypt(26986, -13437) + ResourceUtil.escapeSql(ownerId) + decrypt(26950, 30961) + ResourceUtil.escapeSql(termCode) + decrypt(27002, -12973))
   				.append(decrypt(26989, -25060))
   				.append(CourseStatus.toSqlList(new CourseStatus[]{CourseStatus.ADMINISTRATIVE_ENTRY}))
   				.named(decrypt(26998, -31960))
   				.queryList(connection, new EntryMapper(this));
   	}
	
	/**
	 * Saves a course link for every pair mapped to the given transcript completion id.
	 */
	public final void saveEntriesForCourse(ContextManager accessor, AuditLogger dataAccess, String transCompletId) {
		// Each pair from loadCourseInfo is passed to TranscriptDao2.removeEntry with a null last
		// argument, using a new DAO per pair. An empty result does nothing.
		for (Pair<String,String> course : loadCourseInfo(transCompletId)) {
			TranscriptDao2 transcriptDao = new TranscriptDao2(connection, accessor);
			transcriptDao.removeEntry(dataAccess, course.first, course.second, null);
		}
	}

	/**
     * Returns the id pairs mapped to a given transcript completion id.
     */
   public final List<Pair<String,String>> loadCourseInfo(String transCompletId) {
	   decrypt(26999, -30217);
		// Both values are bound as parameters. The status is bound by its ordinal, so reordering
		// the CourseStatus constants changes which rows this query matches.
		SqlQuery courseQuery = new SqlQuery(decrypt(26991, 30073), decrypt(26999, -30217),
				SqlParameter.of(transCompletId), SqlParameter.of(CourseStatus.ADMINISTRATIVE_ENTRY.ordinal()));

		// Each row is read as a pair of strings, first and second.
		return courseQuery.queryList(connection, ParamType.STRING_PAIR);
   }
   
   /**
    * Returns the id pairs mapped to a given entry key.
    */
   public final List<Pair<String,String>> findCourseLinks(String entryKey) {
	   decrypt(26984, -25514);
		// Works the same way as loadCourseInfo, but keyed by the entry key; syncCourseRecords uses
		// it to find the pairs to remove.
		SqlQuery linkQuery = new SqlQuery(decrypt(26992, -25712), decrypt(26984, -25514), SqlParameter.of(entryKey),
				SqlParameter.of(CourseStatus.ADMINISTRATIVE_ENTRY.ordinal()));

		return linkQuery.queryList(connection, ParamType.STRING_PAIR);
	}
   
   /**
    * Builds the entry query with the query's where clause.
    */
   private SqlBuilder buildEntrySql(String ownerId, CourseModule2 query, String termCode) {
      // Takes its clause from getEntryFromClause, while buildEntrySqlAlt uses getCourseFromClause;
      // the rest of the SQL is shared through buildSqlFragment.
      return buildSqlFragment(ownerId, query.getEntryFromClause(), termCode);
   }
   
   /**
     * Builds the entry query with the query's alternate clause.
     */
    public static final SqlBuilder buildEntrySqlAlt(String ownerId, CourseModule2 query, String termCode) {
       return buildSqlFragment(ownerId, query.getCourseFromClause(), termCode);
    }
    
    private static SqlBuilder buildSqlFragment(String ownerId, SqlBuilder bWhere, String termCode) {
         // The statement opens with a clause that binds ownerId and termCode. It then has two
         // halves, each inlining the escaped ownerId and termCode followed by the same bWhere
         // builder, and a closing text. bWhere is appended twice, so its content appears in both
         // halves.
         SqlBuilder query = new SqlBuilder().appendClause(decrypt(26980, 25188), SqlParameter.of(ownerId), SqlParameter.of(termCode));

         query.append(decrypt(26979, 3467))
               .append(decrypt(26952, 10747) + ResourceUtil.escapeSql(ownerId) + decrypt(26987, 19671))
               .append(decrypt(27006, 1149) + ResourceUtil.escapeSql(termCode) + decrypt(26987, 19671))
               .appendBuilder(bWhere)
               .append(decrypt(26995, 16897) + ResourceUtil.escapeSql(ownerId) + decrypt(26987, 19671))
               .append(decrypt(27006, 1149) + ResourceUtil.escapeSql(termCode) + decrypt(26987, 19671))
               .appendBuilder(bWhere)
               .append(decrypt(27003, 1624));

         return query;
    }
   
	public void processTranscript(ContextManager context, Transcript transcript) {
		// Builds one CourseEntry2 from the transcript's offering code, course name, grading
		// method, program code, grade and completion status.
		CourseEntry2 entry = new CourseEntry2(transcript.getOfferingCode(), transcript.getCourseName(),
				transcript.getGradingMethod(), transcript.getProgramCode(), transcript.getGrade(),
				transcript.getCompletionStatus());
		ArTranscriptWriter submissionDao = new ArTranscriptWriter(connection);
		CourseDataAccess entryDao = new CourseDataAccess(connection);
		Named sequence = context.getUserSession().getActor();
		// The single entry is wrapped in a list so the batch path can be reused.
		List<CourseEntry2> entries = Lists.newArrayList(entry);
		CourseOffering attempt = new CourseHelper(context, connection).findOffering(transcript.getCourseId(), transcript.getOfferingCode(), transcript.getOrganization());

		// Enrollable and administrative statuses go through processBatch with the program code as
		// owner id, starting at attempts 0. Every other status goes through writeEntry.
		if (CourseStatus.isEnrollable(transcript.getCompletionStatus())
			|| CourseStatus.ADMINISTRATIVE_ENTRY.equals(transcript.getCompletionStatus())) {
			processBatch(context, transcript.getProgramCode(), attempt, sequence, submissionDao, entryDao, entries, 0);
		} else {
			// A per-call memoized supplier, so writeEntry loads the organization at most once.
			Supplier<ContentOrganization> organization = Suppliers.memoize(() -> this.loadOrganization(attempt));
			AuditLogger dataAccess = AuthSessionFactory.create(context, transcript.getOfferingCode());
			// The signature context and the audit logger are both built for the transcript's
			// offering code.
			writeEntry(context, entry, sequence, ESignatureHelper.forUser(transcript.getOfferingCode()), dataAccess, entryDao, organization);
		}
	}

	public final void processCoursePartitioned(ContextManager context, String ownerId, String courseId, CourseOffering attempt,
	   AuditLogger handler, Named courseSession, SignatureContext courseSignature, int batchSize) {
		// The opening statement runs before any entry is read. The matching closing statement runs
		// only if every batch returns without throwing.
		sqlErrorHandler.execute(connection, decrypt(26978, 20463));
		ArTranscriptWriter submissionDao = new ArTranscriptWriter(connection);
		CourseDataAccess entryDao = new CourseDataAccess(connection);
		// courseId is used as the owner id for the query, and the offering supplies the module and
		// the term code.
		List<CourseEntry2> entries = findEntries(courseId, attempt.getModule(), attempt.getSelectId());
		
	   // Lists.partition gives consecutive slices of at most 1000: 2500 entries give 1000, 1000
	   // and 500, while no entries give no batches. Each batch commits on its own, so a later
	   // failure does not undo batches already committed.
	   for (List<CourseEntry2> batch : Lists.partition(entries, 1000)) {
	      processBatch(context, courseId, attempt, courseSession, submissionDao, entryDao, batch, 0);
	   }
	   
   	sqlErrorHandler.execute(connection, decrypt(26958, -10543));
   }

	/**
    * Writes a batch of entries at once and commits; the whole batch is retried
    * on retryable SQL errors.
    */
   private void processBatch(ContextManager context, String ownerId, CourseOffering courseAttempt, Named courseSession,
			ArTranscriptWriter submissionDao, CourseDataAccess entryDao, List<CourseEntry2> batch, int attempts) {
		try {
			// A new DAO is created on each run, including retries.
			TranscriptDao2 transcriptDao = new TranscriptDao2(connection, context.getAppContext());

			// Only entries passing NEEDS_RESET are reset, deleted and rewritten. courseIds covers
			// every entry in the batch, so updateEntries also touches entries that were filtered
			// out.
			ImmutableList<CourseEntry2> filteredList = FluentIterable.from(batch).filter(CourseEntry2.NEEDS_RESET).toList();
			ImmutableList<String> entryKeys = FluentIterable.from(filteredList).transform(CourseEntry2.USER_ID).toList();
			ImmutableList<String> courseIds = FluentIterable.from(batch).transform(CourseEntry2.USER_ID).toList();

			// Transcript ids of the filtered entries, with nulls dropped before the reset.
			submissionDao.resetAll(
				FluentIterable.from(filteredList).transform(CourseEntry2.TRANSCRIPT_ID).filter(Predicates.notNull()).toList());
			// Old rows are deleted before writeTranscripts inserts new ones, all within the same
			// uncommitted work on the connection.
			entryDao.deleteForEntries(entryKeys, transcriptDao);

			writeTranscripts(context, ownerId, courseAttempt, courseSession, filteredList);

			transcriptDao.updateEntries(courseIds, courseAttempt.getId());

			// The commit comes last, so a failure in any earlier step reaches the catch block
			// before anything from this run is committed.
			commitConnection(connection);
		}
		catch (Exception ex) {
			// A retry reruns the whole batch from its first step with attempts + 1. When
			// shouldRetry returns false, the exception is dropped and the method returns; when
			// shouldRetry throws, that RuntimeException propagates to the caller.
			if (shouldRetry(ex, attempts)) {
				processBatch(context, ownerId, courseAttempt, courseSession, submissionDao, entryDao, batch, (attempts+1));
			}
		}
	} 

   private boolean shouldRetry(Exception ex, int attempts) {
      // A direct SQLException is retried only if the database type calls it retryable and fewer
      // than MAX_RETRIES attempts have been made. A non-retryable SQLException falls through to
      // the last branch and is wrapped and thrown.
      if(connection != null && (ex instanceof SQLException)
            && DatabaseType.forConnection(connection).isRetryable((SQLException)ex)) {
         return attempts < MAX_RETRIES;
      }
      else if(ex instanceof RuntimeException
            && ex.getCause() != null) {
         // Wrapper exceptions are peeled one level per call. For example,
         // RuntimeException(RuntimeException(SQLException)) recurses twice and is judged by the
         // inner SQLException. A RuntimeException with a null cause, or a cause of another type,
         // is wrapped and thrown.
         if(ex.getCause() instanceof SQLException
               || ex.getCause() instanceof RuntimeException) {
            return shouldRetry((Exception)ex.getCause(), attempts);
         }
         else {
            throw new RuntimeException(ex);
         }
      }
      else {
         throw new RuntimeException(ex);
      }
   }
   
   /**
    * Creates the AICC records, transcript nodes and links for a batch of entries.
    */
   private void writeTranscripts(ContextManager context, String courseId, CourseOffering attempt, Named courseSession, List<CourseEntry2> entries) {
      // Every DAO here shares the connection, so the inserts join the batch's uncommitted work.
      TranscriptDao nodeDao = new TranscriptDao(connection);
      ClusterRecorder linkDao = new ClusterRecorder(connection);
      TranscriptDao2 transcriptDao = new TranscriptDao2(connection, context.getAppContext());
      CourseDataAccess entryDao = new CourseDataAccess(connection);

      List<AiccItemUpdater> transcripts = Lists.newArrayList();
      List<TranscriptNode> contentNodes = Lists.newArrayList();
      List<TranscriptLink> contentLinks = Lists.newArrayList();

      // The per-entry records are added to transcripts first and the per-node records after them,
      // so insertAll receives them in that order.
      Map<String,AiccItemUpdater> recordMap = buildTranscriptMap(entries, transcripts, courseId, attempt.getUniqueId(), courseSession);
      buildTranscriptNodes(entries, attempt, transcripts, contentNodes, contentLinks, courseSession);

      // Records are inserted before the nodes and items that carry their ids.
      AiccItemUpdater.insertAll(connection, transcripts);

      nodeDao.insertNodes(contentNodes);
      linkDao.insertLinks(contentLinks);
      transcriptDao.insertItems(recordMap, courseId);
      
      // Each transcript id is linked to the id of the AICC record created for it.
      for(Map.Entry<String,AiccItemUpdater> entry: recordMap.entrySet()) {
         entryDao.linkItem(entry.getKey(), entry.getValue().getId());
      }
   }

   /**
    * Creates one AICC record per entry, keyed by the entry key.
    */
   private Map<String,AiccItemUpdater> buildTranscriptMap(
         List<CourseEntry2> entries, List<AiccItemUpdater> transcripts,
         String courseId, String groupId, Named courseSession) {
      // Keyed by transcript id. If two entries share a transcript id, the later record replaces
      // the earlier one in the map, but both stay in the transcripts list and are both inserted.
      Map<String,AiccItemUpdater> recordMap = Maps.newHashMap();
      for(CourseEntry2 entry: entries) {
         // The courseId argument here is the owner id passed into processBatch, and the group id
         // is the offering's unique id.
         AiccItemUpdater record = AiccItemUpdater.create(courseId, groupId, CourseEntry2.userIdOf(entry), courseSession);
         transcripts.add(record);
         recordMap.put(CourseEntry2.transcriptIdOf(entry), record);
      }
      return recordMap;
   }

   /**
    * For structured content, creates a record and a node for every content item of each entry.
    */
   private void buildTranscriptNodes(
         List<CourseEntry2> entries, CourseOffering attempt, List<AiccItemUpdater> transcripts, List<TranscriptNode> contentNodes,
         List<TranscriptLink> contentLinks, Named courseSession) {
      // Only a StructuredContentLauncherFactory launcher produces nodes. For any other launcher
      // type, the three lists are left unchanged.
      ContentLauncherBase handler = ContentLauncherRegistry.INSTANCE.getLauncher(attempt.getLauncherType());

      if (handler instanceof StructuredContentLauncherFactory) {
         // The organization is loaded once per batch and shared by all its entries. If it is null,
         // no entry gets nodes or links.
         ContentOrganization organization = ContentOrganization.load(connection, attempt.getOrganizationId());
         for (CourseEntry2 entry : entries) {
            if (organization != null) {
               // Each content item, in preorder, gets an AICC record for the entry's course and
               // the node's item id, plus a node that ties that record's id to the item id and the
               // transcript. An organization with 3 items and 2 entries yields 6 records and 6
               // nodes.
               for (String id : organization.getPreorderedContentItemIds()) {
                  ContentOrganizationNode node = organization.getNode(id);
                  String itemId = node.getItemId();
                  AiccItemUpdater tscData = AiccItemUpdater.create(CourseEntry2.courseIdOf(entry), itemId, CourseEntry2.userIdOf(entry), courseSession);
                  TranscriptNode tscNode = new TranscriptNode(tscData.getId(), id, CourseEntry2.transcriptIdOf(entry));

                  transcripts.add(tscData);
                  contentNodes.add(tscNode);
               }
               // Links are collected for each entry, starting from the organization's root nodes.
               collectNodes(contentLinks, organization, CourseEntry2.transcriptIdOf(entry), organization.getRootNodes().getNodeIdList());
            }
         }
      }
   }
   
   /**
    * Adds a link for every non-leaf node below the given nodes.
    */
   private void collectNodes(List<TranscriptLink> contentLinks, ContentOrganization organization, String entryId, List<String> nodeIds) {
      // Depth-first walk over the tree. Each non-leaf node gets a link with value 0 before its
      // children are visited, so a parent's link always comes before its descendants' links. Roots
      // R and S, where R has a leaf child and a child B with leaf children, yield links for R and
      // then B, and none for S if S is a leaf.
      for(String nodeId: nodeIds) {
         ContentOrganizationNode node = organization.getNode(nodeId);

         if(!node.isLeaf()) {
            contentLinks.add(new TranscriptLink(entryId, nodeId, 0));
            collectNodes(contentLinks, organization, entryId, node.getChildNodes().getNodeIdList());
         }
      }
   }

   private void commitConnection(Connection conn) {
      try {
         // Does nothing when auto-commit is on. A commit failure is wrapped in a RuntimeException,
         // and processBatch's catch passes it to shouldRetry, which judges it by the SQLException
         // inside.
         if(!conn.getAutoCommit()) {
            conn.commit();
         }
      }
      catch(Exception e) {
         throw new RuntimeException(e);
      }
   }

   private void rollbackConnection(Connection conn) {
      try {
         if(!conn.getAutoCommit()) {
            conn.rollback();
         }
      }
      catch(Exception e) {
         throw new RuntimeException(e);
      }
   }

   private ContentOrganization loadOrganization(CourseOffering attempt) {
		// May return null; writeEntry and buildTranscriptNodes both check for that before use.
		return ContentOrganization.load(connection, attempt.getOrganizationId());
	}
   
	private static void releaseConnection(Connection con, CourseEntry2 entry) {
		ResourceUtil.close(con);
	}

	private static String decrypt(int id, int seed) {
		// The id is XORed with 0x696f and kept to 16 bits. For example, 26985 is 0x6969, and
		// 0x6969 ^ 0x696f gives index 6. The ids used in this class give indices 0 to 41.
		int index = (id ^ 0x696f) & 0xffff;
		// The cache is checked by index alone, so once a slot is filled, later calls return it
		// whatever seed they pass.
		if (DECRYPTED_STRINGS[index] == null) {
			char[] chars = ENCRYPTED_STRINGS[index].toCharArray();
			int shift;
			// The shift is chosen by the low byte of the entry's first stored char, through a
			// fixed 256-way table.
			switch (chars[0] & 0xff) {
				case 0: shift = 109; break;
				case 1: shift = 172; break;
				case 2: shift = 63; break;
				case 3: shift = 46; break;
				case 4: shift = 48; break;
				case 5: shift = 4; break;
				case 6: shift = 134; break;
				case 7: shift = 120; break;
				case 8: shift = 234; break;
				case 9: shift = 138; break;
				case 10: shift = 3; break;
				case 11: shift = 112; break;
				case 12: shift = 246; break;
				case 13: shift = 86; break;
				case 14: shift = 211; break;
				case 15: shift = 87; break;
				case 16: shift = 12; break;
				case 17: shift = 16; break;
				case 18: shift = 91; break;
				case 19: shift = 84; break;
				case 20: shift = 228; break;
				case 21: shift = 178; break;
				case 22: shift = 152; break;
				case 23: shift = 208; break;
				case 24: shift = 52; break;
				case 25: shift = 174; break;
				case 26: shift = 103; break;
				case 27: shift = 184; break;
				case 28: shift = 108; break;
				case 29: shift = 10; break;
				case 30: shift = 176; break;
				case 31: shift = 183; break;
				case 32: shift = 99; break;
				case 33: shift = 164; break;
				case 34: shift = 236; break;
				case 35: shift = 13; break;
				case 36: shift = 30; break;
				case 37: shift = 55; break;
				case 38: shift = 118; break;
				case 39: shift = 245; break;
				case 40: shift = 100; break;
				case 41: shift = 155; break;
				case 42: shift = 75; break;
				case 43: shift = 189; break;
				case 44: shift = 215; break;
				case 45: shift = 5; break;
				case 46: shift = 147; break;
				case 47: shift = 218; break;
				case 48: shift = 243; break;
				case 49: shift = 92; break;
				case 50: shift = 198; break;
				case 51: shift = 173; break;
				case 52: shift = 142; break;
				case 53: shift = 212; break;
				case 54: shift = 79; break;
				case 55: shift = 76; break;
				case 56: shift = 206; break;
				case 57: shift = 9; break;
				case 58: shift = 167; break;
				case 59: shift = 148; break;
				case 60: shift = 141; break;
				case 61: shift = 149; break;
				case 62: shift = 25; break;
				case 63: shift = 80; break;
				case 64: shift = 135; break;
				case 65: shift = 27; break;
				case 66: shift = 130; break;
				case 67: shift = 6; break;
				case 68: shift = 222; break;
				case 69: shift = 14; break;
				case 70: shift = 133; break;
				case 71: shift = 62; break;
				case 72: shift = 136; break;
				case 73: shift = 202; break;
				case 74: shift = 171; break;
				case 75: shift = 186; break;
				case 76: shift = 95; break;
				case 77: shift = 39; break;
				case 78: shift = 231; break;
				case 79: shift = 140; break;
				case 80: shift = 240; break;
				case 81: shift = 58; break;
				case 82: shift = 44; break;
				case 83: shift = 225; break;
				case 84: shift = 203; break;
				case 85: shift = 85; break;
				case 86: shift = 7; break;
				case 87: shift = 122; break;
				case 88: shift = 216; break;
				case 89: shift = 137; break;
				case 90: shift = 90; break;
				case 91: shift = 11; break;
				case 92: shift = 17; break;
				case 93: shift = 224; break;
				case 94: shift = 242; break;
				case 95: shift = 217; break;
				case 96: shift = 19; break;
				case 97: shift = 125; break;
				case 98: shift = 73; break;
				case 99: shift = 123; break;
				case 100: shift = 169; break;
				case 101: shift = 210; break;
				case 102: shift = 192; break;
				case 103: shift = 254; break;
				case 104: shift = 89; break;
				case 105: shift = 132; break;
				case 106: shift = 237; break;
				case 107: shift = 41; break;
				case 108: shift = 69; break;
				case 109: shift = 250; break;
				case 110: shift = 34; break;
				case 111: shift = 199; break;
				case 112: shift = 8; break;
				case 113: shift = 253; break;
				case 114: shift = 43; break;
				case 115: shift = 226; break;
				case 116: shift = 15; break;
				case 117: shift = 110; break;
				case 118: shift = 124; break;
				case 119: shift = 129; break;
				case 120: shift = 23; break;
				case 121: shift = 40; break;
				case 122: shift = 241; break;
				case 123: shift = 165; break;
				case 124: shift = 121; break;
				case 125: shift = 22; break;
				case 126: shift = 82; break;
				case 127: shift = 153; break;
				case 128: shift = 104; break;
				case 129: shift = 146; break;
				case 130: shift = 201; break;
				case 131: shift = 196; break;
				case 132: shift = 197; break;
				case 133: shift = 247; break;
				case 134: shift = 248; break;
				case 135: shift = 107; break;
				case 136: shift = 221; break;
				case 137: shift = 213; break;
				case 138: shift = 51; break;
				case 139: shift = 233; break;
				case 140: shift = 88; break;
				case 141: shift = 59; break;
				case 142: shift = 175; break;
				case 143: shift = 143; break;
				case 144: shift = 177; break;
				case 145: shift = 207; break;
				case 146: shift = 188; break;
				case 147: shift = 0; break;
				case 148: shift = 33; break;
				case 149: shift = 187; break;
				case 150: shift = 45; break;
				case 151: shift = 151; break;
				case 152: shift = 150; break;
				case 153: shift = 158; break;
				case 154: shift = 78; break;
				case 155: shift = 214; break;
				case 156: shift = 106; break;
				case 157: shift = 116; break;
				case 158: shift = 127; break;
				case 159: shift = 101; break;
				case 160: shift = 156; break;
				case 161: shift = 181; break;
				case 162: shift = 2; break;
				case 163: shift = 26; break;
				case 164: shift = 119; break;
				case 165: shift = 144; break;
				case 166: shift = 98; break;
				case 167: shift = 28; break;
				case 168: shift = 160; break;
				case 169: shift = 194; break;
				case 170: shift = 166; break;
				case 171: shift = 60; break;
				case 172: shift = 37; break;
				case 173: shift = 154; break;
				case 174: shift = 220; break;
				case 175: shift = 114; break;
				case 176: shift = 255; break;
				case 177: shift = 209; break;
				case 178: shift = 229; break;
				case 179: shift = 24; break;
				case 180: shift = 38; break;
				case 181: shift = 61; break;
				case 182: shift = 249; break;
				case 183: shift = 54; break;
				case 184: shift = 235; break;
				case 185: shift = 159; break;
				case 186: shift = 83; break;
				case 187: shift = 71; break;
				case 188: shift = 185; break;
				case 189: shift = 180; break;
				case 190: shift = 50; break;
				case 191: shift = 219; break;
				case 192: shift = 70; break;
				case 193: shift = 230; break;
				case 194: shift = 182; break;
				case 195: shift = 94; break;
				case 196: shift = 96; break;
				case 197: shift = 56; break;
				case 198: shift = 102; break;
				case 199: shift = 191; break;
				case 200: shift = 227; break;
				case 201: shift = 49; break;
				case 202: shift = 193; break;
				case 203: shift = 31; break;
				case 204: shift = 126; break;
				case 205: shift = 72; break;
				case 206: shift = 238; break;
				case 207: shift = 239; break;
				case 208: shift = 179; break;
				case 209: shift = 32; break;
				case 210: shift = 77; break;
				case 211: shift = 20; break;
				case 212: shift = 163; break;
				case 213: shift = 65; break;
				case 214: shift = 36; break;
				case 215: shift = 115; break;
				case 216: shift = 67; break;
				case 217: shift = 190; break;
				case 218: shift = 68; break;
				case 219: shift = 57; break;
				case 220: shift = 195; break;
				case 221: shift = 42; break;
				case 222: shift = 251; break;
				case 223: shift = 35; break;
				case 224: shift = 113; break;
				case 225: shift = 161; break;
				case 226: shift = 29; break;
				case 227: shift = 205; break;
				case 228: shift = 18; break;
				case 229: shift = 223; break;
				case 230: shift = 93; break;
				case 231: shift = 252; break;
				case 232: shift = 131; break;
				case 233: shift = 74; break;
				case 234: shift = 1; break;
				case 235: shift = 47; break;
				case 236: shift = 232; break;
				case 237: shift = 21; break;
				case 238: shift = 66; break;
				case 239: shift = 157; break;
				case 240: shift = 170; break;
				case 241: shift = 139; break;
				case 242: shift = 117; break;
				case 243: shift = 64; break;
				case 244: shift = 200; break;
				case 245: shift = 53; break;
				case 246: shift = 145; break;
				case 247: shift = 204; break;
				case 248: shift = 81; break;
				case 249: shift = 128; break;
				case 250: shift = 97; break;
				case 251: shift = 162; break;
				case 252: shift = 111; break;
				case 253: shift = 105; break;
				case 254: shift = 244; break;
				default: shift = 168; break;
			}
			// The seed supplies two key bytes, each reduced by the shift and wrapped into 0 to
			// 255. For example, seed -27106 masked to 16 bits is 0x961E, giving a low byte of 30
			// and a high byte of 150; with a shift of 63, the low key becomes 30 - 63 + 256 = 223.
			int lowKey = (seed & 0xff) - shift;
			if (lowKey < 0) {
				lowKey += 256;
			}
			int highKey = ((seed & 0xffff) >>> 8) - shift;
			if (highKey < 0) {
				highKey += 256;
			}
			// even and odd positions each use their own rolling key
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ lowKey);
					// The next key is an 8-bit right rotation by 3, XORed with the char just
					// decoded. Key 1 rotates to 32 before the XOR, and each key depends on the
					// decoded text before it.
					lowKey = ((lowKey >>> 3 | lowKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ highKey);
					highKey = ((highKey >>> 3 | highKey << 5) ^ chars[i]) & 0xff;
				}
			}
			// The decoded text is interned and cached, so each index is decoded at most once per
			// class load.
			DECRYPTED_STRINGS[index] = new String(chars).intern();
		}
		return DECRYPTED_STRINGS[index];
	}
	
}
