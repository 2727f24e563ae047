/*
 * Brings learners' course transcript records in line with a course offering. It queries the
 * offering's enrollment entries and then either handles them one at a time (syncEntryList,
 * syncEntry, processEntry) or resets and rebuilds them in groups (syncCourseInBatches, syncBatch,
 * updateTranscript). Every step runs on the JDBC connection given to the constructor. The
 * DatabaseType derived from that connection decides which SQL failures count as retryable and runs
 * the statements that bracket a full pass. The per-entry path re-queues retryable failures and may
 * reschedule them on a timer, while the batch path commits once per group of up to 1000 entries
 * and retries a failed group in place. SQL text and log messages come from decode.
 */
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
import com.lorlator.appl.course.module.CourseModule2;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.transcript.ClusterRecorder;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.transcript.TranscriptDao;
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
import com.lorlator.db.Named;
import com.lorlator.graph.SqlBuilder;
import com.lorlator.graph.SqlQuery;
import com.lorlator.graph.SqlParameter;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.feature.FeatureInfo;
import com.lorlator.launch.ContentLauncherBase;
import com.lorlator.util.JdbcUtils;
import com.lorlator.util.Pair;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.function.BiConsumer;

/**
 * Synchronizes course transcript data from course entries. Handles both individual
 * entry processing and batch processing.
 */
public class CourseTranscriptSync implements Serializable
{
    
    /**
     * Fixed serial version, so the serialized form stays compatible as long as the field layout
     * does.
     */
    private static final long serialVersionUID = 1L;

    /** Maximum number of retries for transient failures */
    private static final int MAX_RETRIES = 3;

    /** Wait time in minutes between retry attempts */
    private static final int MAX_WAIT_MINUTES = 15;

    /** Constant to disable retrying */
    public static final int NO_RETRY = -1;

    /**
     * Every query, update, commit and rollback in the class goes through this one connection. The
     * class never closes it, so the caller owns its lifetime and its auto-commit setting.
     */
    private final Connection connection;
    /**
     * Chosen from the connection at construction. It runs the bracketing statements and classifies
     * SQLExceptions as retryable in syncEntryList.
     */
    private final DatabaseType transactionHelper;

    /**
     * Filled once by the static initializer. decode reads it by slot.
     */
    private static final String[] ENCODED_STRINGS;
    /**
     * Holds the same 42 slots as ENCODED_STRINGS and starts all null. decode fills a slot the
     * first time it is asked for it and returns the cached string after that.
     */
    private static final String[] DECODED_STRINGS;

