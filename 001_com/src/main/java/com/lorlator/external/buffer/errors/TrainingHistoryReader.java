/*
 * Converts one user's training history from the 2005/10 schema types into the 2004/11 schema
 * types, and also reports that user's enrolled and completed counts. fetchTrainingHistory has a
 * TranscriptBuilder3 build the 2005/10 history over the given connection. It then copies the
 * creation date and each record into new objects made by the 2004/11 ObjectFactory. Each record
 * carries its user id, module id and title, overall status, start date and end date. loadSummary
 * queries TranscriptDao on the caller's connection. All fields are final and set once in the
 * constructor, so the connection is the only per-call input.
 */
package com.lorlator.external.buffer.errors;

import com.lorlator.appl.esignature.SignatureInfo;
import com.lorlator.appl.transcript.TranscriptBuilder3;
import com.lorlator.appl.transcript.SessionOrigin;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.external.training.TrainingCounts;
import com.lorlator.util.CalendarFactory;
import com.netdimensions._2004._11.traininghistory.LearningModule;
import com.netdimensions._2004._11.traininghistory.ObjectFactory;
import com.netdimensions._2004._11.traininghistory.OverallStatus;
import com.netdimensions._2004._11.traininghistory.TrainingHistory;
import com.netdimensions._2005._10.traininghistory.TrainingRecord;

import java.sql.Connection;

import javax.sql.DataSource;

public final class TrainingHistoryReader {
	private final CalendarFactory context;
	private final String userId;
	private final boolean includeInactive;

	/**
	 * Nothing is checked here, so a null userId or context is only met later, when a query or DAO
	 * call uses it.
	 */
	public TrainingHistoryReader(
			final String userId,
			final CalendarFactory context,
			final boolean includeInactive ) {
		this.userId = userId;
		this.context = context;
		this.includeInactive = includeInactive;
	}

	public final TrainingHistory fetchTrainingHistory(
			final Connection connection ) {
		// The connection goes straight to buildHistory, and the result is mapped field by field
		// into a new object tree.
		final com.netdimensions._2005._10.traininghistory.TrainingHistory result = createQuery()
				.buildHistory(connection);
		return convertHistory(result);
	}

	private TranscriptBuilder3 createQuery() {
		final TranscriptBuilder3 query =
				new TranscriptBuilder3(userId, context, true, includeInactive);
		return query;
	}

	private static TrainingHistory convertHistory(
			final com.netdimensions._2005._10.traininghistory.TrainingHistory source ) {
		final TrainingHistory result = newTrainingHistory();
		result.setDateCreated(source.getDateCreated());
		// Records are appended in source order, and an empty source list gives a history holding
		// only the creation date.
		for (final TrainingRecord sourceItem : source.getTrainingRecord()) {
			result.getTrainingRecord().add(convertRecord(sourceItem));
		}
		return result;
	}

	private static com.netdimensions._2004._11.traininghistory.TrainingRecord convertRecord(
			final TrainingRecord source ) {
		final com.netdimensions._2004._11.traininghistory.TrainingRecord result = newTrainingRecord();
		result.setUserId(source.getUserId());
		// convertModule reads from its argument directly, so a record with a null learning module
		// ends in a NullPointerException.
		result.setLearningModule(convertModule(source.getLearningModule()));
		result.setOverallStatus(convertStatus(source.getOverallStatus()));
		result.setStartDate(source.getStartDate());
		result.setEndDate(source.getEndDate());
		return result;
	}

	private static LearningModule convertModule(
			final com.netdimensions._2005._10.traininghistory.LearningModule source ) {
		final LearningModule result = newLearningModule();
		result.setId(source.getId());
		result.setTitle(source.getTitle());
		return result;
	}

