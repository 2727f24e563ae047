package com.lorlator.appl.course;

import com.google.common.base.Predicates;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.adapters.courseware.struct.StructuredContentLauncher;
import com.lorlator.adapters.courseware.struct.StructuredContentLauncherFactory;
import com.lorlator.aicc.runtime.data.item.AiccItemUpdater;
import com.lorlator.appl.ar.writer.ArTranscriptWriter;
import com.lorlator.appl.content.ContentOrganization;
import com.lorlator.appl.content.ContentOrganizationNode;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.course.module.CourseModule2;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.transcript.ClusterRecorder;
import com.lorlator.appl.transcript.TranscriptDao;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.transcript.TranscriptLink;
import com.lorlator.appl.transcript.TranscriptNode;
import com.lorlator.audit.AuditLogger;
import com.lorlator.audit.AuthSessionFactory;
import com.lorlator.core.ContextManager;
import com.lorlator.core.launcher.ContentLauncherRegistry;
import com.lorlator.dao.appl.course.CourseHelper;
import com.lorlator.dao.content.CourseDataAccess;
import com.lorlator.dao.course.TranscriptDao2;
import com.lorlator.graph.ParamType;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.db.Named;
import com.lorlator.graph.SqlBuilder;
import com.lorlator.graph.SqlParameter;
import com.lorlator.graph.SqlQuery;
import com.lorlator.launch.ContentLauncherBase;
import com.lorlator.feature.FeatureInfo;
import com.lorlator.util.JdbcUtils;
import com.lorlator.util.Pair;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.function.BiConsumer;

public class CourseTranscriptProcessor implements Serializable {
   private static final long serialVersionUID = 1L;
   private static final int MAX_ATTEMPTS = 3;
   private static final int RETRY_MINUTES = 15;
   public static final int NO_RETRY = -1;
   private final Connection connection;
   private final DatabaseType sqlErrorHandler;
   private static final String[] ENCODED;
   private static final String[] DECODED;

