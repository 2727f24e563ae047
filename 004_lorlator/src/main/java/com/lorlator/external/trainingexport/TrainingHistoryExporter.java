/*
 * Reads one user's training history through a transcript builder into objects of the 2005/10
 * training history package, then copies it field by field into the matching 2004/11 objects.
 * export builds the source history, and convertHistory walks its records, handing each to
 * convertRecord, which delegates the module to convertModule and the status to convertStatus. The
 * user id, calendar factory and inactive flag are fixed at construction and read by newQuery and
 * loadCounts; each export call builds a fresh transcript builder. loadCounts separately pairs two
 * transcript counts for the same user.
 */
package com.lorlator.external.trainingexport;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.transcript.TranscriptBuilder3;
import com.lorlator.appl.transcript.TranscriptOptions;
import com.lorlator.core.AssessmentContext;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.external.training.TrainingCounts;
import com.lorlator.util.CalendarFactory;
import com.netdimensions._2004._11.traininghistory.LearningModule;
import com.netdimensions._2004._11.traininghistory.OverallStatus;
import com.netdimensions._2004._11.traininghistory.TrainingHistory;
import com.netdimensions._2005._10.traininghistory.TrainingRecord;

import java.sql.Connection;

/**
 * Converts appl training history to schema objects.
 *
 */
public final class TrainingHistoryExporter {
    /**
     * Handed unchanged to every transcript builder that newQuery creates.
     */
    private final CalendarFactory session;
    private final String userId;
    private final boolean includeInactive;

    /**
     * @param userId          user
     * @param previousSession session context
     * @param includeInactive passed on to the transcript query
     */
    public TrainingHistoryExporter(String userId, CalendarFactory previousSession, boolean includeInactive) {
        this.userId = userId;
        session = previousSession;
        this.includeInactive = includeInactive;
    }

    /**
     * Exports the training history summary for a specified userid.
     *
     * @param db database connection
     * @return training history report
     */
    public final TrainingHistory export(Connection db) {
        // The source history comes from the 2005/10 package; the fully qualified name keeps it
        // apart from the imported 2004/11 TrainingHistory that is returned.
        com.netdimensions._2005._10.traininghistory.TrainingHistory history = newQuery().buildHistory(db);
        return convertHistory(history);
    }

    private TranscriptBuilder3 newQuery() {
        // The user id, calendar factory and inactive flag come from the constructor, while the
        // third argument is always true for exports.
        return new TranscriptBuilder3(userId, session, true, includeInactive);
    }

    private static TrainingHistory convertHistory(com.netdimensions._2005._10.traininghistory.TrainingHistory source) {
        TrainingHistory output = newTrainingHistory();
        // The creation date is copied as is rather than regenerated, so the output keeps the
        // source's timestamp.
        output.setDateCreated(source.getDateCreated());
        // The record list is iterated as plain Objects and cast, so an element of any other type
        // throws ClassCastException. Output records keep the source order, and an empty list
        // yields a history with a date and no records.
        for (Object record : source.getTrainingRecord()) {
            output.getTrainingRecord().add(convertRecord((TrainingRecord) record));
        }
        return output;
    }

    private static com.netdimensions._2004._11.traininghistory.TrainingRecord convertRecord(TrainingRecord record) {
        com.netdimensions._2004._11.traininghistory.TrainingRecord output = newTrainingRecord();
        // User id, start date and end date are copied directly, while module and status need
        // conversion because their types differ between the two packages.
        output.setUserId(record.getUserId());
        output.setLearningModule(convertModule(record.getLearningModule()));
        output.setOverallStatus(convertStatus(record.getOverallStatus()));
        output.setStartDate(record.getStartDate());
        output.setEndDate(record.getEndDate());
        return output;
    }

    private static LearningModule convertModule(com.netdimensions._2005._10.traininghistory.LearningModule module) {
        LearningModule output = newLearningModule();
        // Only id and title are carried over; a null source module makes these getters throw
        // NullPointerException.
        output.setId(module.getId());
        output.setTitle(module.getTitle());
        return output;
    }