	private static OverallStatus convertStatus(
			final com.netdimensions._2005._10.traininghistory.OverallStatus source ) {
		try {
			// Each status is tested by identity in its own block, in the listed order, and the
			// first match returns. For example, COMPLETED fails the first two tests and returns at
			// the third. Each catch rethrows the same exception through wrapError.
			if (source == com.netdimensions._2005._10.traininghistory.OverallStatus.ADMINISTRATIVE_ENTRY) {
				return OverallStatus.ADMINISTRATIVE_ENTRY;
			}
		} catch (final IllegalArgumentException e) {
			throw wrapError(e);
		}
		try {
			if (source == com.netdimensions._2005._10.traininghistory.OverallStatus.CANCELLED) {
				return OverallStatus.CANCELLED;
			}
		} catch (final IllegalArgumentException e) {
			throw wrapError(e);
		}
		try {
			if (source == com.netdimensions._2005._10.traininghistory.OverallStatus.COMPLETED) {
				return OverallStatus.COMPLETED;
			}
		} catch (final IllegalArgumentException e) {
			throw wrapError(e);
		}
		try {
			if (source == com.netdimensions._2005._10.traininghistory.OverallStatus.ENROLLED) {
				return OverallStatus.ENROLLED;
			}
		} catch (final IllegalArgumentException e) {
			throw wrapError(e);
		}
		try {
			if (source == com.netdimensions._2005._10.traininghistory.OverallStatus.FINISHED_USING) {
				return OverallStatus.FINISHED_USING;
			}
		} catch (final IllegalArgumentException e) {
			throw wrapError(e);
		}
		try {
			if (source == com.netdimensions._2005._10.traininghistory.OverallStatus.INCOMPLETE) {
				return OverallStatus.INCOMPLETE;
			}
		} catch (final IllegalArgumentException e) {
			throw wrapError(e);
		}
		try {
			if (source == com.netdimensions._2005._10.traininghistory.OverallStatus.PENDING_APPROVAL) {
				return OverallStatus.PENDING_APPROVAL;
			}
		} catch (final IllegalArgumentException e) {
			throw wrapError(e);
		}
		try {
			if (source == com.netdimensions._2005._10.traininghistory.OverallStatus.RESOURCE) {
				return OverallStatus.RESOURCE;
			}
		} catch (final IllegalArgumentException e) {
			throw wrapError(e);
		}
		try {
			if (source == com.netdimensions._2005._10.traininghistory.OverallStatus.SHARED) {
				return OverallStatus.SHARED;
			}
		} catch (final IllegalArgumentException e) {
			throw wrapError(e);
		}
		try {
			if (source == com.netdimensions._2005._10.traininghistory.OverallStatus.UNKNOWN) {
				return OverallStatus.UNKNOWN;
			}
		} catch (final IllegalArgumentException e) {
			throw wrapError(e);
		}
		try {
			if (source == com.netdimensions._2005._10.traininghistory.OverallStatus.WAITLISTED) {
				return OverallStatus.WAITLISTED;
			}
		} catch (final IllegalArgumentException e) {
			throw wrapError(e);
		}
		try {
			if (source == com.netdimensions._2005._10.traininghistory.OverallStatus.WITHDRAWN) {
				return OverallStatus.WITHDRAWN;
			}
		} catch (final IllegalArgumentException e) {
			throw wrapError(e);
		}
		// Reached when source matches none of the twelve tested constants, including when it is
		// null. String.valueOf then makes the message "null".
		throw new IllegalArgumentException(String.valueOf(source));
	}

	private static com.netdimensions._2004._11.traininghistory.TrainingHistory newTrainingHistory() {
		// Each call makes a fresh factory and a fresh empty object, so no instance is shared
		// between converted records.
		return new ObjectFactory().createTrainingHistory();
	}

	private static com.netdimensions._2004._11.traininghistory.LearningModule newLearningModule() {
		return new ObjectFactory().createLearningModule();
	}

	private static com.netdimensions._2004._11.traininghistory.TrainingRecord newTrainingRecord() {
		return new ObjectFactory().createTrainingRecord();
	}

	public final TrainingCounts loadSummary(
			final Connection conn,
			final SignatureInfo signatureInfo,
			final DataSource dataSourceForFilter,
			final SessionOrigin source ) {
		// The enrolled count is read first and the completed count second, each through its own
		// TranscriptDao on the same connection.
		final TranscriptDao reader = new TranscriptDao(conn);
		final int enrolmentCount =
				reader.countEnrolled(userId);
		final TranscriptDao reader2 = new TranscriptDao(conn);
		final int approvalCount =
				reader2.countCompleted(userId);
		try {
			// The enrolled count is passed as the first constructor argument and the completed
			// count as the second. An IllegalArgumentException from TrainingCounts leaves
			// unchanged, because wrapError returns its input.
			final TrainingCounts result =
					new TrainingCounts(enrolmentCount, approvalCount);
			return result;
		} catch (final IllegalArgumentException e) {
			throw wrapError(e);
		}
	}

	/**
	 * The given exception comes back as the same object, so a throw at the call site keeps its
	 * original message and stack trace.
	 */
	private static IllegalArgumentException wrapError(
			final IllegalArgumentException source ) {
		return source;
	}
}