    // Unpacks the encoded string table used by decode().
    static
    {
        // Capacity 42 matches DECODED_STRINGS, so every slot decode can compute has a place in
        // both arrays.
        String[] strings = new String[42];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first table is read in chunks whose first length is 5. Each later chunk length is
        // read from the character that follows the previous chunk.
        int chunkLength = 5;
        int position = -1;
        int seed = 219;
        // Starts false so the loop makes a second pass, with its own packed text, chunk length and
        // seed, before it stores the result.
        boolean lastTable = false;
        while ( true )
        {
            position++;
            // position is advanced before use, so starting it at -1 makes the first chunk begin at
            // index 0.
            char[] chars = packed.substring( position, position + chunkLength ).toCharArray();
            int index = 0;
            do
            {
                int mask;
                // The mask repeats with a period of 7 over the character index. It is XORed with
                // the pass's seed, so the same character position is transformed differently in
                // each pass.
                switch ( index % 7 )
                {
                    case 0:
                        mask = 100;
                        break;
                    case 1:
                        mask = 18;
                        break;
                    case 2:
                        mask = 205;
                        break;
                    case 3:
                        mask = 194;
                        break;
                    case 4:
                        mask = 139;
                        break;
                    case 5:
                        mask = 238;
                        break;
                    default:
                        mask = 53;
                        break;
                }
                // XOR is its own inverse, so this step recovers each character by applying the
                // same combined mask that produced it.
                chars[index] = (char) ( chars[index] ^ ( seed ^ mask ) );
                index++;
            }
            while ( index < chars.length );

            // Both passes write into the same array one after another, so strings from the second
            // pass follow those from the first in slot order.
            strings[count++] = new String( chars ).intern();

            // Skips past the chunk just read. If more packed text remains, the character at the
            // new position gives the next chunk's length, and the loop moves past it on its next
            // position++.
            if ( ( position += chunkLength ) < packedLength )
            {
                chunkLength = packed.charAt( position );
                continue;
            }

            // Only after the second pass is exhausted are the arrays published. The final fields
            // are assigned exactly once, on this path.
            if ( lastTable )
            {
                ENCODED_STRINGS = strings;
                DECODED_STRINGS = new String[42];
                break;
            }

            // Resets the cursor state for the second table: a new chunk length of 3, a new seed,
            // and position back to -1.
            packed = "";
            packedLength = "".length();
            chunkLength = 3;
            position = -1;
            seed = 27;
            lastTable = true;
        }
    }

    
    /**
     * Binds the instance to one connection. The DatabaseType is looked up once here instead of per
     * call.
     */
    public CourseTranscriptSync( Connection connection )
    {
        this.connection = connection;
        this.transactionHelper = DatabaseType.forConnection( connection );
    }

    
    /**
     * Synchronize transcript data for a single course.
     */
    public final void syncCourse( ContextManager contextManager, String goalReference, String courseId,
                     CourseOffering courseRevision, AuditLogger logger,
                     Named context, SignatureContext signature )
    {
        try
        {
            // Commits any work the caller left pending, so the sync starts from a clean
            // transaction. In auto-commit mode there is nothing to commit, and the step is
            // skipped.
            if ( !this.connection.getAutoCommit() )
            {
                this.connection.commit();
            }
        }
        catch ( SQLException e )
        {
            // If the pending commit fails, the error is logged with the course ID and offering ID,
            // and the sync is abandoned rather than run on top of an unknown transaction state.
            LoggerFactory.getLogger()
                .error( decode( -20535, -17716 ) + courseId
                        + decode( -20533, -8536 ) + courseRevision.getId() );
            return;
        }

        // Passes NO_RETRY and clearPending, which commits after each entry on the per-entry path.
        // Control goes on to syncCourseWithCallback.
        syncCourseWithCallback( contextManager, goalReference, courseId, courseRevision, logger, context,
                signature, NO_RETRY, CourseTranscriptSync::clearPending );
    }

    
    /**
     * Synchronize transcript data for a course in batches; the retry count and the
     * callback are not used.
     */
    public void syncCourseWithCallback( ContextManager contextManager, String goalReference,
                                 String courseId, CourseOffering courseRevision,
                                 AuditLogger logger, Named context,
                                 SignatureContext signature, int overriddenRetries,
                                 BiConsumer<Connection, CourseEntry2> entryCallback )
    {
        // Only the first seven arguments are forwarded. The batch path is always started with
        // NO_RETRY.
        syncCourseInBatches( contextManager, goalReference, courseId, courseRevision, logger,
                context, signature, NO_RETRY );
    }

    
    /**
     * Synchronize all entries for a course with a callback on each one.
     */
    private void syncCourseEntries( ContextManager contextManager, String goalReference,
                             String courseId, CourseOffering courseRevision,
                             Named context, SignatureContext signature,
                             AuditLogger logger, int overriddenRetries,
                             BiConsumer<Connection, CourseEntry2> entryCallback )
    {
        // The offering's module supplies the FROM fragment and its select ID is used as the status
        // filter, so the entry set is chosen by the offering and not by the caller.
        List<CourseEntry2> entryList = queryEntries( goalReference, courseRevision.getModule(),
                courseRevision.getSelectId() );
        CourseDataAccess entrySerializer = new CourseDataAccess( connection );

        // Memoized, so the content organization is loaded at most once for the whole list, and
        // only when processEntry reaches a non-completed entry that needs it.
        Supplier<ContentOrganization> nodeList = Suppliers.memoize( () -> loadOrganization( courseRevision ) );

        // The same pair of decoded statements, this one and the one after the list, also brackets
        // syncCourseInBatches. Work between them shares that bracket.
        transactionHelper.execute( connection, decode( -20498, 573 ) );
        syncEntryList( contextManager, goalReference, courseId, courseRevision, context, signature,
                logger, entryList, entrySerializer, nodeList, overriddenRetries,
                entryCallback );
        transactionHelper.execute( connection, decode( -20531, -9580 ) );
    }

    
    /**
     * Processes each entry in its own try block, so one retryable failure does not stop the rest
     * of the list. Failed entries are collected and retried according to overriddenRetries.
     */
    private void syncEntryList( ContextManager contextManager, String goalReference,
                         String courseId, CourseOffering courseRevision,
                         Named context, SignatureContext signature,
                         AuditLogger logger, List<CourseEntry2> entryList,
                         CourseDataAccess entrySerializer, Supplier<ContentOrganization> nodeList,
                         int overriddenRetries,
                         BiConsumer<Connection, CourseEntry2> entryCallback )
    {
        int successCount = 0;
        int failureCount = 0;

        // Collects only entries whose failure was a retryable SQLException. Later retry rounds
        // work on just these entries.
        List<CourseEntry2> lowerPriorityList = Lists.newArrayList();

        for ( CourseEntry2 entryView : entryList )
        {
            LoggerFactory.getLogger().debug( decode( -20540, 20561 ) + entryView.getUserId() );
            try
            {
                // syncEntry runs the status update, the transcript work and the callback, in that
                // order. A RuntimeException from any of them lands in the catch below.
                syncEntry( contextManager, courseRevision, context, signature,
                       logger, entrySerializer, nodeList, entryView,
                       entryCallback );

                successCount++;

                // Reported only after syncEntry returns without error, so failed entries are never
                // announced as processed.
                contextManager.getAppContext().entryProcessed( this.connection, entryView.getUserId() );
            }
            catch ( RuntimeException error )
            {
                // Only a RuntimeException whose cause is a SQLException that DatabaseType marks
                // retryable is treated as transient. Anything else ends the loop.
                if ( ( error.getCause() instanceof SQLException )
                        && this.transactionHelper
                                .isRetryable( ( (SQLException) error.getCause() ) ) )
                {
                    // Rolls back this entry's uncommitted work before moving on, so the next entry
                    // does not inherit a half-applied change. When the callback commits after each
                    // entry, earlier entries stay saved.
                    JdbcUtils.rollbackQuietly( this.connection );
                    lowerPriorityList.add( entryView );
                    failureCount++;
                    logEntryFailure( courseRevision, entryView, error );
                }
                else
                {
                    // Before a non-retryable error propagates, the closing bracket statement is
                    // run, the same one syncCourseEntries runs after a full pass.
                    this.transactionHelper.execute( this.connection, decode( -20531, -9580 ) );
                    throw error;
                }
            }
        }

        LoggerFactory.getLogger()
            .info( decode( -20541, 27059 ) + successCount
                            + decode( -20497, -32450 ) + courseRevision.getId()
                            + decode( -20519, -25087 ) + goalReference
                            + decode( -20537, 19456 ) + failureCount
                            + decode( -20520, -14181 ) );

        // NO_RETRY (-1) or an empty failure list skips every retry branch and falls through to the
        // final log line.
        if ( overriddenRetries != NO_RETRY && lowerPriorityList.size() > 0 )
        {
            // Round 0 retries the failed entries immediately with the count raised to 1. The
            // return stops this call from also running the final log line.
            if ( overriddenRetries == 0 )
            {
                LoggerFactory.getLogger().info(
                        "" + lowerPriorityList.size() + decode( -20523, 1373 ) );
                // Recurses on lowerPriorityList only. For example, if 3 of 50 entries failed, the
                // second round handles just those 3.
                syncEntryList( contextManager, goalReference, courseId, courseRevision, context,
                        signature, logger, lowerPriorityList, entrySerializer, nodeList,
                        overriddenRetries + 1, entryCallback );
                return;
            }
            else if ( overriddenRetries < MAX_RETRIES )
            {
                LoggerFactory.getLogger().info(
                        "" + lowerPriorityList.size() + decode( -20508, -8928 )
                                + MAX_WAIT_MINUTES + decode( -20516, 1702 ) );
                // Each scheduled retry creates its own Timer. The task fires once after the delay,
                // on the Timer's thread.
                Timer timer = new Timer();
                // The delay is MAX_WAIT_MINUTES * 60 * 1000 milliseconds, so 15 minutes is 900,000
                // ms. The task is given the current round count and a new processor on the same
                // connection.
                timer.schedule( new RetryTask( new CourseTranscriptProcessor( this.connection ), contextManager, courseId, signature,
                        goalReference, courseRevision, overriddenRetries ),
                        MAX_WAIT_MINUTES * 60 * 1000 );
                return;
            }
            else
            {
                // Failures are only logged here. The message quotes MAX_RETRIES + 1, that is 4,
                // counting the first attempt.
                LoggerFactory.getLogger().info(
                        "" + lowerPriorityList.size() + decode( -20518, 12554 )
                                + ( MAX_RETRIES + 1 ) + decode( -20512, -12321 ) );
                return;
            }
        }

        // Reached only when no retry branch returned, meaning either retries are off or nothing
        // failed.
        LoggerFactory.getLogger().info( "" + lowerPriorityList.size() + decode( -20527, -25479 ) );
    }

    
    private void syncEntry( ContextManager contextManager, CourseOffering courseRevision,
                     Named context, SignatureContext signature, AuditLogger logger,
                     CourseDataAccess entrySerializer, Supplier<ContentOrganization> nodeList,
                     CourseEntry2 entryView,
                     BiConsumer<Connection, CourseEntry2> entryCallback )
    {
        // The transcript status update runs before processEntry, so processEntry's refresh works
        // on the updated status.
        TranscriptDao2 approvalSerializer = new TranscriptDao2( this.connection, contextManager.getAppContext() );
        approvalSerializer.updateStatus( entryView.getTranscriptId(), courseRevision.getId(), signature );

        processEntry( contextManager, entryView, context, signature, logger, entrySerializer,
                nodeList );

        // Called last, after all of this entry's database work. With clearPending, this is where
        // the entry's changes are committed.
        entryCallback.accept( this.connection, entryView );
    }

    
    /**
     * The format string receives the user ID, the entry's course ID and the offering ID, in that
     * order. The cause is passed so its stack trace is logged with it.
     */
    private void logEntryFailure( CourseOffering courseRevision, CourseEntry2 entryView,
                           Exception error )
    {
        LoggerFactory.getLogger()
            .log(
                    LogLevel.ERROR,
                    String.format( decode( -20539, 3704 ), entryView.getUserId(), entryView.getCourseId(),
                            Integer.valueOf( courseRevision.getId() ) ),
                    error );
    }

    
    /**
     * Process a single entry's transcript.
     */
    public void processEntry( ContextManager contextManager, CourseEntry2 entryView,
                               Named context, SignatureContext signature,
                               AuditLogger logger, CourseDataAccess entrySerializer,
                               Supplier<ContentOrganization> nodeList )
    {
        // Passes the entry's course ID and transcript ID as the second and third arguments. The
        // refresh always runs, even for entries that then return early below.
        refreshCourseEntries( contextManager, entryView.getCourseId(), entryView.getTranscriptId(),
                logger );

        // Administrative entries get only the refresh above. No completion record or transcript
        // nodes are written for them.
        if ( entryView.getStatus() == CourseStatus.ADMINISTRATIVE_ENTRY )
            return;

        // A completed entry is recorded as a completion without sending a notification. Its
        // assessment data for the course and its AICC item are then reset.
        if ( CourseStatus.isCompleted( entryView.getStatus() ) )
        {
            CourseRecord.applyAction( this.connection, CourseActionBuilder.create()
                .userId( entryView.getUserId() ).courseId( entryView.getCourseId() )
                .transcriptId( entryView.getTranscriptId() ).result( entryView.getResult() )
                .actor( context ).signature( signature ).recordCompletion( true )
                .sendNotification( false ).build() );

            ArTranscriptWriter.resetForCourse( this.connection, entryView.getCourseId() );

            // Uses the entry's own item ID. No check is made here for a null item ID before the
            // reset is passed on.
            AiccItemUpdater.resetItem( this.connection, entryView.getItemId(), logger );
        }
        else
        {
            // Calling get loads the organization on first use. If the offering has none, the entry
            // is left without transcript nodes and no error is raised.
            if ( nodeList.get() == null )
                return;

            saveTranscriptNodes( entrySerializer, context, entryView, nodeList.get() );
        }
    }

    
    /**
     * Refresh the entries that reference the transcript and, for a completed course,
     * update the course result and status.
     */
    private void refreshCourseEntries( ContextManager contextManager, String goalReference,
                              String courseId, AuditLogger logger )
    {
        // Deletes data for the third argument before looking up related pairs, so the pairs found
        // next are unaffected by rows this call is about to replace.
        CourseDataAccess.deleteForTranscript( this.connection, courseId, logger );

        // Each pair from findOtherPairs is removed through TranscriptDao2.removeEntry, with a
        // fresh DAO for each pair.
        for ( Pair<String, String> entry : findOtherPairs( courseId ) )
        {
            TranscriptDao2 approvalSerializer = new TranscriptDao2( this.connection, contextManager.getAppContext() );
            approvalSerializer.removeEntry( logger, entry.first, entry.second, null );
        }

        CourseRecord course;

        // With no ContextManager the course record is read straight from the database. Otherwise
        // it comes from the application's course cache.
        if ( contextManager == null )
            course = CourseRecord.load( this.connection, goalReference );
        else
            course = contextManager.getAppContext().getCourseCache()
                .get( this.connection, goalReference );

        // The reset and the bulk update below run only when the loaded course is in a completed
        // status. Otherwise the method ends after the deletions.
        if ( CourseStatus.isCompleted( course.getStatus() ) )
        {
            TranscriptDao2 approvalSerializer = new TranscriptDao2( this.connection, contextManager.getAppContext() );
            // The reset level is unboxed with intValue, so the course record must carry a non-null
            // reset level at this point.
            approvalSerializer.resetEntry( courseId, course.getResetLevel().intValue(), course.getResetMode(),
                course.getResetScope() );

            // Builds the inner SQL from a decoded prefix, the SQL list of final statuses, and a
            // named sub-query bound to the courseId argument as a parameter, not as inlined text.
            SqlBuilder innerQuery = new SqlBuilder( decode( -20530, -25236 ) )
                .append( CourseStatus.toSqlList( CourseStatus.finalStatuses() ) )
                .append( decode( -20538, -18242 ) )
                .appendQuery( new SqlQuery( decode( -20510, 14577 ),
                    decode( -20532, 30278 ),
                    SqlParameter.of( courseId ) ) );
            // The outer statement wraps the inner builder in a further decoded fragment. The named
            // builder then runs as an update on the shared connection.
            String statement = decode( -20544, -6814 );
            SqlBuilder outerQuery = new SqlBuilder( statement );
            outerQuery.appendSql( new SqlBuilder( decode( -20507, -6720 ) )
                    .appendSql( innerQuery )
                    .append( "" ) );
            outerQuery.named( decode( -20522, -11299 ) ).update( this.connection );
        }
    }

    
    /**
     * Create transcript line items for a course node entry.
     */
    private void saveTranscriptNodes( CourseDataAccess entrySerializer,
                               Named context, CourseEntry2 entryView,
                               ContentOrganization organization )
    {
        // findLaunchInfo returns a nested pair. Its first.second is the launcher type used to pick
        // a launcher factory, and first.first together with second are the arguments to
        // createLauncher.
        Pair<Pair<String, Integer>, FeatureInfo> trx = CourseRecord.findLaunchInfo(
                this.connection, entryView.getTranscriptId() );

        // Only transcripts whose created launcher is a StructuredContentLauncher get node rows.
        // For every other kind, the method does nothing.
        if ( ContentLauncherRegistry.INSTANCE
            .getLauncher( trx.first.second.intValue() ).createLauncher(
                this.connection, trx.first.first, trx.second ) instanceof StructuredContentLauncher )
        {
            // The existing link targets for this transcript, in stored order. The last element is
            // compared with the entry's current item below.
            List<String> previousLinks = entrySerializer.findTargetIds(
                entryView.getTranscriptId(), false );

            List<String> currentLinks;

            // Appends the current item unless it is null or already the last target. For example,
            // targets [A, B] with item C become [A, B, C], while item B leaves [A, B] unchanged.
            if ( ( entryView.getItemId() != null )
                    && ( previousLinks.isEmpty() || !previousLinks.get(
                        previousLinks.size() - 1 ).equals( entryView.getItemId() ) ) )
            {
                currentLinks = new ArrayList<String>( previousLinks.size() + 1 );
                currentLinks.addAll( previousLinks );
                currentLinks.add( entryView.getItemId() );
            }
            else
                currentLinks = previousLinks;

            // Runs the reset-and-rebuild once per link target. Each target is linked to a freshly
            // created set of nodes.
            for ( String previousLink : currentLinks )
            {
                CourseDataAccess
                    .resetNodes( this.connection, entryView.getTranscriptId(),
                        true );

                // Creates the organization's node rows for this user, course and transcript. The
                // returned list gives the transcript ID and node ID used in the mapping.
                List<TranscriptNode> parentTranscripts = organization
                    .createTranscriptNodes( this.connection, context,
                        entryView.getUserId(), entryView.getCourseId(), null,
                        entryView.getTranscriptId() );
                List<Pair<String, String>> mappingList = new ArrayList<Pair<String, String>>();
                // Checks the original list, not currentLinks. So when there were no earlier
                // targets and only the current item was appended, nodes are still created but
                // nothing is linked.
                if ( previousLinks.size() > 0 )
                {
                    for ( TranscriptNode pair : parentTranscripts )
                    {
                        // Each mapping pairs a created node's transcript ID with its node ID.
                        mappingList.add( new Pair(
                            pair.getTranscriptId(), pair.getNodeId() ) );
                    }

                    entrySerializer.linkNodes( previousLink,
                        mappingList );
                }
            }
        }
    }

    
    /**
     * Returns the offering's entries as CourseEntry2 rows built by EntryMapper. goalReference and
     * status are both inlined through JdbcUtils.escapeSql and bound as parameters inside
     * buildCourseQuery.
     */
    private List<CourseEntry2> queryEntries( String goalReference, CourseModule2 filter, String status )
    {
        EntryMapper tranmapper = new EntryMapper( this );

        // The same decoded fragment opens both halves of the statement: once before the course
        // sub-query and once before the inlined filter.
        return new SqlBuilder( decode( -20534, 8293 ) )
            .appendSql( buildCourseQuery( goalReference, filter, status ) )
            .append( decode( -20515, 29676 ) )
            .append( decode( -20534, 8293 ) )
            .append( decode( -20525, 12734 ) + JdbcUtils.escapeSql( goalReference ) + decode( -20514, 11459 ) + JdbcUtils.escapeSql( status )
                + decode( -20509, -4725 ) )
            .append( decode( -20505, 23128 ) )
            .append( CourseStatus.toSqlList( new CourseStatus[] {CourseStatus.ADMINISTRATIVE_ENTRY} ) )
            .named( decode( -20543, -1159 ) )
            .queryList( this.connection, tranmapper );
    }

    
    /**
     * Removes every pair returned by findPairs for the reference, one DAO call per pair. An empty
     * result makes this a no-op.
     */
    public final void applyPairs( ContextManager context, AuditLogger loggerService, String reference )
    {
        for ( Pair<String, String> entry : findPairs( reference ) )
        {
            final TranscriptDao2 approvalSerializer = new TranscriptDao2( this.connection, context );
            approvalSerializer.removeEntry( loggerService, entry.first, entry.second, null );
        }
    }

    
    /**
     * Binds the reference and the ordinal of ADMINISTRATIVE_ENTRY as parameters. The ordinal, not
     * the name, is what the database compares, so reordering CourseStatus changes the query's
     * meaning.
     */
    public final List<Pair<String, String>> findPairs( String pair )
    {
        final SqlQuery queryStatement = new SqlQuery( decode( -20521, -4508 ), decode( -20511, 1731 ),
            SqlParameter.of( pair ),
            SqlParameter.of( CourseStatus.ADMINISTRATIVE_ENTRY.ordinal() ) );
        return queryStatement.queryList( this.connection, ParamType.STRING_PAIR );
    }

    
    /**
     * Same shape as findPairs but with a different decoded query. This is the lookup
     * refreshCourseEntries uses before removing entries.
     */
    public final List<Pair<String, String>> findOtherPairs( String reference )
    {
        final SqlQuery queryStatement = new SqlQuery( decode( -20529, -18123 ), decode( -20524, 27081 ),
            SqlParameter.of( reference ),
            SqlParameter.of( CourseStatus.ADMINISTRATIVE_ENTRY.ordinal() ) );
        return queryStatement.queryList( this.connection, ParamType.STRING_PAIR );
    }

    
    /**
     * Instance variant. Joins through the module's entry FROM clause.
     */
    private SqlBuilder buildCourseQuery( String goalReference, CourseModule2 filter, String status )
    {
        return appendQuery( goalReference, filter.getEntryFromClause(),
            status );
    }

    
    /**
     * Static variant for use without an instance. Joins through the module's course FROM clause
     * instead of the entry one.
     */
    public static final SqlBuilder buildCourseQueryStatic( String goalReference, CourseModule2 filter, String status )
    {
        return appendQuery( goalReference, filter.getCourseFromClause(),
            status );
    }

    
    /**
     * The transcriptJoin fragment is appended twice, once after each pair of goalReference and
     * status filters, so the same builder instance appears in both halves of the query.
     */
    private static SqlBuilder appendQuery( String goalReference, SqlBuilder transcriptJoin, String status )
    {
        // The opening clause binds goalReference and status as parameters. The later fragments
        // inline the same two values after escaping them.
        SqlBuilder query = new SqlBuilder().appendClause(
            decode( -20536, 32549 ),
            SqlParameter.of( goalReference ),
            SqlParameter.of( status ) );

        query.append( decode( -20526, -21427 ) )
            .append( decode( -20506, 31682 ) + JdbcUtils.escapeSql( goalReference ) + decode( -20517, -24905 ) )
            .append( decode( -20528, 8327 ) + JdbcUtils.escapeSql( status ) + decode( -20517, -24905 ) ).appendSql( transcriptJoin )
            .append( decode( -20513, 1339 ) + JdbcUtils.escapeSql( goalReference ) + decode( -20517, -24905 ) )
            .append( decode( -20528, 8327 ) + JdbcUtils.escapeSql( status ) + decode( -20517, -24905 ) ).appendSql( transcriptJoin )
            .append( decode( -20542, 26552 ) );

        return query;

    }

    
    /**
     * Syncs one transcript outside any bulk run. Bulk or administrative statuses go through the
     * batch path, and all others through processEntry.
     */
    public final void syncTranscript( ContextManager contextManager, Transcript entry )
    {
        // Copies the transcript's fields into the entry shape that both paths expect, in the
        // constructor's order: user, transcript, item, course, grade label, status.
        final CourseEntry2 entryView = new CourseEntry2( entry.getUserId(), entry.getTranscriptId(),
                entry.getItemId(), entry.getCourseId(), entry.getGradeLabel(), entry.getStatus() );

        final ArTranscriptWriter assessmentSerializer = new ArTranscriptWriter( this.connection );

        final CourseDataAccess courseEntrySerializer = new CourseDataAccess( this.connection );
        // The session's actor stands in as the Named context for every write made in this call.
        final Named rightsGeneratorService =
            contextManager.getUserSession().getActor();
        final ArrayList<CourseEntry2> entryViewList = Lists
            .newArrayList( new CourseEntry2[] {entryView} );

        final CourseHelper syncFactory = new CourseHelper( contextManager, this.connection );

        // Looks up the offering from the transcript's course ID, offering code and organization.
        // Both branches need it.
        final CourseOffering courseRevision = syncFactory.findOffering(
            entry.getCourseId(), entry.getOfferingCode(), entry.getOrganization() );

        if ( CourseStatus.isBulkStatus( entry.getStatus() )
                || CourseStatus.ADMINISTRATIVE_ENTRY.equals( entry.getStatus() ) )
        {
            // Runs as a one-entry batch starting at retry round 0. syncBatch commits when it
            // succeeds.
            syncBatch( contextManager, entry.getCourseId(), courseRevision, rightsGeneratorService,
                assessmentSerializer, courseEntrySerializer, entryViewList, 0 );
        }
        else
        {
            // Lazy and memoized, so the organization is loaded only if processEntry reaches the
            // non-completed branch.
            Supplier<ContentOrganization> nodeList = Suppliers.memoize( () -> loadOrganization( courseRevision ) );

            AuditLogger loggerService = AuthSessionFactory.create( contextManager,
                entry.getUserId() );

            // Uses an audit logger and an e-signature context built for the transcript's own user,
            // not for the session actor.
            processEntry( contextManager, entryView, rightsGeneratorService,
                ESignatureHelper.forUser( entry.getUserId() ), loggerService,
                courseEntrySerializer, nodeList );
        }
    }

    
    public final void syncCourseInBatches( ContextManager contextManager, String goalReference, String reportId,
                                   CourseOffering courseRevision,
                                   AuditLogger loggerService, Named context, SignatureContext signature,
                                   int overriddenRetries
    )
    {
        List<CourseEntry2> entryList;
        // Opens with the same statement syncCourseEntries uses. It is issued before the entry
        // query, so the query runs inside the bracket.
        this.transactionHelper.execute( this.connection, decode( -20498, 573 ) );

        // reportId serves as the course reference for the entry query. It is also passed as trxId
        // to each batch.
        entryList = queryEntries( reportId, courseRevision.getModule(),
            courseRevision.getSelectId() );

        final ArTranscriptWriter assessmentSerializer = new ArTranscriptWriter( this.connection );
        final CourseDataAccess courseEntrySerializer = new CourseDataAccess( this.connection );

        // Lists.partition makes consecutive views of at most 1000 entries. For example, 2500
        // entries give batches of 1000, 1000 and 500.
        for ( List<CourseEntry2> entryViewList : Lists.partition( entryList,
            1000 ) )
        {
            // Each batch commits on its own inside syncBatch, so batches already done stay
            // committed if a later one fails.
            syncBatch( contextManager, reportId, courseRevision, context, assessmentSerializer,
                courseEntrySerializer, entryViewList, 0 );
        }

        // The closing statement is reached only if no batch threw. An exception from syncBatch
        // skips it.
        this.transactionHelper.execute( this.connection, decode( -20531, -9580 ) );
    }

    
    /**
     * Internal method that performs AICC record synchronization for a batch of course
     * transcript rows
     */
    private void syncBatch( ContextManager contextManager, String trxId, CourseOffering report,
                     Named context, ArTranscriptWriter assessmentSerializer,
                     CourseDataAccess courseEntrySerializer,
                     List<CourseEntry2> entryViewList, int loop )
    {
        // Resets and rebuilds the batch's transcript data, then commits. On failure, the same
        // batch is tried again while shouldRetry allows.
        try
        {
            TranscriptDao2 approvalSerializer = new TranscriptDao2( this.connection, contextManager.getAppContext() );
            // Only entries flagged by NEEDS_RESET are reset and rebuilt. Every entry in the batch
            // still gets the status update on allTrxIds.
            List<CourseEntry2> entryList = FluentIterable.from( entryViewList ).filter(
                CourseEntry2.NEEDS_RESET ).toList();

            List<String> keyList = FluentIterable.from( entryList )
                .transform( CourseEntry2.TRANSCRIPT_ID ).toList();

            List<String> allTrxIds = FluentIterable.from( entryViewList )
                .transform( CourseEntry2.TRANSCRIPT_ID ).toList();

            // Null item IDs are filtered out, so only entries that have an item take part in the
            // assessment reset.
            final List<String> lessonIds = FluentIterable.from(
                entryList ).transform( CourseEntry2::getItemId ).filter(
                    Predicates.notNull() ).toList();

            // Deletes the old data first. Then updateTranscript inserts new AICC items, nodes and
            // links for the same entries.
            assessmentSerializer.resetAll( lessonIds );
            courseEntrySerializer.deleteForEntries( keyList, approvalSerializer );
            updateTranscript( contextManager, trxId, report, context, entryList );

            // Runs for every transcript in the batch, including those that were not reset, with
            // the offering ID as the new value.
            approvalSerializer.updateEntries( allTrxIds, report.getId() );

            // Commits only when every step above succeeded, so a batch is saved as a whole.
            commit( this.connection );
        }
        catch ( Exception e )
        {
            // Retries with the same arguments and loop + 1. With MAX_RETRIES of 3, a batch runs at
            // most four times: rounds 0 through 3.
            if ( shouldRetry( e, loop ) )
                syncBatch( contextManager, trxId, report, context, assessmentSerializer, courseEntrySerializer,
                    entryViewList, loop + 1 );
        }
    }

    
    /**
     * Returns true only for a retryable SQLException while loop is below MAX_RETRIES. A
     * non-retryable or unrelated exception is rethrown wrapped in a RuntimeException.
     */
    private boolean shouldRetry( Exception e, int loop )
    {
        // A direct SQLException is checked against this connection's DatabaseType. If it is not
        // retryable, control falls to the throw at the end.
        if ( ( this.connection != null ) && ( e instanceof SQLException ) )
        {
            if ( DatabaseType.forConnection( this.connection ).isRetryable( ( (SQLException) e ) ) )
            {
                // Loops 0, 1 and 2 allow another attempt. At loop 3 this returns false without
                // throwing.
                return loop < MAX_RETRIES;
            }
        }
        else if ( ( e instanceof RuntimeException ) && ( e.getCause() != null ) )
        {
            // Unwraps one level at a time. A RuntimeException whose cause is a RuntimeException
            // wrapping a retryable SQLException is judged by that innermost SQLException.
            if ( ( e.getCause() instanceof SQLException )
                    || ( e.getCause() instanceof RuntimeException ) )
            {
                return shouldRetry( (Exception) e.getCause(), loop );
            }
        }

        // Reached by non-retryable SQL errors, checked exceptions, causeless RuntimeExceptions, or
        // a null connection. The original exception becomes the cause.
        throw new RuntimeException( e );
    }

    
    /**
     * Builds all AICC items, transcript nodes and node links in memory first, then writes them in
     * bulk, in the order the records depend on.
     */
    private void updateTranscript( ContextManager contextManager, String trxId, CourseOffering report,
                            Named context, List<CourseEntry2> entryViewList )
    {
        final TranscriptDao itemSerializer = new TranscriptDao( this.connection );
        final ClusterRecorder transcriptSerializer = new ClusterRecorder( this.connection );
        final TranscriptDao2 approvalSerializer = new TranscriptDao2( this.connection, contextManager.getAppContext() );

        final CourseDataAccess courseEntrySerializer = new CourseDataAccess( this.connection );

        final List<AiccItemUpdater> aiccDescriptors = Lists.newArrayList();

        List<TranscriptNode> refList = Lists.newArrayList();

        List<TranscriptLink> nodeList = Lists.newArrayList();

        // Create AICC records:
        final Map<String, AiccItemUpdater> descriptorMap = buildAiccDescriptors( entryViewList,
                aiccDescriptors, trxId, report.getUniqueId(), context );

        // Adds per-item descriptors to the same aiccDescriptors list, along with node and link
        // records, but only for structured-content offerings.
        collectDescriptors( entryViewList, report, aiccDescriptors, refList, nodeList, context );

        // Items go in before the nodes, because each TranscriptNode built in collectDescriptors
        // carries its descriptor's ID.
        AiccItemUpdater.insertAll( this.connection, aiccDescriptors );

        itemSerializer.insertNodes( refList );

        transcriptSerializer.insertLinks( nodeList );

        // Uses the course-level descriptors only. Per-item descriptors added by collectDescriptors
        // are not in this map.
        approvalSerializer.insertItems( descriptorMap, trxId );

        for ( Map.Entry<String, AiccItemUpdater> entry : descriptorMap.entrySet() )
        {
            // Links each transcript to its course-level descriptor's ID, after all the inserts
            // above.
            courseEntrySerializer.linkItem( entry.getKey(), entry.getValue()
                .getId() );
        }
    }

    
    /**
     * Appends to the caller's records list as it goes, so descriptor order follows entry order.
     */
    private Map<String, AiccItemUpdater> buildAiccDescriptors( List<CourseEntry2> entryList,
                                                              List<AiccItemUpdater> records,
                                                              String trxId,
                                                              String appId,
                                                              Named context )
    {
        final Map<String, AiccItemUpdater> mappings = Maps.newHashMap();

        for ( CourseEntry2 entryView : entryList )
        {
            final AiccItemUpdater descriptor = AiccItemUpdater.create( trxId,
                appId, entryView.getUserId(), context );

            records.add( descriptor );
            // Keyed by transcript ID. If two entries share a transcript ID, records keeps both
            // descriptors but the map keeps only the later one.
            mappings.put( entryView.getTranscriptId(), descriptor );
        }

        return mappings;
    }

    
    private void collectDescriptors( List<CourseEntry2> entryList,
                                         CourseOffering report,
                                         List<AiccItemUpdater> records,
                                         List<TranscriptNode> transcriptRecords,
                                         List<TranscriptLink> nodeList,
                                         Named context )
    {
        // Returns early unless the offering's launcher type maps to a structured-content factory.
        // Other offerings get only their course-level descriptors.
        final ContentLauncherBase launcherFactory = ContentLauncherRegistry.INSTANCE.getLauncher( report.getLauncherType() );
        if ( !( launcherFactory instanceof StructuredContentLauncherFactory ) )
            return;

        // Loaded once for all rows. A null organization means no per-item records and no links for
        // any row.
        final ContentOrganization organization = ContentOrganization
            .load( this.connection, report.getOrganizationId() );

        for ( CourseEntry2 row : entryList )
        {
            if ( organization != null )
            {
                // One descriptor and one TranscriptNode per content item, in preorder. For
                // example, 3 rows and 4 items add 12 of each.
                for ( String transcriptLinkId : organization
                    .getPreorderedContentItemIds() )
                {
                    final ContentOrganizationNode transcriptLink = organization
                        .getNode( transcriptLinkId );

                    final String lessonId = transcriptLink.getItemId();

                    final AiccItemUpdater descriptor = AiccItemUpdater.create(
                        row.getCourseId(), lessonId, row.getUserId(), context );

                    // Ties the new descriptor's ID to the organization node and to the row's
                    // transcript.
                    final TranscriptNode transcriptRecord = new TranscriptNode(
                        descriptor.getId(), transcriptLinkId, row.getTranscriptId() );

                    records.add( descriptor );
                    transcriptRecords.add( transcriptRecord );
                }

                // Starts the link walk from the organization's root node list for this row's
                // transcript.
                collectNodes( nodeList, organization, row.getTranscriptId(),
                    organization.getRootNodes().getNodeIdList() );
            }

        }
    }

    
    /**
     * Depth-first walk that records a link only for non-leaf nodes, each at position 0. Leaves end
     * their branch.
     */
    private void collectNodes( List<TranscriptLink> nodeList,
                         ContentOrganization organization, String transcriptId,
                         List<String> nodeIdList )
    {
        for ( String nodeId : nodeIdList )
        {
            final ContentOrganizationNode transcriptLink = organization.getNode( nodeId );
            // For example, a root R with a leaf child A and a child B that has a leaf C adds links
            // for R and then B, in that order.
            if ( !transcriptLink.isLeaf() )
            {
                TranscriptLink transcriptRecord = new TranscriptLink( transcriptId, nodeId,
                    0 );

                nodeList.add( transcriptRecord );
                // Recursion depth equals the organization's nesting depth, since each level calls
                // this method again with its children.
                collectNodes( nodeList, organization, transcriptId,
                    transcriptLink.getChildNodes().getNodeIdList() );
            }
        }
    }

