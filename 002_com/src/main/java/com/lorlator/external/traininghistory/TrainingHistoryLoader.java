/*
 * Reads a user's training history through TranscriptBuilder3 and rebuilds it as objects of the
 * 2004/11 training history schema. The three constructor values are fixed per instance and feed
 * both the transcript query and the counts in summarize. loadTrainingHistory fetches the 2005/10
 * history from the given connection, then convertHistory walks it down through convertRecord,
 * convertModule and convertStatus, copying field values into new objects made by the 2004/11
 * ObjectFactory. summarize gets its two counts straight from TranscriptDao queries and does not
 * touch the converted history.
 */
package com.lorlator.external.traininghistory;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.transcript.TranscriptBuilder3;
import com.lorlator.appl.transcript.TranscriptOptions;
import com.lorlator.core.ContentContext;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.external.training.TrainingCounts;
import com.lorlator.util.CalendarFactory;
import com.netdimensions._2004._11.traininghistory.LearningModule;
import com.netdimensions._2004._11.traininghistory.ObjectFactory;
import com.netdimensions._2004._11.traininghistory.OverallStatus;
import com.netdimensions._2004._11.traininghistory.TrainingHistory;
import com.netdimensions._2005._10.traininghistory.TrainingRecord;

import java.sql.Connection;

/**
 * Loads a user's training history and converts it into the 2004/11 training history format.
 */
public final class TrainingHistoryLoader {

  /**
   * Passed unchanged to TranscriptBuilder3 on every load.
   */
  private final CalendarFactory session;

  private final String userId;

  /**
   * Passed as the last TranscriptBuilder3 argument, so it can change what the built history
   * contains.
   */
  private final boolean isTrainerOrAdmin;

  public TrainingHistoryLoader(String userId, CalendarFactory session, boolean isTrainerOrAdmin) {
    this.userId = userId;
    this.session = session;
    this.isTrainerOrAdmin = isTrainerOrAdmin;
  }

  /**
   * The connection is used only for this call and is not closed here. Any record whose status
   * convertStatus cannot map makes the whole load fail, not just that record.
   */
  public final TrainingHistory loadTrainingHistory(Connection connection) {
    TranscriptBuilder3 query = this.newQuery();
    com.netdimensions._2005._10.traininghistory.TrainingHistory trainingHistory = query.buildHistory(connection);

    return TrainingHistoryLoader.convertHistory(trainingHistory);
  }

  /**
   * A new builder is made for each load, so repeated loads on one instance share no builder state.
   */
  private TranscriptBuilder3 newQuery() {
    return new TranscriptBuilder3(this.userId, this.session, true, this.isTrainerOrAdmin);
  }

  /**
   * Records are added in the order the source list returns them. The source list is read as plain
   * Objects and cast one by one, so a non-TrainingRecord element ends the conversion with a
   * ClassCastException.
   */
  private static TrainingHistory convertHistory(com.netdimensions._2005._10.traininghistory.TrainingHistory _trainingHistory) {
    TrainingHistory trainingHistory = TrainingHistoryLoader.newTrainingHistory();

    trainingHistory.setDateCreated(_trainingHistory.getDateCreated());

    for (Object trainingRecord : _trainingHistory.getTrainingRecord()) {
      trainingHistory.getTrainingRecord().add(TrainingHistoryLoader.convertRecord((TrainingRecord) trainingRecord));
    }

    return trainingHistory;
  }

  /**
   * User id and both dates are set from the source getters as they are, with no defaulting, so a
   * null source value stays null.
   */
  private static com.netdimensions._2004._11.traininghistory.TrainingRecord convertRecord(TrainingRecord trainingRecord) {
    com.netdimensions._2004._11.traininghistory.TrainingRecord record = TrainingHistoryLoader.newTrainingRecord();

    record.setUserId(trainingRecord.getUserId());
    // A null source module ends in a NullPointerException inside convertModule, since it calls
    // getId on it without a check.
    record.setLearningModule(TrainingHistoryLoader.convertModule(trainingRecord.getLearningModule()));
    record.setOverallStatus(TrainingHistoryLoader.convertStatus(trainingRecord.getOverallStatus()));

    record.setStartDate(trainingRecord.getStartDate());
    record.setEndDate(trainingRecord.getEndDate());

    return record;
  }