    private static OverallStatus convertStatus(com.netdimensions._2005._10.traininghistory.OverallStatus status) {
        try {
            // Each source constant is matched by identity to the target constant of the same name,
            // one block per constant, twelve in all. For example, source COMPLETED returns target
            // COMPLETED after three comparisons.
            if (status == com.netdimensions._2005._10.traininghistory.OverallStatus.ADMINISTRATIVE_ENTRY) {
                return OverallStatus.ADMINISTRATIVE_ENTRY;
            }
        } catch (IllegalArgumentException error) {
            throw wrapError(error);
        }
        try {
            if (status == com.netdimensions._2005._10.traininghistory.OverallStatus.CANCELLED) {
                return OverallStatus.CANCELLED;
            }
        } catch (IllegalArgumentException error) {
            throw wrapError(error);
        }
        try {
            if (status == com.netdimensions._2005._10.traininghistory.OverallStatus.COMPLETED) {
                return OverallStatus.COMPLETED;
            }
        } catch (IllegalArgumentException error) {
            throw wrapError(error);
        }
        try {
            if (status == com.netdimensions._2005._10.traininghistory.OverallStatus.ENROLLED) {
                return OverallStatus.ENROLLED;
            }
        } catch (IllegalArgumentException error) {
            throw wrapError(error);
        }
        try {
            if (status == com.netdimensions._2005._10.traininghistory.OverallStatus.FINISHED_USING) {
                return OverallStatus.FINISHED_USING;
            }
        } catch (IllegalArgumentException error) {
            throw wrapError(error);
        }
        try {
            if (status == com.netdimensions._2005._10.traininghistory.OverallStatus.INCOMPLETE) {
                return OverallStatus.INCOMPLETE;
            }
        } catch (IllegalArgumentException error) {
            throw wrapError(error);
        }
        try {
            if (status == com.netdimensions._2005._10.traininghistory.OverallStatus.PENDING_APPROVAL) {
                return OverallStatus.PENDING_APPROVAL;
            }
        } catch (IllegalArgumentException error) {
            throw wrapError(error);
        }
        try {
            if (status == com.netdimensions._2005._10.traininghistory.OverallStatus.RESOURCE) {
                return OverallStatus.RESOURCE;
            }
        } catch (IllegalArgumentException error) {
            throw wrapError(error);
        }
        try {
            if (status == com.netdimensions._2005._10.traininghistory.OverallStatus.SHARED) {
                return OverallStatus.SHARED;
            }
        } catch (IllegalArgumentException error) {
            throw wrapError(error);
        }
        try {
            if (status == com.netdimensions._2005._10.traininghistory.OverallStatus.UNKNOWN) {
                return OverallStatus.UNKNOWN;
            }
        } catch (IllegalArgumentException error) {
            throw wrapError(error);
        }
        try {
            if (status == com.netdimensions._2005._10.traininghistory.OverallStatus.WAITLISTED) {
                return OverallStatus.WAITLISTED;
            }
        } catch (IllegalArgumentException error) {
            throw wrapError(error);
        }
        try {
            if (status == com.netdimensions._2005._10.traininghistory.OverallStatus.WITHDRAWN) {
                return OverallStatus.WITHDRAWN;
            }
        } catch (IllegalArgumentException error) {
            throw wrapError(error);
        }
        // Reached for null or any source constant without a block above; String.valueOf puts the
        // constant's name, or "null", into the message.
        throw new IllegalArgumentException(String.valueOf(status));
    }

    private static TrainingHistory newTrainingHistory() {
        // A new ObjectFactory is created for each object; these three helpers are the only places
        // output objects are made.
        return new com.netdimensions._2004._11.traininghistory.ObjectFactory().createTrainingHistory();
    }

    private static LearningModule newLearningModule() {
        return new com.netdimensions._2004._11.traininghistory.ObjectFactory().createLearningModule();
    }

    private static com.netdimensions._2004._11.traininghistory.TrainingRecord newTrainingRecord() {
        return new com.netdimensions._2004._11.traininghistory.ObjectFactory().createTrainingRecord();
    }

    /**
     * Loads the two training record counts for the user.
     *
     * @param db            database connection
     * @param mca           signature filter, may be null
     * @param dca           assessment filter, may be null
     * @param trainingQuery request
     * @return both counts
     */
    public final TrainingCounts loadCounts(Connection db, SignatureContext mca, AssessmentContext dca,
                                           TranscriptOptions trainingQuery) {
        // Both counts use the constructor's user id and a separate TranscriptDao on the same
        // connection. The first value passed to TrainingCounts comes from countEnrolled and the
        // second from countCompleted; the filter and request arguments are not read here.
        int completedCount = new TranscriptDao(db).countEnrolled(userId);
        int pendingCount = new TranscriptDao(db).countCompleted(userId);
        return new TrainingCounts(completedCount, pendingCount);
    }

    private static IllegalArgumentException wrapError(IllegalArgumentException error) {
        // Returns the given exception itself, so each throw in convertStatus rethrows the caught
        // error unchanged.
        return error;
    }
}