    /**
     * Commits only when auto-commit is off. Any failure is rethrown unchecked, so syncBatch's
     * catch sees it and passes it to shouldRetry.
     */
    private void commit( Connection connection )
    {
        try
        {
            if ( !connection.getAutoCommit() )
                connection.commit();
        }
        catch ( Exception e )
        {
            throw new RuntimeException( e );
        }
    }

    @SuppressWarnings("unused")
    private void rollback( Connection connection )
    {
        try
        {
            if ( !connection.getAutoCommit() )
                connection.rollback();
        }
        catch ( Exception e )
        {
            throw new RuntimeException( e );
        }
    }

    /**
     * Returns what ContentOrganization.load returns for the offering's organization ID. Callers
     * treat null as having no organization.
     */
    private ContentOrganization loadOrganization( CourseOffering courseRevision )
    {
        return ContentOrganization.load( this.connection, courseRevision.getOrganizationId() );
    }

    /**
     * Serves as the per-entry callback passed by syncCourse. It commits the connection quietly and
     * ignores the entry.
     */
    private static void clearPending( Connection connection, CourseEntry2 courseEntryView )
    {
        JdbcUtils.commitQuietly( connection );
    }

    /**
     * Decodes and caches a string from the encoded string table.
     */
    private static String decode( int index, int key )
    {
        // XOR with a fixed constant, keeping the low 16 bits, turns the caller's index into a
        // slot. For example, -20535 is 0xFFFFAFC9, and XOR with 0xFFFFAFC6 gives slot 15.
        int slot = ( index ^ 0xffffafc6 ) & 0xffff;
        if ( DECODED_STRINGS[slot] == null )
        {
            char[] chars = ENCODED_STRINGS[slot].toCharArray();
            int shift;
            // The low byte of the stored string's first character selects a value from this table.
            // That value is subtracted from both key bytes.
            switch ( chars[0] & 0xff )
            {
                case 0: shift = 242; break;
                case 1: shift = 162; break;
                case 2: shift = 155; break;
                case 3: shift = 171; break;
                case 4: shift = 213; break;
                case 5: shift = 157; break;
                case 6: shift = 164; break;
                case 7: shift = 227; break;
                case 8: shift = 230; break;
                case 9: shift = 80; break;
                case 10: shift = 191; break;
                case 11: shift = 94; break;
                case 12: shift = 250; break;
                case 13: shift = 69; break;
                case 14: shift = 110; break;
                case 15: shift = 147; break;
                case 16: shift = 172; break;
                case 17: shift = 131; break;
                case 18: shift = 32; break;
                case 19: shift = 8; break;
                case 20: shift = 158; break;
                case 21: shift = 134; break;
                case 22: shift = 140; break;
                case 23: shift = 60; break;
                case 24: shift = 66; break;
                case 25: shift = 212; break;
                case 26: shift = 1; break;
                case 27: shift = 54; break;
                case 28: shift = 63; break;
                case 29: shift = 11; break;
                case 30: shift = 234; break;
                case 31: shift = 14; break;
                case 32: shift = 15; break;
                case 33: shift = 111; break;
                case 34: shift = 75; break;
                case 35: shift = 245; break;
                case 36: shift = 44; break;
                case 37: shift = 12; break;
                case 38: shift = 195; break;
                case 39: shift = 229; break;
                case 40: shift = 168; break;
                case 41: shift = 5; break;
                case 42: shift = 51; break;
                case 43: shift = 145; break;
                case 44: shift = 16; break;
                case 45: shift = 35; break;
                case 46: shift = 141; break;
                case 47: shift = 118; break;
                case 48: shift = 20; break;
                case 49: shift = 235; break;
                case 50: shift = 201; break;
                case 51: shift = 92; break;
                case 52: shift = 130; break;
                case 53: shift = 120; break;
                case 54: shift = 98; break;
                case 55: shift = 9; break;
                case 56: shift = 22; break;
                case 57: shift = 96; break;
                case 58: shift = 68; break;
                case 59: shift = 125; break;
                case 60: shift = 218; break;
                case 61: shift = 169; break;
                case 62: shift = 150; break;
                case 63: shift = 202; break;
                case 64: shift = 211; break;
                case 65: shift = 58; break;
                case 66: shift = 84; break;
                case 67: shift = 91; break;
                case 68: shift = 243; break;
                case 69: shift = 97; break;
                case 70: shift = 13; break;
                case 71: shift = 17; break;
                case 72: shift = 2; break;
                case 73: shift = 85; break;
                case 74: shift = 27; break;
                case 75: shift = 112; break;
                case 76: shift = 102; break;
                case 77: shift = 198; break;
                case 78: shift = 33; break;
                case 79: shift = 81; break;
                case 80: shift = 251; break;
                case 81: shift = 126; break;
                case 82: shift = 95; break;
                case 83: shift = 47; break;
                case 84: shift = 208; break;
                case 85: shift = 26; break;
                case 86: shift = 88; break;
                case 87: shift = 49; break;
                case 88: shift = 159; break;
                case 89: shift = 25; break;
                case 90: shift = 99; break;
                case 91: shift = 82; break;
                case 92: shift = 56; break;
                case 93: shift = 181; break;
                case 94: shift = 207; break;
                case 95: shift = 109; break;
                case 96: shift = 216; break;
                case 97: shift = 18; break;
                case 98: shift = 114; break;
                case 99: shift = 62; break;
                case 100: shift = 53; break;
                case 101: shift = 154; break;
                case 102: shift = 163; break;
                case 103: shift = 83; break;
                case 104: shift = 151; break;
                case 105: shift = 76; break;
                case 106: shift = 39; break;
                case 107: shift = 64; break;
                case 108: shift = 238; break;
                case 109: shift = 136; break;
                case 110: shift = 135; break;
                case 111: shift = 183; break;
                case 112: shift = 220; break;
                case 113: shift = 206; break;
                case 114: shift = 119; break;
                case 115: shift = 48; break;
                case 116: shift = 146; break;
                case 117: shift = 72; break;
                case 118: shift = 240; break;
                case 119: shift = 107; break;
                case 120: shift = 90; break;
                case 121: shift = 236; break;
                case 122: shift = 161; break;
                case 123: shift = 186; break;
                case 124: shift = 4; break;
                case 125: shift = 38; break;
                case 126: shift = 228; break;
                case 127: shift = 153; break;
                case 128: shift = 247; break;
                case 129: shift = 137; break;
                case 130: shift = 59; break;
                case 131: shift = 3; break;
                case 132: shift = 241; break;
                case 133: shift = 223; break;
                case 134: shift = 143; break;
                case 135: shift = 45; break;
                case 136: shift = 249; break;
                case 137: shift = 170; break;
                case 138: shift = 106; break;
                case 139: shift = 113; break;
                case 140: shift = 52; break;
                case 141: shift = 121; break;
                case 142: shift = 185; break;
                case 143: shift = 174; break;
                case 144: shift = 0; break;
                case 145: shift = 19; break;
                case 146: shift = 214; break;
                case 147: shift = 203; break;
                case 148: shift = 73; break;
                case 149: shift = 144; break;
                case 150: shift = 215; break;
                case 151: shift = 193; break;
                case 152: shift = 178; break;
                case 153: shift = 6; break;
                case 154: shift = 127; break;
                case 155: shift = 138; break;
                case 156: shift = 200; break;
                case 157: shift = 149; break;
                case 158: shift = 175; break;
                case 159: shift = 231; break;
                case 160: shift = 248; break;
                case 161: shift = 71; break;
                case 162: shift = 65; break;
                case 163: shift = 100; break;
                case 164: shift = 165; break;
                case 165: shift = 237; break;
                case 166: shift = 179; break;
                case 167: shift = 204; break;
                case 168: shift = 197; break;
                case 169: shift = 129; break;
                case 170: shift = 74; break;
                case 171: shift = 86; break;
                case 172: shift = 210; break;
                case 173: shift = 244; break;
                case 174: shift = 148; break;
                case 175: shift = 133; break;
                case 176: shift = 124; break;
                case 177: shift = 217; break;
                case 178: shift = 233; break;
                case 179: shift = 117; break;
                case 180: shift = 104; break;
                case 181: shift = 177; break;
                case 182: shift = 156; break;
                case 183: shift = 184; break;
                case 184: shift = 40; break;
                case 185: shift = 173; break;
                case 186: shift = 219; break;
                case 187: shift = 232; break;
                case 188: shift = 194; break;
                case 189: shift = 128; break;
                case 190: shift = 78; break;
                case 191: shift = 221; break;
                case 192: shift = 176; break;
                case 193: shift = 224; break;
                case 194: shift = 239; break;
                case 195: shift = 70; break;
                case 196: shift = 225; break;
                case 197: shift = 43; break;
                case 198: shift = 29; break;
                case 199: shift = 28; break;
                case 200: shift = 152; break;
                case 201: shift = 93; break;
                case 202: shift = 108; break;
                case 203: shift = 31; break;
                case 204: shift = 116; break;
                case 205: shift = 23; break;
                case 206: shift = 55; break;
                case 207: shift = 105; break;
                case 208: shift = 101; break;
                case 209: shift = 123; break;
                case 210: shift = 36; break;
                case 211: shift = 30; break;
                case 212: shift = 166; break;
                case 213: shift = 255; break;
                case 214: shift = 115; break;
                case 215: shift = 10; break;
                case 216: shift = 34; break;
                case 217: shift = 7; break;
                case 218: shift = 205; break;
                case 219: shift = 79; break;
                case 220: shift = 188; break;
                case 221: shift = 89; break;
                case 222: shift = 67; break;
                case 223: shift = 139; break;
                case 224: shift = 254; break;
                case 225: shift = 61; break;
                case 226: shift = 42; break;
                case 227: shift = 37; break;
                case 228: shift = 122; break;
                case 229: shift = 182; break;
                case 230: shift = 46; break;
                case 231: shift = 192; break;
                case 232: shift = 132; break;
                case 233: shift = 160; break;
                case 234: shift = 21; break;
                case 235: shift = 24; break;
                case 236: shift = 167; break;
                case 237: shift = 180; break;
                case 238: shift = 190; break;
                case 239: shift = 246; break;
                case 240: shift = 41; break;
                case 241: shift = 50; break;
                case 242: shift = 253; break;
                case 243: shift = 87; break;
                case 244: shift = 196; break;
                case 245: shift = 222; break;
                case 246: shift = 209; break;
                case 247: shift = 103; break;
                case 248: shift = 199; break;
                case 249: shift = 189; break;
                case 250: shift = 252; break;
                case 251: shift = 57; break;
                case 252: shift = 142; break;
                case 253: shift = 226; break;
                case 254: shift = 77; break;
                default: shift = 187; break;
            }

            // The low byte of key minus the table value, wrapped into 0..255. For example, 10
            // minus 30 gives -20, which becomes 236.
            int evenKey = ( key & 0xff ) - shift;
            if ( evenKey < 0 )
            {
                evenKey += 256;
            }
            // The same step applied to the key's second byte. Bits above 16 are masked off first,
            // so negative keys behave like their low 16 bits.
            int oddKey = ( ( key & 0xffff ) >>> 8 ) - shift;
            if ( oddKey < 0 )
            {
                oddKey += 256;
            }

            // Even and odd positions use separate running keys, each updated from the character it
            // has just produced.
            for ( int position = 0; position < chars.length; position++ )
            {
                if ( position % 2 == 0 )
                {
                    chars[position] = (char) ( chars[position] ^ evenKey );
                    // Rotates the 8-bit key right by 3 and XORs in the decoded character, so each
                    // character depends on every earlier one at the same parity.
                    evenKey = ( ( evenKey >>> 3 | evenKey << 5 ) ^ chars[position] ) & 0xff;
                }
                else
                {
                    chars[position] = (char) ( chars[position] ^ oddKey );
                    oddKey = ( ( oddKey >>> 3 | oddKey << 5 ) ^ chars[position] ) & 0xff;
                }
            }
            // Cached and interned, so later calls for the same slot skip the work and return the
            // same String instance.
            DECODED_STRINGS[slot] = new String( chars ).intern();
        }
        return DECODED_STRINGS[slot];
    }
}