  /**
   * Only id and title are carried over to the 2004/11 module.
   */
  private static LearningModule convertModule(com.netdimensions._2005._10.traininghistory.LearningModule _module) {
    LearningModule module = TrainingHistoryLoader.newLearningModule();

    module.setId(_module.getId());
    module.setTitle(_module.getTitle());

    return module;
  }

  /**
   * Maps each 2005/10 constant to the 2004/11 constant of the same name by identity comparison. A
   * null input matches no branch and throws with the message "null". So does any 2005/10 constant
   * not listed here.
   */
  private static OverallStatus convertStatus(com.netdimensions._2005._10.traininghistory.OverallStatus overallStatus) {
    if (overallStatus == com.netdimensions._2005._10.traininghistory.OverallStatus.ADMINISTRATIVE_ENTRY) {
      return OverallStatus.ADMINISTRATIVE_ENTRY;
    }
    if (overallStatus == com.netdimensions._2005._10.traininghistory.OverallStatus.CANCELLED) {
      return OverallStatus.CANCELLED;
    }
    if (overallStatus == com.netdimensions._2005._10.traininghistory.OverallStatus.COMPLETED) {
      return OverallStatus.COMPLETED;
    }
    if (overallStatus == com.netdimensions._2005._10.traininghistory.OverallStatus.ENROLLED) {
      return OverallStatus.ENROLLED;
    }
    if (overallStatus == com.netdimensions._2005._10.traininghistory.OverallStatus.FINISHED_USING) {
      return OverallStatus.FINISHED_USING;
    }
    if (overallStatus == com.netdimensions._2005._10.traininghistory.OverallStatus.INCOMPLETE) {
      return OverallStatus.INCOMPLETE;
    }
    if (overallStatus == com.netdimensions._2005._10.traininghistory.OverallStatus.PENDING_APPROVAL) {
      return OverallStatus.PENDING_APPROVAL;
    }
    if (overallStatus == com.netdimensions._2005._10.traininghistory.OverallStatus.RESOURCE) {
      return OverallStatus.RESOURCE;
    }
    if (overallStatus == com.netdimensions._2005._10.traininghistory.OverallStatus.SHARED) {
      return OverallStatus.SHARED;
    }
    if (overallStatus == com.netdimensions._2005._10.traininghistory.OverallStatus.UNKNOWN) {
      return OverallStatus.UNKNOWN;
    }
    if (overallStatus == com.netdimensions._2005._10.traininghistory.OverallStatus.WAITLISTED) {
      return OverallStatus.WAITLISTED;
    }
    if (overallStatus == com.netdimensions._2005._10.traininghistory.OverallStatus.WITHDRAWN) {
      return OverallStatus.WITHDRAWN;
    }

    // The empty-string concatenation turns a null status into the text "null" instead of failing
    // on the message itself.
    throw new IllegalArgumentException("" + overallStatus);
  }

  private static TrainingHistory newTrainingHistory() {
    return new ObjectFactory().createTrainingHistory();
  }

  private static LearningModule newLearningModule() {
    return new ObjectFactory().createLearningModule();
  }

  private static com.netdimensions._2004._11.traininghistory.TrainingRecord newTrainingRecord() {
    return new ObjectFactory().createTrainingRecord();
  }

  /**
   * Only the connection and userId decide the result. In the returned TrainingCounts the first
   * value is the enrolled count and the second is the completed count. For example, 5 enrolled and
   * 3 completed gives TrainingCounts(5, 3).
   */
  public final TrainingCounts summarize(
      Connection connection,
      SignatureContext signatureContext,
      ContentContext contentContext,
      TranscriptOptions options) {
    // Each count runs through its own TranscriptDao on the same connection.
    final int total = new TranscriptDao(connection).countEnrolled(userId);
    final int active = new TranscriptDao(connection).countCompleted(userId);

    return new TrainingCounts(total, active);
  }

}
