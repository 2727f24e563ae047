/*
 * Tests course sessions against one training record by date. A session passes only when its start
 * matches the record's start and its end matches the record's end. Each comparison goes through
 * the importer's isSameDate, after timestampOf converts the record's date. Absent session bounds
 * are turned into null by orNull before they are compared.
 */
package com.lorlator.history.importer;

import com.google.common.base.Predicate;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.view.ViewContext;
import com.netdimensions._2010._03.traininghistory.TrainingRecord;


class TrainingRecordFilter implements Predicate<CourseSession> {
  TrainingRecordFilter(final TrainingHistoryImporter owner, final TrainingRecord trainingRecord) {
    this.owner = owner;
    trainingRecord_ = trainingRecord;
  }

  @Override
  public final boolean apply(final CourseSession courseSessionCheckMatch2) {
    final int l = TrainingHistoryImporter.getMode();
    // The && stops after a start mismatch, so on that path the end dates are never converted or
    // compared.
    final boolean datesMatch =
      TrainingHistoryImporter.isSameDate(
        owner,
        courseSessionCheckMatch2.getDateRange().start.orNull(),
        TrainingHistoryImporter.timestampOf(
          owner,
          trainingRecord_.getStartDate()))
        &&
        TrainingHistoryImporter.isSameDate(
          owner,
          courseSessionCheckMatch2.getDateRange().end.orNull(),
          TrainingHistoryImporter.timestampOf(
            owner,
            trainingRecord_.getEndDate()));

    if (ViewContext.getCurrent() != null) {
      TrainingHistoryImporter.setMode(l + 1);
    }

    return datesMatch;
  }

  final TrainingRecord trainingRecord_;
  final TrainingHistoryImporter owner;
}