   // Unpacks the encoded string table that decode() reads from
   static {
      String[] decoded = new String[42];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char segmentLength = '\u0007';
      int position = -1;
      int seed = 100;
      boolean secondPass = false;
      while (true) {
         position++;
         char[] chars = packed.substring(position, position + segmentLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 51;
                  break;
               case 1:
                  mask = 242;
                  break;
               case 2:
                  mask = 238;
                  break;
               case 3:
                  mask = 123;
                  break;
               case 4:
                  mask = 115;
                  break;
               case 5:
                  mask = 135;
                  break;
               default:
                  mask = 200;
                  break;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ mask));
            index++;
         } while (index < chars.length);
         decoded[count++] = new String(chars).intern();
         position += segmentLength;
         if (position < packedLength) {
            segmentLength = packed.charAt(position);
            continue;
         }
         if (secondPass) {
            break;
         }
         secondPass = true;
         packed = "";
         packedLength = packed.length();
         segmentLength = '\u000f';
         position = -1;
         seed = 109;
      }
      ENCODED = decoded;
      DECODED = new String[42];
   }

   public CourseTranscriptProcessor(Connection connection) {
      this.connection = connection;
      this.sqlErrorHandler = DatabaseType.forConnection(connection);
   }

   public final void commitAndProcess(ContextManager context, String entryId, String learnerId, CourseOffering offering, AuditLogger logger, Named named, SignatureContext signature) {
      try {
         if (!this.connection.getAutoCommit()) {
            this.connection.commit();
         }
      } catch (SQLException exception) {
         LoggerFactory.getLogger().error(decode(-11891, 11413) + learnerId + decode(-11901, -2872) + offering.getId());
         return;
      }

      this.runCourse(context, entryId, learnerId, offering, logger, named, signature, NO_RETRY, CourseTranscriptProcessor::releaseConnection);
   }

   public void runCourse(ContextManager context, String entryId, String learnerId, CourseOffering offering, AuditLogger logger, Named named, SignatureContext signature, int attemptNumber, BiConsumer<Connection, CourseEntry2> callback) {
      this.processCourseBatched(context, entryId, learnerId, offering, logger, named, signature, NO_RETRY);
   }

   private void runWithLocks(ContextManager context, String entryId, String learnerId, CourseOffering offering, Named named, SignatureContext signature, AuditLogger logger, int attemptNumber, BiConsumer<Connection, CourseEntry2> callback) {
      List<CourseEntry2> entries = this.findCoursePairsFor(entryId, offering.getModule(), offering.getSelectId());
      CourseDataAccess dao = new CourseDataAccess(this.connection);
      Supplier<ContentOrganization> organizationLoader = Suppliers.memoize(() -> this.loadOrganization(offering));
      this.sqlErrorHandler.execute(this.connection, decode(-11893, 21677));
      this.processEntries(context, entryId, learnerId, offering, named, signature, logger, entries, dao, organizationLoader, attemptNumber, callback);
      this.sqlErrorHandler.execute(this.connection, decode(-11874, -19351));
   }

   private void processEntries(ContextManager context, String entryId, String learnerId, CourseOffering offering, Named named, SignatureContext signature, AuditLogger logger, List<CourseEntry2> entries, CourseDataAccess dao, Supplier<ContentOrganization> organizationLoader, int retryCount, BiConsumer<Connection, CourseEntry2> callback) {
      int successful = 0;
      int skipLogging = CourseStatus.haltFlag();
      int failed = 0;
      List<CourseEntry2> failedEntries = Lists.newArrayList();
      Iterator<CourseEntry2> iterator = entries.iterator();
      while (iterator.hasNext()) {
         CourseEntry2 courseEntry = iterator.next();
         LoggerFactory.getLogger().debug(decode(-11881, -4183) + courseEntry.getUserId());

         try {
            this.processEntry(context, offering, named, signature, logger, dao, organizationLoader, courseEntry, callback);
            ++successful;
            context.getAppContext().entryProcessed(this.connection, CourseEntry2.userIdOf(courseEntry));
         } catch (RuntimeException exception) {
            if (exception.getCause() != null && exception.getCause() instanceof SQLException && this.sqlErrorHandler.isRetryable((SQLException) exception.getCause())) {
               JdbcUtils.rollbackQuietly(this.connection);
               failedEntries.add(courseEntry);
               ++failed;
               this.logEntryFailure(offering, courseEntry, exception);
               if (skipLogging == 0) {
                  continue;
               }
            }

            this.sqlErrorHandler.execute(this.connection, decode(-11874, -19351));
            throw exception;
         }

         if (skipLogging != 0) {
            break;
         }
      }

      LoggerFactory.getLogger().info(decode(-11894, -19509) + successful + decode(-11889, 29595) + offering.getId() + decode(-11890, -26585) + entryId + decode(-11897, 29030) + failed + decode(-11888, -22370));
      if (retryCount == NO_RETRY || failedEntries.size() <= 0) {
         LoggerFactory.getLogger().info("" + failedEntries.size() + decode(-11865, 5242));
         return;
      }

      if (retryCount == 0) {
         LoggerFactory.getLogger().info("" + failedEntries.size() + decode(-11878, -8142));
         this.processEntries(context, entryId, learnerId, offering, named, signature, logger, failedEntries, dao, organizationLoader, retryCount + 1, callback);
         if (skipLogging == 0) {
            return;
         }
      }

      if (retryCount < MAX_ATTEMPTS) {
         LoggerFactory.getLogger().info("" + failedEntries.size() + decode(-11867, -25114) + RETRY_MINUTES + decode(-11871, 12056));
         new Timer().schedule(new RetryTask(this, context, learnerId, signature, entryId, offering, retryCount), 900000L);
         if (skipLogging == 0) {
            return;
         }
      }

      LoggerFactory.getLogger().info("" + failedEntries.size() + decode(-11862, 8993) + 4 + decode(-11899, 20012));
      if (skipLogging != 0) {
         LoggerFactory.getLogger().info("" + failedEntries.size() + decode(-11865, 5242));
      }
   }

   private void processEntry(ContextManager context, CourseOffering offering, Named named, SignatureContext signature, AuditLogger logger, CourseDataAccess dao, Supplier<ContentOrganization> organizationLoader, CourseEntry2 entry, BiConsumer<Connection, CourseEntry2> callback) {
      (new TranscriptDao2(this.connection, context.getAppContext())).updateStatus(CourseEntry2.transcriptIdOf(entry), offering.getId(), signature);
      this.recordEntry(context, entry, named, signature, logger, dao, organizationLoader);
      callback.accept(this.connection, entry);
   }

   private void logEntryFailure(CourseOffering offering, CourseEntry2 entry, Exception exception) {
      LoggerFactory.getLogger().log(LogLevel.ERROR, String.format(decode(-11882, 3917), entry.getUserId(), entry.getCourseId(), Integer.valueOf(offering.getId())), exception);
   }

   public void recordEntry(ContextManager context, CourseEntry2 entry, Named named, SignatureContext signature, AuditLogger logger, CourseDataAccess dao, Supplier<ContentOrganization> organizationLoader) {
      this.resetCourseEntries(context, CourseEntry2.courseIdOf(entry), CourseEntry2.transcriptIdOf(entry), logger);
      int skipLogging = CourseStatus.proceedFlag();
      if (entry.getStatus() == CourseStatus.ADMINISTRATIVE_ENTRY) {
         return;
      }

      if (CourseStatus.isCompleted(entry.getStatus())) {
         CourseRecord.applyAction(this.connection, CourseActionBuilder.create().userId(entry.getUserId()).courseId(entry.getCourseId()).transcriptId(entry.getTranscriptId()).result(entry.getResult()).actor(named).signature(signature).recordCompletion(true).sendNotification(false).build());
         ArTranscriptWriter.resetForCourse(this.connection, entry.getCourseId());
         AiccItemUpdater.resetItem(this.connection, entry.getItemId(), logger);
         if (skipLogging != 0) {
            return;
         }
      }

      if (organizationLoader.get() != null) {
         this.addTranscriptNodes(dao, named, entry, organizationLoader.get());
      }
   }

   private void resetCourseEntries(ContextManager context, String courseEntryId, String oid, AuditLogger logger) {
      int skipLogging = CourseStatus.proceedFlag();
      CourseDataAccess.deleteForTranscript(this.connection, oid, logger);

      for (Pair<String, String> pair : this.findCoursePairs(oid)) {
         (new TranscriptDao2(this.connection, context.getAppContext())).removeEntry(logger, pair.first, pair.second, null);
         if (skipLogging == 0) {
            break;
         }
      }

      CourseRecord record = context == null ? CourseRecord.load(this.connection, courseEntryId) : (CourseRecord) context.getAppContext().getCourseCache().get(this.connection, courseEntryId);
      if (CourseStatus.isCompleted(record.getStatus())) {
         (new TranscriptDao2(this.connection, context.getAppContext())).resetEntry(oid, record.getResetLevel().intValue(), record.getResetMode(), record.getResetScope());
         SqlBuilder clause1 = (new SqlBuilder(decode(-11877, 10515))).append(CourseStatus.toSqlList(CourseStatus.finalStatuses())).append(decode(-11895, 23726)).appendQuery(new SqlQuery(decode(-11875, -8033), decode(-11872, 16230), SqlParameter.of(oid)));
         String deleteSqlText = decode(-11902, -15709);
         SqlBuilder deleteSql = new SqlBuilder(deleteSqlText);
         deleteSql.appendSql((new SqlBuilder(decode(-11873, 28441))).appendSql(clause1).append(""));
         deleteSql.named(decode(-11869, -25222)).update(this.connection);
      }
   }

   private void addTranscriptNodes(CourseDataAccess dao, Named named, CourseEntry2 entry, ContentOrganization courseOrg) {
      int skipLogging = CourseStatus.haltFlag();
      Pair<Pair<String, Integer>, FeatureInfo> ids = CourseRecord.findLaunchInfo(this.connection, CourseEntry2.transcriptIdOf(entry));
      ContentLauncherBase handler = ContentLauncherRegistry.INSTANCE.getLauncher(((Integer) ((Pair) ids.first).second).intValue());
      if (handler.createLauncher(this.connection, (String) ((Pair) ids.first).first, ids.second) instanceof StructuredContentLauncher) {
         List<String> originalTargetIds = dao.findTargetIds(CourseEntry2.transcriptIdOf(entry), false);
         List<String> targetIds;
         if (CourseEntry2.itemIdOf(entry) != null && (originalTargetIds.isEmpty() || !originalTargetIds.get(originalTargetIds.size() - 1).equals(CourseEntry2.itemIdOf(entry)))) {
            targetIds = new ArrayList<>(originalTargetIds.size() + 1);
            targetIds.addAll(originalTargetIds);
            targetIds.add(CourseEntry2.itemIdOf(entry));
            if (skipLogging != 0) {
               targetIds = originalTargetIds;
            }
         } else {
            targetIds = originalTargetIds;
         }

         Iterator<String> iterator = targetIds.iterator();
         do {
            if (!iterator.hasNext()) {
               return;
            }

            String targetId = iterator.next();
            CourseDataAccess.resetNodes(this.connection, CourseEntry2.transcriptIdOf(entry), true);
            List<TranscriptNode> insertNodes = courseOrg.createTranscriptNodes(this.connection, named, CourseEntry2.userIdOf(entry), CourseEntry2.courseIdOf(entry), null, CourseEntry2.transcriptIdOf(entry));
            List<Pair<String, String>> connectEntries = new ArrayList<>();
            if (originalTargetIds.size() > 0) {
               for (TranscriptNode insertNode : insertNodes) {
                  connectEntries.add(new Pair(insertNode.getTranscriptId(), insertNode.getNodeId()));
                  if (skipLogging != 0) {
                     break;
                  }
               }

               dao.linkNodes(targetId, connectEntries);
            }
         } while (skipLogging == 0);
      }
   }

   private List<CourseEntry2> findCoursePairsFor(String offeringId, CourseModule2 module, String currentSelectId) {
      decode(-11884, 30283);
      return (new SqlBuilder(decode(-11884, 30283))).appendSql(this.buildSqlFor(offeringId, module, currentSelectId)).append(decode(-11879, -13121)).append(decode(-11884, 30283)).append(decode(-11861, -17095) + JdbcUtils.escapeSql(offeringId) + decode(-11866, 25846) + JdbcUtils.escapeSql(currentSelectId) + decode(-11883, -17723)).append(decode(-11892, -6416)).append(CourseStatus.toSqlList(new CourseStatus[]{CourseStatus.ADMINISTRATIVE_ENTRY})).named(decode(-11870, -13818)).queryList(this.connection, new EntryMapper(this));
   }

   public final void removeEntries(ContextManager context, AuditLogger logger, String oid) {
      int skipLogging = CourseStatus.proceedFlag();
      Iterator<Pair<String, String>> iterator = this.findEntryPairs(oid).iterator();

      while (iterator.hasNext()) {
         Pair<String, String> pair = iterator.next();
         (new TranscriptDao2(this.connection, context)).removeEntry(logger, pair.first, pair.second, null);
         if (skipLogging == 0) {
            break;
         }
      }
   }

   public final List<Pair<String, String>> findEntryPairs(String oid) {
      decode(-11904, -22758);
      return (new SqlQuery(decode(-11886, -8322), decode(-11904, -22758), SqlParameter.of(oid), SqlParameter.of(CourseStatus.ADMINISTRATIVE_ENTRY.ordinal()))).queryList(this.connection, ParamType.STRING_PAIR);
   }

   public final List<Pair<String, String>> findCoursePairs(String offeringId) {
      decode(-11868, -16127);
      return (new SqlQuery(decode(-11903, 32135), decode(-11868, -16127), SqlParameter.of(offeringId), SqlParameter.of(CourseStatus.ADMINISTRATIVE_ENTRY.ordinal()))).queryList(this.connection, ParamType.STRING_PAIR);
   }

   private SqlBuilder buildSqlFor(String offeringId, CourseModule2 module, String currentSelectId) {
      return buildEntryQuery(offeringId, module.getEntryFromClause(), currentSelectId);
   }

   public static final SqlBuilder buildCourseSql(String offeringId, CourseModule2 module, String currentSelectId) {
      return buildEntryQuery(offeringId, module.getCourseFromClause(), currentSelectId);
   }

   private static SqlBuilder buildEntryQuery(String offeringId, SqlBuilder entryFromClause, String currentSelectId) {
      SqlBuilder sql = new SqlBuilder().appendClause(decode(-11885, -22566), SqlParameter.of(offeringId), SqlParameter.of(currentSelectId));
      sql.append(decode(-11898, 13240)).append(decode(-11887, -21303) + JdbcUtils.escapeSql(offeringId) + decode(-11896, 2577)).append(decode(-11876, -9668) + JdbcUtils.escapeSql(currentSelectId) + decode(-11896, 2577)).appendSql(entryFromClause).append(decode(-11900, -11530) + JdbcUtils.escapeSql(offeringId) + decode(-11896, 2577)).append(decode(-11876, -9668) + JdbcUtils.escapeSql(currentSelectId) + decode(-11896, 2577)).appendSql(entryFromClause).append(decode(-11880, 14012));
      return sql;
   }

   public final void processTranscript(ContextManager context, Transcript entry) {
      CourseEntry2 oid = new CourseEntry2(entry.getUserId(), entry.getTranscriptId(), entry.getItemId(), entry.getCourseId(), entry.getGradeLabel(), entry.getStatus());
      ArTranscriptWriter transcriptWriter = new ArTranscriptWriter(this.connection);
      int skipLogging = CourseStatus.proceedFlag();
      CourseDataAccess courseDao = new CourseDataAccess(this.connection);
      Named idSequence = context.getUserSession().getActor();
      List<CourseEntry2> entries = Lists.newArrayList(new CourseEntry2[]{oid});
      CourseHelper helper = new CourseHelper(context, this.connection);
      CourseOffering offering = helper.findOffering(entry.getCourseId(), entry.getOfferingCode(), entry.getOrganization());
      if (CourseStatus.isBulkStatus(entry.getStatus()) || CourseStatus.ADMINISTRATIVE_ENTRY.equals(entry.getStatus())) {
         this.processBatch(context, entry.getCourseId(), offering, idSequence, transcriptWriter, courseDao, entries, 0);
         if (skipLogging != 0) {
            return;
         }
      }

      Supplier<ContentOrganization> organizationLoader = Suppliers.memoize(new OrganizationSupplier(this, offering));
      AuditLogger logger = AuthSessionFactory.create(context, entry.getUserId());
      this.recordEntry(context, oid, idSequence, ESignatureHelper.forUser(entry.getUserId()), logger, courseDao, organizationLoader);
   }

   /** Moves the learners of the course to the version, as a migration job asked by the requestor and signed by the signer. */
   public final void process(ContextManager ctx, String requestorUserId, String courseId, CourseOffering offering, AuditLogger logger, java.util.Locale locale, String signerUserId, int revisionNumber) {
      this.processCourseBatched(ctx, requestorUserId, courseId, offering, logger, ctx.getUserSession().getActor(), ESignatureHelper.forUser(signerUserId), revisionNumber);
   }

   public final void processCourseBatched(ContextManager ctx, String selectedCourseId, String offeringId, CourseOffering offering, AuditLogger logger, Named named, SignatureContext signature, int syncSequenceId) {
      this.sqlErrorHandler.execute(this.connection, decode(-11893, 21677));
      List<CourseEntry2> entries = this.findCoursePairsFor(offeringId, offering.getModule(), offering.getSelectId());
      ArTranscriptWriter transcriptWriter = new ArTranscriptWriter(this.connection);
      int skipLogging = CourseStatus.haltFlag();
      CourseDataAccess dao = new CourseDataAccess(this.connection);

      for (List<CourseEntry2> batch : Lists.partition(entries, 1000)) {
         this.processBatch(ctx, offeringId, offering, named, transcriptWriter, dao, batch, 0);
         if (skipLogging != 0) {
            break;
         }
      }

      this.sqlErrorHandler.execute(this.connection, decode(-11874, -19351));
   }

   private void processBatch(ContextManager ctx, String selectedCourseId, CourseOffering offering, Named named, ArTranscriptWriter transcriptWriter, CourseDataAccess dao, List<CourseEntry2> entries, int syncSequenceId) {
      try {
         TranscriptDao2 transcriptDao = new TranscriptDao2(this.connection, ctx.getAppContext());
         List<CourseEntry2> filtered = FluentIterable.from(entries).filter(CourseEntry2.NEEDS_RESET).toList();
         List<String> entryIds = FluentIterable.from(filtered).transform(CourseEntry2.USER_ID).toList();
         List<String> allEntryIds = FluentIterable.from(entries).transform(CourseEntry2.USER_ID).toList();
         List<String> aoIds = FluentIterable.from(filtered).transform(CourseEntry2.TRANSCRIPT_ID).filter(Predicates.notNull()).toList();
         transcriptWriter.resetAll(aoIds);
         dao.deleteForEntries(entryIds, transcriptDao);
         this.collectAiccRecords(ctx, selectedCourseId, offering, named, filtered);
         transcriptDao.updateEntries(allEntryIds, offering.getId());
         this.commitConnection(this.connection);
      } catch (Exception exception) {
         if (this.shouldRetry(exception, syncSequenceId)) {
            this.processBatch(ctx, selectedCourseId, offering, named, transcriptWriter, dao, entries, syncSequenceId + 1);
         }
      }
   }

   private boolean shouldRetry(Exception exception, int currentSyncSequenceId) {
      if (this.connection != null && exception instanceof SQLException) {
         DatabaseType sqlErrorHandler = DatabaseType.forConnection(this.connection);
         if (sqlErrorHandler.isRetryable((SQLException) exception)) {
            return currentSyncSequenceId < MAX_ATTEMPTS;
         }
      } else if (exception instanceof RuntimeException && exception.getCause() != null && (exception.getCause() instanceof SQLException || exception.getCause() instanceof RuntimeException)) {
         return this.shouldRetry((Exception) exception.getCause(), currentSyncSequenceId);
      }

      throw new RuntimeException(exception);
   }

   private void collectAiccRecords(ContextManager ctx, String selectedCourseId, CourseOffering offering, Named named, List<CourseEntry2> filtered) {
      TranscriptDao nodeDao = new TranscriptDao(this.connection);
      ClusterRecorder userUpdater = new ClusterRecorder(this.connection);
      TranscriptDao2 dao = new TranscriptDao2(this.connection, ctx.getAppContext());
      CourseDataAccess courseDao = new CourseDataAccess(this.connection);
      List<AiccItemUpdater> aiccItemUpdaters = Lists.newArrayList();
      List<TranscriptNode> transcriptNodes = Lists.newArrayList();
      List<TranscriptLink> transcriptLinks = Lists.newArrayList();
      Map<String, AiccItemUpdater> courseEntries = this.mapEntries(filtered, aiccItemUpdaters, selectedCourseId, offering.getUniqueId(), named);
      this.collectContentRecords(filtered, offering, aiccItemUpdaters, transcriptNodes, transcriptLinks, named);
      int processSequential = CourseStatus.haltFlag();
      AiccItemUpdater.insertAll(this.connection, aiccItemUpdaters);
      nodeDao.insertNodes(transcriptNodes);
      userUpdater.insertLinks(transcriptLinks);
      dao.insertItems(courseEntries, selectedCourseId);

      for (Map.Entry<String, AiccItemUpdater> courseEntry : courseEntries.entrySet()) {
         courseDao.linkItem(courseEntry.getKey(), courseEntry.getValue().getId());
         if (processSequential != 0) {
            break;
         }
      }
   }

   private Map<String, AiccItemUpdater> mapEntries(List<CourseEntry2> filtered, List<AiccItemUpdater> aiccItemUpdaters, String offeringId, String courseUniqueId, Named named) {
      Map<String, AiccItemUpdater> courseEntries = Maps.newHashMap();
      int processSequential = CourseStatus.proceedFlag();
      Iterator<CourseEntry2> iterator = filtered.iterator();
      while (iterator.hasNext()) {
         CourseEntry2 entry = iterator.next();
         AiccItemUpdater updater = AiccItemUpdater.create(offeringId, courseUniqueId, CourseEntry2.userIdOf(entry), named);
         aiccItemUpdaters.add(updater);
         courseEntries.put(CourseEntry2.transcriptIdOf(entry), updater);
         if (processSequential == 0) {
            break;
         }
      }

      return courseEntries;
   }

   private void collectContentRecords(List<CourseEntry2> filtered, CourseOffering offering, List<AiccItemUpdater> aiccItemUpdaters, List<TranscriptNode> transcriptNodes, List<TranscriptLink> transcriptLinks, Named named) {
      ContentLauncherBase handler = ContentLauncherRegistry.INSTANCE.getLauncher(offering.getLauncherType());
      int processSequential = CourseStatus.haltFlag();
      if (handler instanceof StructuredContentLauncherFactory) {
         ContentOrganization organization = ContentOrganization.load(this.connection, offering.getOrganizationId());
         Iterator<CourseEntry2> iterator = filtered.iterator();

         do {
            if (!iterator.hasNext()) {
               return;
            }

            CourseEntry2 entry = iterator.next();
            if (organization != null) {
               for (String nodeId : organization.getPreorderedContentItemIds()) {
                  String itemId = organization.getNode(nodeId).getItemId();
                  AiccItemUpdater updater = AiccItemUpdater.create(CourseEntry2.courseIdOf(entry), itemId, CourseEntry2.userIdOf(entry), named);
                  TranscriptNode node = new TranscriptNode(updater.getId(), nodeId, CourseEntry2.transcriptIdOf(entry));
                  aiccItemUpdaters.add(updater);
                  transcriptNodes.add(node);
                  if (processSequential != 0) {
                     break;
                  }
               }

               this.collectTranscriptLinks(transcriptLinks, organization, CourseEntry2.transcriptIdOf(entry), organization.getRootNodes().getNodeIdList());
            }
         } while (processSequential == 0);
      }
   }

   private void collectTranscriptLinks(List<TranscriptLink> transcriptLinks, ContentOrganization organization, String transcriptNodeId, List<String> nodeIds) {
      int skipLogging = CourseStatus.proceedFlag();
      Iterator<String> iterator = nodeIds.iterator();
      while (iterator.hasNext()) {
         String entry = iterator.next();
         ContentOrganizationNode node = organization.getNode(entry);
         if (!node.isLeaf()) {
            transcriptLinks.add(new TranscriptLink(transcriptNodeId, entry, 0));
            this.collectTranscriptLinks(transcriptLinks, organization, transcriptNodeId, node.getChildNodes().getNodeIdList());
         }

         if (skipLogging == 0) {
            break;
         }
      }
   }

   private void commitConnection(Connection connection) {
      try {
         if (!connection.getAutoCommit()) {
            connection.commit();
         }

      } catch (Exception exception) {
         throw new RuntimeException(exception);
      }
   }

   private void rollbackConnection(Connection connection) {
      try {
         if (!connection.getAutoCommit()) {
            connection.rollback();
         }

      } catch (Exception exception) {
         throw new RuntimeException(exception);
      }
   }

   private ContentOrganization loadOrganization(CourseOffering offering) {
      return ContentOrganization.load(this.connection, offering.getOrganizationId());
   }

   private static void releaseConnection(Connection connection, CourseEntry2 entry) {
      JdbcUtils.commitQuietly(connection);
   }

   static Connection getConnection(CourseTranscriptProcessor courseTranscriptProcessor) {
      return courseTranscriptProcessor.connection;
   }

   // Decodes the string with the given id on first use and caches it
   private static String decode(int id, int key) {
      int index = (id ^ 0xffffd183) & 0xffff;
      if (DECODED[index] == null) {
         char[] chars = ENCODED[index].toCharArray();
         int[] seeds = {
            153, 28, 229, 75, 159, 12, 251, 127, 249, 244, 168, 221, 215, 22, 99, 119,
            66, 69, 67, 213, 70, 177, 179, 216, 87, 170, 147, 182, 54, 246, 13, 86,
            139, 248, 166, 115, 64, 33, 44, 65, 26, 107, 169, 111, 154, 122, 144, 40,
            214, 16, 222, 123, 27, 233, 121, 228, 125, 19, 185, 113, 61, 181, 243, 72,
            190, 8, 93, 96, 14, 37, 150, 218, 0, 118, 85, 45, 202, 227, 156, 206,
            56, 161, 10, 236, 60, 52, 29, 255, 172, 80, 120, 59, 151, 223, 200, 106,
            126, 90, 76, 31, 100, 247, 178, 186, 242, 78, 252, 158, 162, 41, 207, 234,
            217, 1, 148, 163, 77, 226, 108, 9, 25, 157, 58, 97, 82, 11, 254, 145,
            21, 191, 205, 253, 142, 231, 71, 164, 36, 137, 3, 131, 199, 43, 24, 128,
            224, 95, 101, 238, 240, 114, 209, 197, 124, 141, 138, 98, 53, 152, 165, 146,
            112, 23, 20, 116, 105, 63, 7, 34, 194, 2, 79, 132, 189, 15, 130, 140,
            175, 94, 50, 235, 68, 55, 193, 18, 167, 88, 5, 239, 73, 204, 134, 203,
            92, 232, 103, 173, 83, 176, 35, 109, 42, 198, 187, 171, 46, 39, 211, 160,
            49, 201, 192, 225, 84, 38, 136, 220, 196, 210, 180, 110, 17, 219, 212, 155,
            188, 102, 195, 129, 133, 30, 184, 237, 241, 47, 149, 51, 117, 174, 245, 74,
            32, 6, 230, 89, 208, 4, 183, 91, 48, 62, 104, 81, 143, 250, 57, 135
         };
         int seed = seeds[chars[0] & 0xff];
         int evenKey = (key & 0xff) - seed;
         if (evenKey < 0) {
            evenKey += 256;
         }

         int oddKey = ((key & 0xffff) >>> 8) - seed;
         if (oddKey < 0) {
            oddKey += 256;
         }

         for (int position = 0; position < chars.length; position++) {
            if (position % 2 == 0) {
               chars[position] = (char) (chars[position] ^ evenKey);
               evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
            } else {
               chars[position] = (char) (chars[position] ^ oddKey);
               oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
            }
         }

         DECODED[index] = new String(chars).intern();
      }

      return DECODED[index];
   }
}
