/*
 * Converts a user's training transcript from the 2005/10 training-history schema into the 2004/11
 * one, and counts the user's enrolled and completed entries. fetchHistory has a TranscriptBuilder3
 * read the history over the given connection. It then rebuilds each record field by field through
 * convertRecord, convertModule and convertStatus, creating the target objects with the 2004/11
 * ObjectFactory. The view contexts in ViewContextHolder are state shared by both paths:
 * convertHistory reads them to decide how many records to convert, and computeCounts may replace
 * them.
 */
package com.lorlator.external.training;

import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.transcript.TranscriptBuilder3;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.core.RequestContext;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.util.CalendarFactory;
import com.lorlator.view.ViewContext;
import com.netdimensions._2004._11.traininghistory.LearningModule;
import com.netdimensions._2004._11.traininghistory.ObjectFactory;
import com.netdimensions._2004._11.traininghistory.OverallStatus;
import com.netdimensions._2004._11.traininghistory.TrainingHistory;

import java.sql.Connection;
import java.util.Iterator;

public final class TrainingHistoryFetcher {

    /**
     * User whose transcript is read and counted; it goes to TranscriptBuilder3 and to both
     * TranscriptDao counts.
     */
    private final String userId;
    private final CalendarFactory calendarFactory;
    /**
     * Forwarded unchanged as the last TranscriptBuilder3 argument.
     */
    private final boolean strict;

    public TrainingHistoryFetcher(final String userId, final CalendarFactory calendarFactory, final boolean strict) {
        this.userId = userId;
        this.calendarFactory = calendarFactory;
        this.strict = strict;
    }

    /**
     * Uses the caller's connection, which this method neither opens nor closes; a status outside
     * the twelve mapped ones makes conversion throw IllegalArgumentException.
     */
    public final TrainingHistory fetchHistory(final Connection connection) {
        final TranscriptBuilder3 queryBuilder = buildQuery();
        final com.netdimensions._2005._10.traininghistory.TrainingHistory history = queryBuilder.buildHistory(connection);
        return convertHistory(history);
    }

    private TranscriptBuilder3 buildQuery() {
        return new TranscriptBuilder3(userId, calendarFactory, true, strict);
    }

    private static TrainingHistory convertHistory(
        final com.netdimensions._2005._10.traininghistory.TrainingHistory history) {
        final TrainingHistory outHistory = newHistory();
        // Read once before the loop, so whether one record or all of them are converted is fixed
        // for the whole call.
        final ViewContext[] contexts = ViewContextHolder.getContexts();
        outHistory.setDateCreated(history.getDateCreated());
        // The raw Iterator yields Object, hence the cast; records keep their source order.
        // Example: three source records give three output records with non-null contexts, but only
        // the first with null contexts.
        for (final Iterator iterator = history.getTrainingRecord().iterator(); iterator.hasNext();) {
            final com.netdimensions._2005._10.traininghistory.TrainingRecord record = (com.netdimensions._2005._10.traininghistory.TrainingRecord) iterator
                .next();
            outHistory.getTrainingRecord().add(convertRecord(record));
            // without shared view contexts only the first record is converted
            if (contexts == null) {
                break;
            }
        }

        return outHistory;
    }

    /**
     * A null learning module fails with NullPointerException in convertModule, and an unmapped
     * status throws from convertStatus.
     */
    private static com.netdimensions._2004._11.traininghistory.TrainingRecord convertRecord(
        final com.netdimensions._2005._10.traininghistory.TrainingRecord record) {
        final com.netdimensions._2004._11.traininghistory.TrainingRecord outRecord = newRecord();
        outRecord.setUserId(record.getUserId());
        outRecord.setLearningModule(convertModule(record.getLearningModule()));
        outRecord.setOverallStatus(convertStatus(record.getOverallStatus()));
        outRecord.setStartDate(record.getStartDate());
        outRecord.setEndDate(record.getEndDate());
        return outRecord;
    }

