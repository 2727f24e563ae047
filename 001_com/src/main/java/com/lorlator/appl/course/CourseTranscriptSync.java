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
import com.lorlator.aicc.model.data.record.AiccCourse;
import com.lorlator.appl.CourseLookup;
import com.lorlator.appl.content.ContentOrganization;
import com.lorlator.appl.content.ContentOrganizationNode;
import com.lorlator.appl.context.RequestContext;
import com.lorlator.appl.course.options.CourseOptions;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.esignature.SignatureInfo;
import com.lorlator.appl.transcript.TranscriptClusterWriter;
import com.lorlator.appl.transcript.TranscriptDao;
import com.lorlator.appl.transcript.TranscriptLink;
import com.lorlator.appl.transcript.TranscriptNode;
import com.lorlator.appl.transcript.TranscriptRecord;
import com.lorlator.core.ContextManager;
import com.lorlator.core.CourseRuntime;
import com.lorlator.core.launcher.registry.LauncherRegistry;
import com.lorlator.dao.appl.course.CourseInfoLoader;
import com.lorlator.dao.attempt.AttemptDao;
import com.lorlator.dao.transcript.EnrollmentDao;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.hierarchy.KeywordQuery;
import com.lorlator.hierarchy.LookupMode;
import com.lorlator.hierarchy.SessionInfo;
import com.lorlator.hierarchy.SqlBuilder;
import com.lorlator.launch.ContentLauncher;
import com.lorlator.launch.ContentLauncherFactory;
import com.lorlator.launch.FieldDefinition;
import com.lorlator.lookup.ConnectionLock;
import com.lorlator.lookup.LookupFactory;
import com.lorlator.jdbc.IntParam;
import com.lorlator.jdbc.ParamBuilder;
import com.lorlator.jdbc.StringParam;
import com.lorlator.tx.course.CompletionRules;
import com.lorlator.util.Pair;
import com.lorlator.util.ResourceUtil;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.util.logging.LogLevel;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.function.BiConsumer;

