/*
 * Turns transcript lines into training records and appends them to a caller-supplied
 * TrainingHistory. Each visit skips SHARED lines and lines whose status pair fails the query's
 * filter. Unless repeats are allowed, it also skips lines whose key and activity id were seen
 * before. It converts the remaining lines field by field, passing each date through
 * TranscriptBuilder3.toXmlDate. The seen set lives as long as the collector, so repeats are found
 * across all visits made on one instance.
 */
package com.lorlator.appl.transcript;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.util.Visitor;
import com.netdimensions._2005._10.traininghistory.LearningModule;
import com.netdimensions._2005._10.traininghistory.TrainingHistory;
import com.netdimensions._2005._10.traininghistory.TrainingRecord;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Set;

import javax.xml.datatype.DatatypeFactory;

class SimpleTrainingRecordCollector implements Visitor<TranscriptLine> {

	/**
	 * Holds the key of each line that passed the status filter; keys are added even when
	 * allowRepeats is true.
	 */
	final Set<RecordKey> seen;
	final TranscriptQuery filter;
	final boolean allowRepeats;
	final DatatypeFactory factory;
	final TrainingHistory history;
	final TranscriptBuilder3 owner;

	SimpleTrainingRecordCollector (TranscriptBuilder3 owner, TranscriptQuery filter, boolean allowRepeats, DatatypeFactory factory, TrainingHistory history) {
		this.owner = owner;
		this.filter = filter;
		this.allowRepeats = allowRepeats;
		this.factory = factory;
		this.history = history;
		this.seen = new HashSet<RecordKey>();
	}

	@Override
	public final void visit (final TranscriptLine line) {
		if (line.status == CourseStatus.SHARED) {
			return;
		}

		// filter out undesired statuses
		CourseStatusPair pair = new CourseStatusPair (line.status, line.statusDetail);
		if (!this.filter.filter.apply(pair)) {
			return;
		}

		// if this line is a duplicate of one considered before...
		RecordKey key = new RecordKey (TranscriptLine.keyOf (line), line.activityId);
		// add returns false for a key already present, so the first line with a given key and
		// activity id is kept and only later ones are dropped.
		boolean alreadySeen = !this.seen.add (key);
		if (!this.allowRepeats && alreadySeen) {
			return;
		}

		// The external user id is used when it is non-null and non-empty; otherwise the record
		// falls back to the internal userId.
		String userId = "";
		if (line.externalUserId != null && !line.externalUserId.equals("")) {
			userId = line.externalUserId;
		}
		else {
			userId = line.userId;
		}

		// Otherwise... transform to training record
		TrainingRecord record = TranscriptBuilder3.newTrainingRecord();

		record.setUserId (userId);
		record.setId (line.id);

		LearningModule module = TranscriptBuilder3.newLearningModule();
		module.setId (line.moduleId);
		module.setTitle (line.moduleTitle);
		record.setLearningModule (module);

		// Each date goes through toXmlDate with the same DatatypeFactory; how a missing date is
		// converted is decided there.
		record.setEnrollmentDate (TranscriptBuilder3.toXmlDate (this.owner, this.factory, line.enrollmentDate));
		record.setOverallStatus (line.status.xmlEnumerationValue);
		record.setStartDate (TranscriptBuilder3.toXmlDate (this.owner, this.factory, line.startDate));
		record.setEndDate (TranscriptBuilder3.toXmlDate (this.owner, this.factory, line.endDate));
		record.setScore (line.score);
		record.setLastAttemptDate (TranscriptBuilder3.toXmlDate (this.owner, this.factory, line.lastAttemptDate));
		// attemptCount is widened from int to BigInteger for the record's setter.
		record.setAttemptCount (BigInteger.valueOf(line.attemptCount));
		record.setIsSelfEnrolled (line.selfEnrolled);

		this.history.getTrainingRecord().add (record);
	}

}