    /**
     * Only the ID and title are carried over; no other field of the source module is read.
     */
    private static LearningModule convertModule(
        final com.netdimensions._2005._10.traininghistory.LearningModule module) {
        final LearningModule outModule = newModule();
        outModule.setId(module.getId());
        outModule.setTitle(module.getTitle());
        return outModule;
    }

    /**
     * Matches by reference identity against each of the twelve source constants and returns the
     * target constant of the same name; null or any other value throws IllegalArgumentException
     * with the message String.valueOf(status), so a null status gives "null".
     */
    private static OverallStatus convertStatus(
        final com.netdimensions._2005._10.traininghistory.OverallStatus status) {
        if (status == com.netdimensions._2005._10.traininghistory.OverallStatus.ADMINISTRATIVE_ENTRY) {
            return OverallStatus.ADMINISTRATIVE_ENTRY;
        }
        if (status == com.netdimensions._2005._10.traininghistory.OverallStatus.CANCELLED) {
            return OverallStatus.CANCELLED;
        }
        if (status == com.netdimensions._2005._10.traininghistory.OverallStatus.COMPLETED) {
            return OverallStatus.COMPLETED;
        }
        if (status == com.netdimensions._2005._10.traininghistory.OverallStatus.ENROLLED) {
            return OverallStatus.ENROLLED;
        }
        if (status == com.netdimensions._2005._10.traininghistory.OverallStatus.FINISHED_USING) {
            return OverallStatus.FINISHED_USING;
        }
        if (status == com.netdimensions._2005._10.traininghistory.OverallStatus.INCOMPLETE) {
            return OverallStatus.INCOMPLETE;
        }
        if (status == com.netdimensions._2005._10.traininghistory.OverallStatus.PENDING_APPROVAL) {
            return OverallStatus.PENDING_APPROVAL;
        }
        if (status == com.netdimensions._2005._10.traininghistory.OverallStatus.RESOURCE) {
            return OverallStatus.RESOURCE;
        }
        if (status == com.netdimensions._2005._10.traininghistory.OverallStatus.SHARED) {
            return OverallStatus.SHARED;
        }
        if (status == com.netdimensions._2005._10.traininghistory.OverallStatus.UNKNOWN) {
            return OverallStatus.UNKNOWN;
        }
        if (status == com.netdimensions._2005._10.traininghistory.OverallStatus.WAITLISTED) {
            return OverallStatus.WAITLISTED;
        }
        if (status == com.netdimensions._2005._10.traininghistory.OverallStatus.WITHDRAWN) {
            return OverallStatus.WITHDRAWN;
        }
        throw new IllegalArgumentException(String.valueOf(status));
    }

    private static TrainingHistory newHistory() {
        return new ObjectFactory().createTrainingHistory();
    }

    private static LearningModule newModule() {
        return new ObjectFactory().createLearningModule();
    }

    private static com.netdimensions._2004._11.traininghistory.TrainingRecord newRecord() {
        return new ObjectFactory()
            .createTrainingRecord();
    }

    /**
     * Enrolled is counted before completed, filling firstCount and secondCount in that order; both
     * DAOs use the caller's connection.
     */
    public final TrainingCounts computeCounts(final Connection connection, final ESignature2 esig,
        final RequestContext requestContext, final TranscriptSource source) {
        final TranscriptDao dao = new TranscriptDao(connection);
        final int enrolled = dao.countEnrolled(userId);
        ViewContextHolder.getContexts();
        final TranscriptDao dao1 = new TranscriptDao(connection);
        final int completed = dao1.countCompleted(userId);
        final TrainingCounts counts = new TrainingCounts(enrolled, completed);
        // Runs only while a current ViewContext exists and stores a one-slot array whose slot is
        // null; convertHistory reads the holder's contexts, and a null value there limits
        // conversion to the first record.
        if (ViewContext.current() != null) {
            ViewContextHolder.setContexts(new ViewContext[1]);
        }
        return counts;
    }
}