public class CourseTranscriptSync
    implements Serializable
{

    public CourseTranscriptSync(Connection connection)
    {
        this.connection = connection;
        lockManager = DatabaseType.forConnection(connection);
    }

    public final void syncCourse(ContextManager contextmanager, String courseId, String userId, CourseInfo courseInfo, ConnectionLock connectionLock, SessionInfo sessionInfo, SignatureInfo signatureInfo)
    {
        try
        {
            if(!connection.getAutoCommit())
                connection.commit();
        }
        catch(SQLException sqle)
        {
            AbstractLogger.getLogger().error((new StringBuilder()).append(decode(24895, 25110)).append(userId).append(decode(24889, -25438)).append(courseInfo.getId()).toString());
            return;
        }
        syncCourseWithRetry(contextmanager, courseId, userId, courseInfo, connectionLock, sessionInfo, signatureInfo, -1, CourseTranscriptSync::releaseConnection);
    }

    public void syncCourseWithRetry(ContextManager contextmanager, String courseId, String userId, CourseInfo courseInfo, ConnectionLock connectionLock, SessionInfo sessionInfo, SignatureInfo signatureInfo, int delay, BiConsumer<Connection, CourseEntry> errorCallback)
    {
        syncCourseBatch(contextmanager, courseId, userId, courseInfo, connectionLock, sessionInfo, signatureInfo, -1);
    }

    private void runCourseSync(ContextManager contextManager, String courseId, String userId, CourseInfo courseInfo, SessionInfo sessionInfo, SignatureInfo signatureInfo, ConnectionLock connectionLock, int delay, BiConsumer<Connection, CourseEntry> errorCallback)
    {
        List<CourseEntry> entries = findEntries(courseId, courseInfo.getOptions(), courseInfo.getOrderBy());
        AttemptDao attemptDao = new AttemptDao(connection);
        Supplier<ContentOrganization> organizationCache = Suppliers.memoize(() -> loadOrganization(courseInfo));
        lockManager.execute(connection, decode(24887, -5074));
        syncEntries(contextManager, courseId, userId, courseInfo, sessionInfo, signatureInfo, connectionLock, entries, attemptDao, organizationCache, delay, errorCallback);
        lockManager.execute(connection, decode(24894, 25722));
    }

    private void syncEntries(ContextManager contextManager, String courseId, String userId, CourseInfo courseInfo, SessionInfo sessionInfo, SignatureInfo signatureInfo, ConnectionLock connectionLock, List<CourseEntry> entries, AttemptDao attemptDao, Supplier<ContentOrganization> organizationCache, int delay, BiConsumer<Connection, CourseEntry> errorCallback)
    {
        int successCount = 0;
        int expiredLock = 0;
        List<CourseEntry> failedEntries = Lists.newArrayList();
        for(CourseEntry entry : entries)
        {
            AbstractLogger.getLogger().debug((new StringBuilder()).append(decode(24882, -2047)).append(entry.getUserId()).toString());
            try
            {
                syncEntry(contextManager, courseInfo, sessionInfo, signatureInfo, connectionLock, attemptDao, organizationCache, entry, errorCallback);
                successCount++;
                contextManager.getRequestContext().refresh(connection, CourseEntry.transcriptIdOf(entry));
            }
            catch(RuntimeException e)
            {
                if(e.getCause() != null && (e.getCause() instanceof SQLException) && lockManager.isRetryable((SQLException) e.getCause()))
                {
                    // Retryable database failure: keep the entry for a later pass
                    ResourceUtil.reset(connection);
                    failedEntries.add(entry);
                    expiredLock++;
                    logEntryFailure(courseInfo, entry, e);
                    continue;
                }
                lockManager.execute(connection, decode(24894, 25722));
                throw e;
            }
        }

        AbstractLogger.getLogger().info((new StringBuilder()).append(decode(24873, 18088)).append(successCount).append(decode(24864, 27398)).append(courseInfo.getId()).append(decode(24888, 28126)).append(courseId).append(decode(24876, 22554)).append(expiredLock).append(decode(24884, -18536)).toString());
        if(delay == -1 || failedEntries.size() <= 0)
        {
            AbstractLogger.getLogger().info((new StringBuilder()).append(failedEntries.size()).append(decode(24872, -4788)).toString());
            return;
        }
        if(delay == 0)
        {
            AbstractLogger.getLogger().info((new StringBuilder()).append(failedEntries.size()).append(decode(24891, -31101)).toString());
            syncEntries(contextManager, courseId, userId, courseInfo, sessionInfo, signatureInfo, connectionLock, failedEntries, attemptDao, organizationCache, delay + 1, errorCallback);
            return;
        }
        if(delay < 3)
        {
            AbstractLogger.getLogger().info((new StringBuilder()).append(failedEntries.size()).append(decode(24868, -28849)).append(15).append(decode(24880, -24738)).toString());
            Timer retryTimer = new Timer();
            retryTimer.schedule(new RetryTask(this, contextManager, userId, signatureInfo, courseId, courseInfo, delay), 900000L);
            return;
        }
        AbstractLogger.getLogger().info((new StringBuilder()).append(failedEntries.size()).append(decode(24883, 16179)).append(3 + 1).append(decode(24840, -25652)).toString());
    }

    private void syncEntry(ContextManager manager, CourseInfo info, SessionInfo session,
            SignatureInfo signature, ConnectionLock lock, AttemptDao dao,
            Supplier<ContentOrganization> orgSupplier, CourseEntry entry,
            BiConsumer<Connection, CourseEntry> errorHandler) {
        EnrollmentDao enrollmentDao = new EnrollmentDao(connection, manager.getRequestContext());
        enrollmentDao.complete(CourseEntry.userIdOf(entry), info.getId(), signature);
        launchEntry(manager, entry, session, signature, lock, dao, orgSupplier);
        errorHandler.accept(connection, entry);
    }

    private void logEntryFailure(CourseInfo info, CourseEntry entry, Exception e) {
        AbstractLogger.getLogger().log(LogLevel.ERROR,
                String.format(decode(24886, 1157), entry.getUserId(), entry.getCourseId(), info.getId()), e);
    }

    public void launchEntry(ContextManager contextManager, CourseEntry entry, SessionInfo sessionInfo, SignatureInfo signatureInfo, ConnectionLock connectionLock, AttemptDao attemptDao, Supplier<ContentOrganization> organizationCache)
    {
        recordCourseAssignment(contextManager, CourseEntry.courseIdOf(entry), CourseEntry.userIdOf(entry), connectionLock);
        if(entry.getStatus() == CourseStatus.ADMINISTRATIVE_ENTRY)
            return;
        if(CompletionRules.isComplete(entry.getStatus()))
        {
            CourseDetails.save(connection, CourseRecordBuilder.create().withUserId(entry.getUserId()).withCourseId(entry.getCourseId()).withEnrollmentId(entry.getEnrollmentId()).withResult(entry.getResult()).withSession(sessionInfo).withSignature(signatureInfo).withNotification(true).withRecalculation(false).build());
            com.lorlator.appl.assessment.attempt.AttemptDao.clearForCourse(connection, entry.getCourseId());
            AiccCourse.deleteRecord(connection, entry.getRecordKey(), connectionLock);
            return;
        }
        if(organizationCache.get() == null)
        {
            return;
        } else
        {
            addOrganizationNodes(attemptDao, sessionInfo, entry, organizationCache.get());
            return;
        }
    }

    private void recordCourseAssignment(ContextManager contextManager, String courseId, String userId, ConnectionLock connectionLock)
    {
        AttemptDao.deleteAll(connection, userId, connectionLock);
        for(Pair<String, String> entryId : findPendingPairs(userId))
            (new EnrollmentDao(connection, contextManager.getRequestContext())).removeEntry(connectionLock, entryId.first, entryId.second, null);

        CourseDetails courseDetails;
        if(contextManager == null)
            courseDetails = (CourseDetails)CourseLookup.loadCourse(connection, courseId);
        else
            courseDetails = (CourseDetails)contextManager.getRequestContext().getCourseCache().find(connection, courseId);
        if(CompletionRules.isComplete(courseDetails.getStatus()))
        {
            (new EnrollmentDao(connection, contextManager.getRequestContext())).updateExpiry(userId, courseDetails.getExpiryPeriod().intValue(), courseDetails.getExpiryUnit(), courseDetails.getExpiryDate());
            SqlBuilder statusQuery = (new SqlBuilder(decode(24879, -91))).append(CourseStatus.toSqlList(CourseStatus.completedValues())).append(decode(24870, 1286)).appendQuery(new KeywordQuery(decode(24843, -9856), decode(24867, -23698), new StringParam(userId)));
            String updateSql = decode(24845, 16495);
            SqlBuilder update = new SqlBuilder(updateSql);
            update.appendBuilder((new SqlBuilder(decode(24838, -3475))).appendBuilder(statusQuery).append(""));
            update.toStatement().executeUpdate(decode(24875, -3398), connection);
        }
    }

    private void addOrganizationNodes(AttemptDao attemptDao, SessionInfo sessionInfo, CourseEntry entry, ContentOrganization organization)
    {
        Pair launchMap = CourseDetails.findLaunchSettings(connection, CourseEntry.userIdOf(entry));
        ContentLauncher launcher = LauncherRegistry.getFactory(((Integer)((Pair)launchMap.first).second).intValue()).createLauncher(connection, (String)((Pair)launchMap.first).first, (FieldDefinition)launchMap.second);
        if(!(launcher instanceof StructuredContentLauncher))
            return;
        List attempts = attemptDao.findAttemptIds(CourseEntry.userIdOf(entry), false);
        List attemptsToProcess;
        if(CourseEntry.attemptIdOf(entry) != null && (attempts.isEmpty() || !((String)attempts.get(attempts.size() - 1)).equals(CourseEntry.attemptIdOf(entry))))
        {
            attemptsToProcess = new ArrayList(attempts.size() + 1);
            attemptsToProcess.addAll(attempts);
            attemptsToProcess.add(CourseEntry.attemptIdOf(entry));
        } else
        {
            attemptsToProcess = attempts;
        }
        for(Iterator iterator = attemptsToProcess.iterator(); iterator.hasNext();)
        {
            String attemptId = (String)iterator.next();
            AttemptDao.reset(connection, CourseEntry.userIdOf(entry), true);
            List nodes = organization.createTranscriptNodes(connection, sessionInfo, CourseEntry.transcriptIdOf(entry), CourseEntry.courseIdOf(entry), null, CourseEntry.userIdOf(entry));
            List nodeData = new ArrayList();
            if(attempts.size() > 0)
            {
                for(Iterator nodeIterator = nodes.iterator(); nodeIterator.hasNext();)
                {
                    TranscriptNode node = (TranscriptNode)nodeIterator.next();
                    nodeData.add(new Pair(node.getNodeId(), node.getRecordId()));
                }

                attemptDao.saveNodeData(attemptId, nodeData);
            }
        }

    }

    private List<CourseEntry> findEntries(String courseId, CourseOptions courseOptions, String orderBy)
    {
        decode(24881, 23566);
        return (new SqlBuilder(decode(24881, 23566))).appendBuilder(buildEntryQuery(courseId, courseOptions, orderBy)).append(decode(24878, -6533)).append(decode(24881, 23566)).append((new StringBuilder()).append(decode(24865, 28621)).append(ResourceUtil.escapeSql(courseId)).append(decode(24841, 14344)).append(ResourceUtil.escapeSql(orderBy)).append(decode(24844, -23102)).toString()).append(decode(24847, -29544)).append(CourseStatus.toSqlList(new CourseStatus[] {
            CourseStatus.ADMINISTRATIVE_ENTRY
        })).appendRaw(decode(24885, 6834)).query(connection, new CourseTranscriptSyncEntryFilter(this));
    }

    public final void clearEntryLocks(RequestContext requestContext, ConnectionLock connectionLock, String userId)
    {
        for(Pair<String, String> entryId : findActivePairs(userId))
            (new EnrollmentDao(connection, requestContext)).removeEntry(connectionLock, entryId.first, entryId.second, null);

    }

    public final List<Pair<String, String>> findActivePairs(String userId)
    {
        decode(24890, -16119);
        return (new KeywordQuery(decode(24892, 28669), decode(24890, -16119), new StringParam(userId), new IntParam(CourseStatus.ADMINISTRATIVE_ENTRY.ordinal()))).list(connection, LookupMode.PAIRS);
    }

    public final List<Pair<String, String>> findPendingPairs(String userId)
    {
        decode(24871, -20185);
        return (new KeywordQuery(decode(24869, -12173), decode(24871, -20185), new StringParam(userId), new IntParam(CourseStatus.ADMINISTRATIVE_ENTRY.ordinal()))).list(connection, LookupMode.PAIRS);
    }

    private SqlBuilder buildEntryQuery(String courseId, CourseOptions courseOptions, String orderBy)
    {
        return buildQuery(courseId, courseOptions.getEntryCondition(), orderBy);
    }

    public static final SqlBuilder buildQueryFor(String courseId, CourseOptions courseOptions, String orderBy)
    {
        return buildQuery(courseId, courseOptions.getReportCondition(), orderBy);
    }

    private static SqlBuilder buildQuery(String courseId, SqlBuilder sqlBuilder, String orderBy)
    {
        SqlBuilder query = new SqlBuilder(decode(24874, -28699), ParamBuilder.of(courseId), ParamBuilder.of(orderBy));
        query.append(decode(24866, -20199)).append((new StringBuilder()).append(decode(24839, 24589)).append(ResourceUtil.escapeSql(courseId)).append(decode(24893, -24042)).toString()).append((new StringBuilder()).append(decode(24846, -15896)).append(ResourceUtil.escapeSql(orderBy)).append(decode(24893, -24042)).toString()).appendBuilder(sqlBuilder).append((new StringBuilder()).append(decode(24877, 19353)).append(ResourceUtil.escapeSql(courseId)).append(decode(24893, -24042)).toString()).append((new StringBuilder()).append(decode(24846, -15896)).append(ResourceUtil.escapeSql(orderBy)).append(decode(24893, -24042)).toString()).appendBuilder(sqlBuilder).append(decode(24842, -11484));
        return query;
    }

    public final void updateTranscripts(ContextManager contextManager, TranscriptRecord enrollment)
    {
        CourseEntry courseEntry = new CourseEntry(enrollment.getUserId(), enrollment.getEnrollmentId(), enrollment.getCourseId(), enrollment.getActivityId(), enrollment.getAttemptId(), enrollment.getStatus());
        com.lorlator.appl.assessment.attempt.AttemptDao assessmentAttemptDao = new com.lorlator.appl.assessment.attempt.AttemptDao(connection);
        AttemptDao attemptDao = new AttemptDao(connection);
        CourseRuntime runtime = contextManager.getUserContext().getRuntime();
        ArrayList<CourseEntry> courseEntries = Lists.newArrayList(new CourseEntry[] {
            courseEntry
        });
        CourseInfo courseInfo = (new CourseInfoLoader(contextManager, connection)).load(enrollment.getActivityId(), enrollment.getRevision(), enrollment.getLocale());
        if(CourseStatus.isInitial(enrollment.getStatus()) || CourseStatus.ADMINISTRATIVE_ENTRY.equals(enrollment.getStatus()))
        {
            syncBatch(contextManager, enrollment.getActivityId(), courseInfo, runtime, assessmentAttemptDao, attemptDao, courseEntries, 0);
        } else
        {
            Supplier<ContentOrganization> organizationCache = Suppliers.memoize(new OrganizationSupplier(this, courseInfo));
            ConnectionLock connectionLock = LookupFactory.createFromRequest(contextManager, enrollment.getUserId());
            launchEntry(contextManager, courseEntry, runtime, ESignatureHelper.forUser(enrollment.getUserId()), connectionLock, attemptDao, organizationCache);
        }
    }

    public final void syncCourseBatch(ContextManager contextManager, String courseId, String userId, CourseInfo courseInfo, ConnectionLock connectionLock, SessionInfo sessionInfo, SignatureInfo signatureInfo, int delay)
    {
        lockManager.execute(connection, decode(24887, -5074));
        List<CourseEntry> entries = findEntries(userId, courseInfo.getOptions(), courseInfo.getOrderBy());
        com.lorlator.appl.assessment.attempt.AttemptDao assessmentAttemptDao = new com.lorlator.appl.assessment.attempt.AttemptDao(connection);
        AttemptDao attemptDao = new AttemptDao(connection);
        // Entries are processed in batches of 1000
        for(List<CourseEntry> batch : Lists.partition(entries, 1000))
            syncBatch(contextManager, userId, courseInfo, sessionInfo, assessmentAttemptDao, attemptDao, batch, 0);
        lockManager.execute(connection, decode(24894, 25722));
    }

    private void syncBatch(ContextManager contextManager, String courseId, CourseInfo courseInfo, SessionInfo sessionInfo, com.lorlator.appl.assessment.attempt.AttemptDao assessmentAttemptDao, AttemptDao attemptDao, List<CourseEntry> entries, int delay)
    {
        try
        {
            EnrollmentDao enrollmentDao = new EnrollmentDao(connection, contextManager.getRequestContext());
            ImmutableList entryList = FluentIterable.from(entries).filter(CourseEntry.NEEDS_UPDATE).toList();
            ImmutableList idList = FluentIterable.from(entryList).transform(CourseEntry.TO_TRANSCRIPT_ID).toList();
            ImmutableList transcriptIds = FluentIterable.from(entries).transform(CourseEntry.TO_TRANSCRIPT_ID).toList();
            assessmentAttemptDao.clearAll(FluentIterable.from(entryList).transform(CourseEntry.TO_USER_ID).filter(Predicates.notNull()).toList());
            attemptDao.resetAll(idList, enrollmentDao);
            updateCourseTranscripts(contextManager, courseId, courseInfo, sessionInfo, entryList);
            enrollmentDao.updateAll(transcriptIds, courseInfo.getId());
            commitConnection(connection);
        }
        catch(Exception e)
        {
            if(shouldRetry(e, delay))
                syncBatch(contextManager, courseId, courseInfo, sessionInfo, assessmentAttemptDao, attemptDao, entries, delay + 1);
        }
    }

    private boolean shouldRetry(Exception e, int delay)
    {
        if(connection != null && (e instanceof SQLException) && DatabaseType.forConnection(connection).isRetryable((SQLException) e))
            return delay < 3;
        if((e instanceof RuntimeException) && e.getCause() != null && ((e.getCause() instanceof SQLException) || (e.getCause() instanceof RuntimeException)))
            return shouldRetry((Exception) e.getCause(), delay);
        else
            throw new RuntimeException(e);
    }

    private void updateCourseTranscripts(ContextManager contextManager, String courseId, CourseInfo courseInfo, SessionInfo sessionInfo, List<CourseEntry> entries)
    {
        TranscriptDao transcriptDao = new TranscriptDao(connection);
        TranscriptClusterWriter transcriptClusterWriter = new TranscriptClusterWriter(connection);
        EnrollmentDao enrollmentDao = new EnrollmentDao(connection, contextManager.getRequestContext());
        AttemptDao attemptDao = new AttemptDao(connection);
        List<AiccCourse> transcriptRecords = Lists.newArrayList();
        List<TranscriptNode> transcriptNodes = Lists.newArrayList();
        List<TranscriptLink> transcriptLinks = Lists.newArrayList();
        Map<String, AiccCourse> entryId = buildDataMap(entries, transcriptRecords, courseId, courseInfo.getCode(), sessionInfo);
        collectContentData(entries, courseInfo, transcriptRecords, transcriptNodes, transcriptLinks, sessionInfo);
        AiccCourse.insertAll(connection, transcriptRecords);
        transcriptDao.insertAll(transcriptNodes);
        transcriptClusterWriter.write(transcriptLinks);
        enrollmentDao.saveRecords(entryId, courseId);
        for(Map.Entry<String, AiccCourse> entry : entryId.entrySet())
            attemptDao.linkRecord(entry.getKey(), entry.getValue().getId());

    }

    private Map<String, AiccCourse> buildDataMap(List<CourseEntry> entries, List<AiccCourse> transcriptRecords, String courseId, String userId, SessionInfo sessionInfo)
    {
        Map<String, AiccCourse> entryId = Maps.newHashMap();
        for(CourseEntry courseEntry : entries)
        {
            AiccCourse entryData = AiccCourse.create(courseId, userId, CourseEntry.transcriptIdOf(courseEntry), sessionInfo);
            transcriptRecords.add(entryData);
            entryId.put(CourseEntry.userIdOf(courseEntry), entryData);
        }

        return entryId;
    }

    private void collectContentData(List<CourseEntry> entries, CourseInfo courseInfo, List<AiccCourse> transcriptRecords, List<TranscriptNode> transcriptNodes, List<TranscriptLink> transcriptLinks, SessionInfo sessionInfo)
    {
        ContentLauncherFactory contentBuilder = LauncherRegistry.getFactory(courseInfo.getLauncherType());
        if(!(contentBuilder instanceof StructuredContentLauncherFactory))
            return;
        ContentOrganization organization = ContentOrganization.load(connection, courseInfo.getOrganizationId());
        for(CourseEntry entry : entries)
        {
            if(organization == null)
                continue;
            for(String nodeId : organization.getPreorderedContentItemIds())
            {
                String itemId = organization.getNode(nodeId).getItemId();
                AiccCourse courseRecord = AiccCourse.create(CourseEntry.courseIdOf(entry), itemId, CourseEntry.transcriptIdOf(entry), sessionInfo);
                TranscriptNode transcriptNode = new TranscriptNode(courseRecord.getId(), nodeId, CourseEntry.userIdOf(entry));
                transcriptRecords.add(courseRecord);
                transcriptNodes.add(transcriptNode);
            }

            collectNodeTree(transcriptLinks, organization, CourseEntry.userIdOf(entry), organization.getRootNodes().getNodeIdList());
        }

    }

    private void collectNodeTree(List<TranscriptLink> transcriptLinks, ContentOrganization organization, String courseId, List<String> nodeIds)
    {
        for(String nodeId : nodeIds)
        {
            ContentOrganizationNode node = organization.getNode(nodeId);
            if(!node.isLeaf())
            {
                TranscriptLink transcriptLink = new TranscriptLink(courseId, nodeId, 0);
                transcriptLinks.add(transcriptLink);
                collectNodeTree(transcriptLinks, organization, courseId, node.getChildNodes().getNodeIdList());
            }
        }

    }

    private void commitConnection(Connection con)
    {
        try
        {
            if(!con.getAutoCommit())
                con.commit();
            return;
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    private void rollbackConnection(Connection con)
    {
        try
        {
            if(!con.getAutoCommit())
                con.rollback();
            return;
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    private ContentOrganization loadOrganization(CourseInfo courseInfo)
    {
        return ContentOrganization.load(connection, courseInfo.getOrganizationId());
    }

    private static void releaseConnection(Connection connection0, CourseEntry courseentry)
    {
        ResourceUtil.release(connection0);
    }

    static Connection connectionOf(CourseTranscriptSync course)
    {
        return course.connection;
    }

    // Looks up the decoded string for the given slot, decoding and caching it on first use
    private static String decode(int id, int seed)
    {
        int slot = (id ^ 0x612e) & 0xffff;
        if(decodedStrings[slot] == null)
        {
            char[] chars = encodedStrings[slot].toCharArray();
            int offset = DECODE_OFFSETS[chars[0] & 0xff];
            int evenKey = (seed & 0xff) - offset;
            if(evenKey < 0)
                evenKey += 256;
            int oddKey = ((seed & 0xffff) >>> 8) - offset;
            if(oddKey < 0)
                oddKey += 256;
            for(int index = 0; index < chars.length; index++)
            {
                char value = chars[index];
                if(index % 2 == 0)
                {
                    chars[index] = (char)(value ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[index]) & 0xff;
                } else
                {
                    chars[index] = (char)(value ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[index]) & 0xff;
                }
            }

            decodedStrings[slot] = new String(chars).intern();
        }
        return decodedStrings[slot];
    }

    public static final int NO_LIMIT = -1;
    private static final long serialVersionUID = 1L;
    private static final int MAX_ATTEMPTS = 3;
    private static final int RETRY_MINUTES = 15;
    private final Connection connection;
    private final DatabaseType lockManager;
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;
    private static final int[] DECODE_OFFSETS = {
        204, 99, 190, 105, 185, 116, 6, 46, 226, 85, 114, 80, 253, 237, 77, 221,
        31, 168, 34, 36, 133, 50, 251, 94, 44, 224, 122, 93, 238, 142, 39, 155,
        245, 60, 214, 206, 18, 140, 202, 47, 197, 145, 192, 164, 244, 5, 37, 19,
        231, 160, 113, 64, 218, 199, 146, 184, 178, 11, 250, 75, 158, 126, 159, 222,
        165, 228, 255, 225, 22, 139, 111, 41, 0, 236, 54, 201, 52, 227, 174, 254,
        157, 151, 130, 101, 81, 161, 136, 74, 246, 154, 194, 128, 240, 96, 149, 12,
        198, 163, 4, 247, 181, 120, 16, 175, 187, 195, 73, 170, 71, 203, 89, 103,
        43, 83, 217, 211, 90, 147, 56, 177, 219, 97, 70, 234, 115, 100, 141, 230,
        180, 248, 207, 220, 125, 95, 188, 200, 153, 167, 182, 205, 53, 173, 179, 15,
        144, 69, 102, 79, 61, 156, 84, 23, 189, 87, 48, 76, 134, 232, 215, 66,
        241, 68, 183, 132, 186, 127, 51, 166, 27, 38, 86, 63, 148, 109, 26, 138,
        169, 121, 8, 107, 191, 88, 210, 55, 123, 212, 29, 9, 67, 72, 209, 25,
        143, 112, 14, 59, 28, 243, 137, 252, 176, 92, 104, 3, 78, 223, 10, 20,
        108, 91, 35, 239, 193, 129, 229, 118, 171, 233, 1, 32, 57, 131, 124, 30,
        242, 42, 152, 24, 162, 13, 17, 82, 110, 106, 45, 216, 49, 119, 249, 58,
        2, 98, 172, 235, 150, 213, 40, 7, 65, 196, 33, 117, 62, 135, 208, 21
    };

    // Unpacks the encoded string table from the two packed blocks
    static
    {
        String[] decoded = new String[42];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0007';
        int position = -1;
        int key = 7;
        int phase = -1;
        while(true)
        {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch(index % 7)
                {
                case 0:
                    mask = 139;
                    break;

                case 1:
                    mask = 12;
                    break;

                case 2:
                    mask = 135;
                    break;

                case 3:
                    mask = 23;
                    break;

                case 4:
                    mask = 206;
                    break;

                case 5:
                    mask = 109;
                    break;

                default:
                    mask = 114;
                    break;
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                index++;
            } while(index < chars.length);
            decoded[count++] = new String(chars).intern();
            if((position += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }
            if(phase == 0)
                break;
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0013';
            position = -1;
            key = 85;
            phase = 0;
        }
        encodedStrings = decoded;
        decodedStrings = new String[42];
    }
}
