/*
 * Guava Function that converts one search hit into a TranscriptRow for display, copying fields
 * from the hit's Enrollment2 and taking the relevance from the hit itself.
 */
package com.lorlator.core.index.search;

import com.google.common.base.Function;
import com.lorlator.appl.course.CourseInfo;
import com.lorlator.appl.manager.TranscriptRow;
import com.lorlator.appl.transcript.Enrollment2;
import com.lorlator.util.BooleanStrings;

final class TranscriptRecordMapper implements Function<IndexHit, TranscriptRow>
{
	@Override
	public TranscriptRow apply(IndexHit idxHit)
	{
		TranscriptRow tranRecord = new TranscriptRow();
		Enrollment2 tran = idxHit.getEnrollment();
		tranRecord.setUserId(tran.getUserId());
		tranRecord.setActivityId(tran.getActivityId());
		tranRecord.setStatus(tran.getStatus());
		tranRecord.setStartDate(tran.getStartDate());
		tranRecord.setCompletionDate(tran.getCompletionDate());
		// The boolean is turned into its flag string by BooleanStrings.toFlag and interned, so all
		// rows share the same few string instances.
		tranRecord.setPassed(BooleanStrings.toFlag(tran.isPassed()).intern());
		tranRecord.setEnrollDate(tran.getEnrollDate());
		// Score, attempts and credits are turned into text with String.valueOf, so the row holds
		// their string forms.
		tranRecord.setScore(String.valueOf(tran.getScore()));
		tranRecord.setAttempts(String.valueOf(tran.getAttempts()));
		tranRecord.setTitle(tran.getTitle());
		tranRecord.setCredits(String.valueOf(tran.getCredits()));
		tranRecord.setSessionId(tran.getSessionId());
		tranRecord.setExpiryDate(tran.getExpiryDate());
		tranRecord.setTimeSpent(tran.getTimeSpent());
		// Only the course id is known from the enrollment; the other three CourseInfo arguments
		// are left null.
		tranRecord.setCourse(new CourseInfo(tran.getCourseId(), null, null, null));
		tranRecord.setOrigin(tran.getOrigin());
		tranRecord.setComments(tran.getComments());
		tranRecord.setRelevance(idxHit.getRelevance());
		return tranRecord;
	}
}
