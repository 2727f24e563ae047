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
import com.lorlator.aicc.core.data.model.AiccData;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.ap.submission.SubmissionDao;
import com.lorlator.appl.cache.Accessor;
import com.lorlator.appl.content.ContentOrganization;
import com.lorlator.appl.content.ContentOrganizationNode;
import com.lorlator.appl.course.completion.CourseQuery;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.transcript.TranscriptLink;
import com.lorlator.appl.transcript.TranscriptLinkDao;
import com.lorlator.appl.transcript.TranscriptNode;
import com.lorlator.appl.transcript.TranscriptNodeDao;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Sequence;
import com.lorlator.export.ExportHandlerFactory;
import com.lorlator.dao.appl.course.CourseAttemptDao;
import com.lorlator.dao.entry.EntryDao;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.db.CourseSession;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.hierarchy.LookupMode;
import com.lorlator.db.Query2;
import com.lorlator.db.SqlBuilder;
import com.lorlator.export.ExportHandler;
import com.lorlator.export.ExportRecord;
import com.lorlator.persistence.DataAccess;
import com.lorlator.persistence.DataAccessFactory;
import com.lorlator.db.params.IntParam;
import com.lorlator.db.params.ParamBuilder;
import com.lorlator.db.params.StringParam;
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

public class CourseEntryWriter implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final int MAX_RETRIES = 3;
	private static final int RETRY_DELAY_MINUTES = 15;

    public static final int NO_LIMIT = -1;
	 
   private final Connection connection;
   private final DatabaseType sqlErrorHandler;

   private static final String[] ENCRYPTED_STRINGS;
   private static final String[] DECRYPTED_STRINGS;

   static {
      String[] strings = new String[42];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      int segmentLength = '9';
      int position = -1;
      int key = 160;
      boolean lastBlock = false;
      while (true) {
         position++;
         char[] chars = packed.substring(position, position + segmentLength).toCharArray();
         int index = 0;
         do {
            int mask;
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
         strings[count++] = new String(chars).intern();
         position += segmentLength;
         if (position < packedLength) {
            // every further segment is preceded by its length
            segmentLength = packed.charAt(position);
            continue;
         }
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
      DECRYPTED_STRINGS = new String[42];
   }

   public CourseEntryWriter(Connection connection) {
		this.connection = connection;
		this.sqlErrorHandler = DatabaseType.forConnection(connection);
	}

	public final void processCourse(ContextManager context, String ownerId, String courseId, CourseAttempt attempt, DataAccess handler, CourseSession courseSession, ESignature2 courseSignature) {
	   try {
		   if (!connection.getAutoCommit()) {
			   connection.commit();
		   }
	   }
	   catch (SQLException e) {
		  BaseLogger.getDefaultLogger().error(decrypt(26985, -27106) + courseId + decrypt(26977, 1753) + attempt.getAttemptNumber());
		  return;
	   }
	   processCourseWithConsumer(context, ownerId, courseId, attempt, handler, courseSession, courseSignature, NO_LIMIT, CourseEntryWriter::releaseConnection);
	}
	
	public void processCourseWithConsumer(ContextManager context, String ownerId, String courseId, CourseAttempt attempt, DataAccess handler, CourseSession courseSession,
			ESignature2 courseSignature, int maxRetries, BiConsumer<Connection, EntryRecord> batchCleanupConsumer) {
		processCoursePartitioned(context, ownerId, courseId, attempt, handler, courseSession, courseSignature, NO_LIMIT);
	}
	
	private void processCourseWithRetry(ContextManager context, String ownerId, String courseId, CourseAttempt courseAttempt, CourseSession courseSession, ESignature2 courseSignature, DataAccess dataAccess, int maxRetries,
		BiConsumer<Connection, EntryRecord> batchCleanupConsumer) {
		List<EntryRecord> entries = findEntries(ownerId, courseAttempt.getQuery(), courseAttempt.getTermCode());
		EntryDao entryDao = new EntryDao(connection);
		Supplier<ContentOrganization> organization = Suppliers.memoize(() -> this.loadOrganization(courseAttempt));
		sqlErrorHandler.mark(connection, decrypt(26978, 20463));
		processEntryList(context, ownerId, courseId, courseAttempt, courseSession, courseSignature, dataAccess, entries, entryDao, organization, maxRetries, batchCleanupConsumer);
		sqlErrorHandler.mark(connection, decrypt(26958, -10543));
	}
	
	private void processEntryList(ContextManager context, String ownerId, String courseId, CourseAttempt attempt,
			CourseSession courseSession, ESignature2 courseSignature, DataAccess dataAccess, List<EntryRecord> entries, EntryDao entryDao,
			Supplier<ContentOrganization> organization, int maxRetries, BiConsumer<Connection, EntryRecord> batchCleanupConsumer) {

		int numProcessed = 0;
		int numErrored = 0;
		List<EntryRecord> failed = Lists.newArrayList();

		for (EntryRecord entry : entries) {
			BaseLogger.getDefaultLogger().debug(decrypt(26997, 27255) + entry.courseId());
			try {
				processEntry(context, attempt, courseSession, courseSignature, dataAccess, entryDao, organization, entry, batchCleanupConsumer);
				numProcessed++;
				context.getDataAccess().markProcessed(connection, EntryRecord.courseIdOf(entry));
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
					sqlErrorHandler.mark(connection, decrypt(26958, -10543));
					throw ex;
				}
			}
		}

		BaseLogger.getDefaultLogger().info(
				decrypt(26981, -3275) + numProcessed + decrypt(26990, -2146)
						+ attempt.getAttemptNumber() + decrypt(26994, 32529) + ownerId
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
				
				new Timer().schedule(new RetryTask(this, context, courseId, courseSignature, ownerId, attempt, maxRetries),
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
	
	private void processEntry(ContextManager context, CourseAttempt attempt, CourseSession courseSession, ESignature2 courseSignature,
			DataAccess dataAccess, EntryDao entryDao, Supplier<ContentOrganization> organization, EntryRecord entry,
			BiConsumer<Connection, EntryRecord> batchCleanupConsumer) {
		TranscriptDao transcriptDao = new TranscriptDao(connection, context.getDataAccess());
		transcriptDao.saveAttempt(EntryRecord.entryKeyOf(entry), attempt.getAttemptNumber(), courseSignature);
		
		writeEntry(context, entry, courseSession, courseSignature, dataAccess, entryDao, organization);
		
		batchCleanupConsumer.accept(connection, entry);
	}
	
	private void logEntryError(CourseAttempt attempt, EntryRecord entry, Exception ex) {
		BaseLogger.getDefaultLogger().log(LogLevel.ERROR,
				String.format(decrypt(27005, 22526), entry.courseId(), entry.courseCode(),
						attempt.getAttemptNumber()), ex);
	}
	
	public void writeEntry(ContextManager context, EntryRecord entry, CourseSession courseSession, ESignature2 courseSignature,
			DataAccess dataAccess, EntryDao entryDao, Supplier<ContentOrganization> organization) {
		syncCourseRecords(context, EntryRecord.courseCodeOf(entry), EntryRecord.entryKeyOf(entry), dataAccess);

		// administrative entries are skipped; open entries create an enrollment
		// instead of transcript nodes

		if (entry.status() == CourseStatus.ADMINISTRATIVE_ENTRY) {
			return;
		}
		else if (CourseAttemptState.isOpenStatus(entry.status())) {
			final CourseDetails details = CourseDetails.builder()
				.setCourseId(entry.courseId())
				.setCourseName(entry.courseCode())
				.setCourseCode(entry.courseName())
				.setAttributes(entry.attributes())
				.setInstructor(courseSession)
				.setSignatureSettings(courseSignature)
				.setOpen(true)
				.setGraded(false)
				.build();

			CompositeEnrollment.create(connection, details);
			SubmissionDao.markEntry(connection, entry.courseCode());
			AiccData.save(connection, entry.entryId(), dataAccess);
		}
		else if (organization.get() != null) {
			writeStructuredNodes(entryDao, courseSession, entry, organization.get());
		}
	}

	private void syncCourseRecords(ContextManager context, String ownerId, String entryKey, DataAccess dataAccess) {
		EntryDao.deleteEntries(connection, entryKey, dataAccess);
		
		for (Pair<String,String> course : findCourseLinks(entryKey)) {
			TranscriptDao transcriptDao = new TranscriptDao(connection, context.getDataAccess());
			transcriptDao.saveCourseLink(dataAccess, course.first, course.second, null);
		}

		CompositeEnrollment enrollment = context == null
			? (CompositeEnrollment) Enrollment.find(connection, ownerId)
			: (CompositeEnrollment) context.getDataAccess().getLoader().load(connection, ownerId);

		if (CourseAttemptState.isOpenStatus(enrollment.getStatus())) {
			TranscriptDao transcriptDao = new TranscriptDao(connection, context.getDataAccess());
			transcriptDao.saveEnrollmentDates(entryKey, enrollment.getAttemptNumber(), enrollment.getStartDate(), enrollment.getEndDate());

			SqlBuilder statusCheck = new SqlBuilder(decrypt(26957, -3692)).append(CourseStatus.toSqlList(CourseStatus.allStatuses()))
					.append(decrypt(26956, -2524))
					.appendQuery(new Query2(decrypt(26988, 23785), decrypt(26955, 18925), new StringParam(entryKey)));

			String statusSql = decrypt(26951, 1770);
			SqlBuilder statusQuery = new SqlBuilder(statusSql);
			SqlBuilder innerBuilder = new SqlBuilder(decrypt(26993, -3054));
			innerBuilder.appendBuilder(statusCheck);
			innerBuilder.append("");
			statusQuery.appendBuilder(innerBuilder);

			statusQuery.build().execute(decrypt(26982, -4240), connection);
		}
	}

	private void writeStructuredNodes(EntryDao entryDao, CourseSession courseSession, EntryRecord entry, ContentOrganization organization) {
		// only structured content gets per-node transcript records
		Pair<Pair<String,Integer>,ExportRecord> lookup = CompositeEnrollment.lookup(connection, EntryRecord.entryKeyOf(entry));
		Object launcher = ExportHandlerFactory.getHandler(lookup.first.second).createLauncher(connection, lookup.first.first, lookup.second);

		if (launcher instanceof StructuredContentLauncher) {
			List<String> attempts = entryDao.findKeys(EntryRecord.entryKeyOf(entry), false);

			List<String> locations = attempts;
			if (EntryRecord.entryIdOf(entry) != null && (attempts.isEmpty() || !attempts.get(attempts.size()-1).equals(EntryRecord.entryIdOf(entry)))) {
				locations = new ArrayList<String>(attempts.size()+1);
				locations.addAll(attempts);
				locations.add(EntryRecord.entryIdOf(entry));
			}

			for(String entryId: locations) {
				EntryDao.setPending(connection, EntryRecord.entryKeyOf(entry), true);
	
				List<TranscriptNode> nodes = organization.createTranscriptNodes(connection, courseSession,
						EntryRecord.courseIdOf(entry), EntryRecord.courseCodeOf(entry), null, EntryRecord.entryKeyOf(entry));
				List<Pair<String,String>> itemIds = new ArrayList<Pair<String,String>>();

				if (attempts.size() > 0) {
					for (TranscriptNode node : nodes) {
						itemIds.add(new Pair<String,String>(node.getNodeId(), node.getLinkId()));
					}
					entryDao.storeItems(entryId, itemIds);
				}
			}
		}
	}
   	/**
   	 * Loads the entries matching the given query and term code.
   	 */
   	private List<EntryRecord> findEntries(String ownerId, CourseQuery query, String termCode) {
   		decrypt(26954, 15376);
   		return new SqlBuilder(decrypt(26954, 15376)).appendBuilder(buildEntrySql(ownerId, query, termCode))
   				.append(decrypt(27000, 5212))
   				.append(decrypt(26954, 15376))
   				.append(decrypt(26986, -13437) + ownerId + decrypt(26950, 30961) + termCode + decrypt(27002, -12973))
   				.append(decrypt(26989, -25060))
   				.append(CourseStatus.toSqlList(new CourseStatus[]{CourseStatus.ADMINISTRATIVE_ENTRY}))
   				.appendText(decrypt(26998, -31960))
   				.query(connection, new EntryMapper(this));
   	}
	
	/**
	 * Saves a course link for every pair mapped to the given transcript completion id.
	 */
	public final void saveEntriesForCourse(Accessor accessor, DataAccess dataAccess, String transCompletId) {
		for (Pair<String,String> course : loadCourseInfo(transCompletId)) {
			TranscriptDao transcriptDao = new TranscriptDao(connection, accessor);
			transcriptDao.saveCourseLink(dataAccess, course.first, course.second, null);
		}
	}

	/**
     * Returns the id pairs mapped to a given transcript completion id.
     */
   public final List<Pair<String,String>> loadCourseInfo(String transCompletId) {
	   decrypt(26999, -30217);
		Query2 courseQuery = new Query2(decrypt(26991, 30073), decrypt(26999, -30217),
				new StringParam(transCompletId), new IntParam(CourseStatus.ADMINISTRATIVE_ENTRY.ordinal()));

		return courseQuery.build(connection, LookupMode.PAIRS);
   }
   
   /**
    * Returns the id pairs mapped to a given entry key.
    */
   public final List<Pair<String,String>> findCourseLinks(String entryKey) {
	   decrypt(26984, -25514);
		Query2 linkQuery = new Query2(decrypt(26992, -25712), decrypt(26984, -25514), new StringParam(entryKey),
				new IntParam(CourseStatus.ADMINISTRATIVE_ENTRY.ordinal()));

		return linkQuery.build(connection, LookupMode.PAIRS);
	}
   
   /**
    * Builds the entry query with the query's where clause.
    */
   private SqlBuilder buildEntrySql(String ownerId, CourseQuery query, String termCode) {
      return buildSqlFragment(ownerId, query.getWhere(), termCode);
   }
   
   /**
     * Builds the entry query with the query's alternate clause.
     */
    public static final SqlBuilder buildEntrySqlAlt(String ownerId, CourseQuery query, String termCode) {
       return buildSqlFragment(ownerId, query.getAlternate(), termCode);
    }
    
    private static SqlBuilder buildSqlFragment(String ownerId, SqlBuilder bWhere, String termCode) {
         SqlBuilder query = new SqlBuilder(decrypt(26980, 25188), ParamBuilder.ofString(ownerId), ParamBuilder.ofString(termCode));

         query.append(decrypt(26979, 3467))
               .append(decrypt(26952, 10747) + ownerId + decrypt(26987, 19671))
               .append(decrypt(27006, 1149) + termCode + decrypt(26987, 19671))
               .appendBuilder(bWhere)
               .append(decrypt(26995, 16897) + ownerId + decrypt(26987, 19671))
               .append(decrypt(27006, 1149) + termCode + decrypt(26987, 19671))
               .appendBuilder(bWhere)
               .append(decrypt(27003, 1624));

         return query;
    }
   
	public void processTranscript(ContextManager context, Transcript transcript) {
		EntryRecord entry = new EntryRecord(transcript.getOfferingCode(), transcript.getCourseName(),
				transcript.getGradingMethod(), transcript.getProgramCode(), transcript.getGrade(),
				transcript.getCompletionStatus());
		SubmissionDao submissionDao = new SubmissionDao(connection);
		EntryDao entryDao = new EntryDao(connection);
		Sequence sequence = context.getRuntime().getSequence();
		List<EntryRecord> entries = Lists.newArrayList(entry);
		CourseAttempt attempt = new CourseAttemptDao(context, connection).find(transcript.getProgramCode(), transcript.getAttempts(), transcript.getLocator());

		if (CourseStatus.isEnrollable(transcript.getCompletionStatus())
			|| CourseStatus.ADMINISTRATIVE_ENTRY.equals(transcript.getCompletionStatus())) {
			processBatch(context, transcript.getProgramCode(), attempt, sequence, submissionDao, entryDao, entries, 0);
		} else {
			Supplier<ContentOrganization> organization = Suppliers.memoize(new OrganizationSupplier(this, attempt));
			DataAccess dataAccess = DataAccessFactory.getHandler(context, transcript.getOfferingCode());
			writeEntry(context, entry, sequence, ESignature.forOffering(transcript.getOfferingCode()), dataAccess, entryDao, organization);
		}
	}

	public final void processCoursePartitioned(ContextManager context, String ownerId, String courseId, CourseAttempt attempt,
	   DataAccess handler, CourseSession courseSession, ESignature2 courseSignature, int batchSize) {
		sqlErrorHandler.mark(connection, decrypt(26978, 20463));
		SubmissionDao submissionDao = new SubmissionDao(connection);
		EntryDao entryDao = new EntryDao(connection);
		List<EntryRecord> entries = findEntries(courseId, attempt.getQuery(), attempt.getTermCode());
		
	   for (List<EntryRecord> batch : Lists.partition(entries, 1000)) {
	      processBatch(context, courseId, attempt, courseSession, submissionDao, entryDao, batch, 0);
	   }
	   
   	sqlErrorHandler.mark(connection, decrypt(26958, -10543));
   }

	/**
    * Writes a batch of entries at once and commits; the whole batch is retried
    * on retryable SQL errors.
    */
   private void processBatch(ContextManager context, String ownerId, CourseAttempt courseAttempt, CourseSession courseSession,
			SubmissionDao submissionDao, EntryDao entryDao, List<EntryRecord> batch, int attempts) {
		try {
			TranscriptDao transcriptDao = new TranscriptDao(connection, context.getDataAccess());

			ImmutableList<EntryRecord> filteredList = FluentIterable.from(batch).filter(EntryRecord.IS_ENTRY).toList();
			ImmutableList<String> entryKeys = FluentIterable.from(filteredList).transform(EntryRecord.COURSE_ID).toList();
			ImmutableList<String> courseIds = FluentIterable.from(batch).transform(EntryRecord.COURSE_ID).toList();

			submissionDao.markAll(
				FluentIterable.from(filteredList).transform(EntryRecord.ENTRY_KEY).filter(Predicates.notNull()).toList());
			entryDao.storeEntries(entryKeys, transcriptDao);

			writeTranscripts(context, ownerId, courseAttempt, courseSession, filteredList);

			transcriptDao.saveAttempts(courseIds, courseAttempt.getAttemptNumber());

			commitConnection(connection);
		}
		catch (Exception ex) {
			if (shouldRetry(ex, attempts)) {
				processBatch(context, ownerId, courseAttempt, courseSession, submissionDao, entryDao, batch, (attempts+1));
			}
		}
	} 

   private boolean shouldRetry(Exception ex, int attempts) {
      if(connection != null && (ex instanceof SQLException)
            && DatabaseType.forConnection(connection).isRetryable((SQLException)ex)) {
         return attempts < MAX_RETRIES;
      }
      else if(ex instanceof RuntimeException
            && ex.getCause() != null) {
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
   private void writeTranscripts(ContextManager context, String courseId, CourseAttempt attempt, CourseSession courseSession, List<EntryRecord> entries) {
      TranscriptNodeDao nodeDao = new TranscriptNodeDao(connection);
      TranscriptLinkDao linkDao = new TranscriptLinkDao(connection);
      TranscriptDao transcriptDao = new TranscriptDao(connection, context.getDataAccess());
      EntryDao entryDao = new EntryDao(connection);

      List<AiccData> transcripts = Lists.newArrayList();
      List<TranscriptNode> contentNodes = Lists.newArrayList();
      List<TranscriptLink> contentLinks = Lists.newArrayList();

      Map<String,AiccData> recordMap = buildTranscriptMap(entries, transcripts, courseId, attempt.getGroupId(), courseSession);
      buildTranscriptNodes(entries, attempt, transcripts, contentNodes, contentLinks, courseSession);

      AiccData.saveAll(connection, transcripts);

      nodeDao.add(contentNodes);
      linkDao.add(contentLinks);
      transcriptDao.saveRecords(recordMap, courseId);
      
      for(Map.Entry<String,AiccData> entry: recordMap.entrySet()) {
         entryDao.storeLink(entry.getKey(), entry.getValue().getLinkId());
      }
   }

   /**
    * Creates one AICC record per entry, keyed by the entry key.
    */
   private Map<String,AiccData> buildTranscriptMap(
         List<EntryRecord> entries, List<AiccData> transcripts,
         String courseId, String groupId, CourseSession courseSession) {
      Map<String,AiccData> recordMap = Maps.newHashMap();
      for(EntryRecord entry: entries) {
         AiccData record = AiccData.create(courseId, groupId, EntryRecord.courseIdOf(entry), courseSession);
         transcripts.add(record);
         recordMap.put(EntryRecord.entryKeyOf(entry), record);
      }
      return recordMap;
   }

   /**
    * For structured content, creates a record and a node for every content item of each entry.
    */
   private void buildTranscriptNodes(
         List<EntryRecord> entries, CourseAttempt attempt, List<AiccData> transcripts, List<TranscriptNode> contentNodes,
         List<TranscriptLink> contentLinks, CourseSession courseSession) {
      ExportHandler handler = ExportHandlerFactory.getHandler(attempt.getFactoryKey());

      if (handler instanceof StructuredContentLauncherFactory) {
         ContentOrganization organization = ContentOrganization.load(connection, attempt.getOrganizationId());
         for (EntryRecord entry : entries) {
            if (organization != null) {
               for (String id : organization.getPreorderedContentItemIds()) {
                  ContentOrganizationNode node = organization.getNode(id);
                  String itemId = node.getItemId();
                  AiccData tscData = AiccData.create(EntryRecord.courseCodeOf(entry), itemId, EntryRecord.courseIdOf(entry), courseSession);
                  TranscriptNode tscNode = new TranscriptNode(tscData.getLinkId(), id, EntryRecord.entryKeyOf(entry));

                  transcripts.add(tscData);
                  contentNodes.add(tscNode);
               }
               collectNodes(contentLinks, organization, EntryRecord.entryKeyOf(entry), organization.getRootNodes().getNodeIdList());
            }
         }
      }
   }
   
   /**
    * Adds a link for every non-leaf node below the given nodes.
    */
   private void collectNodes(List<TranscriptLink> contentLinks, ContentOrganization organization, String entryId, List<String> nodeIds) {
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

   private ContentOrganization loadOrganization(CourseAttempt attempt) {
		return ContentOrganization.load(connection, attempt.getOrganizationId());
	}
   
	private static void releaseConnection(Connection con, EntryRecord entry) {
		ResourceUtil.close(con);
	}

	private static String decrypt(int id, int seed) {
		int index = (id ^ 0x696f) & 0xffff;
		if (DECRYPTED_STRINGS[index] == null) {
			char[] chars = ENCRYPTED_STRINGS[index].toCharArray();
			int shift;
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
					lowKey = ((lowKey >>> 3 | lowKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ highKey);
					highKey = ((highKey >>> 3 | highKey << 5) ^ chars[i]) & 0xff;
				}
			}
			DECRYPTED_STRINGS[index] = new String(chars).intern();
		}
		return DECRYPTED_STRINGS[index];
	}
	
}
