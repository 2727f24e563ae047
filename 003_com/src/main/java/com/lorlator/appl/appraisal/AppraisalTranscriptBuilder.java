/*
 * Builds the training transcript text that goes with a performance appraisal. It loads the review
 * header, picks the appraisee, works out a date window from the appraisal mode and earlier
 * reviews, and then queries trainings and transcript records inside that window. The results go
 * into one StringBuilder through a summary writer, a full writer, or both, depending on the detail
 * level and whether a section marker exists. Any exception is logged, and whatever text was
 * written up to that point is returned.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.appl.transcript.FullTranscriptWriter;
import com.lorlator.appl.transcript.TranscriptRecord;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.entries.AppraisalEntryDao;
import com.lorlator.dao.records.TranscriptRecordDao;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.appraisal.EditPerfReview;
import com.lorlator.tx.appraisal.ReviewHeader;
import com.lorlator.training.transcript.TranscriptSummaryWriter;
import com.lorlator.util.Range;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

public class AppraisalTranscriptBuilder {
	private static final String stringParamName = "".intern();
	private final TransactionContext context;
	private final AppraisalContext2 appraisalContext;
	/**
	 * Picks the output: SUMMARIZED goes through the summary writer, and every other value goes
	 * straight to the full writer.
	 */
	private TranscriptDetail detail;
	
	public AppraisalTranscriptBuilder(ViewContext viewContext, AppraisalContext2 appraisalContext, TranscriptDetail detail) {
		// A view context of any other type throws ClassCastException here, in the constructor,
		// outside the try in buildTranscript.
		this.context = (TransactionContext)viewContext;
		this.appraisalContext = appraisalContext;
		this.detail = detail;
	}
	
	public String buildTranscript() {
		final String marker = AppraisalSection.getSectionMarker();
		StringBuilder sb = new StringBuilder();

		try {
			Connection incomingConnection = context.getConnection();
			ContextManager cm = context.getContextManager();
			
			AppraisalEntryDao entryDao = new AppraisalEntryDao(incomingConnection, context.getIDManager(), cm.getSettings());
			ReviewHeader headerRecord = EditPerfReview.loadReviewHeader(context, appraisalContext);
			// The mode comes from a request parameter and defaults to CURRENT. An unknown name
			// makes valueOf throw, which the catch logs, so the result is empty.
			AppraisalMode appraisalMode = AppraisalMode.valueOf(context.getStringParameter(stringParamName, AppraisalMode.CURRENT.name()));
			String appraiseeId = context.getUserSession().getTargetUserId(headerRecord.forOtherUser);
			
			// For the user's own review the student is the current assignment's user, so nothing
			// is loaded.
			User student = headerRecord.forOtherUser ? User.load(context.getContextManager(), incomingConnection, appraiseeId) :
				(User)context.assignment().get();

			// Fixed fallback start, used only when the review cycle period gives no start.
			Calendar calendar = context.calendarFactory().get();
			calendar.set(2010, 0, 1, 0, 0, 0);
	
			// Null when there is no appraisal context or the cycle period has no start.
			Timestamp startDate = (appraisalContext == null) ? 
					null : (Timestamp) appraisalContext.getReviewCycle().getPeriod().start.orNull();
			if(startDate == null) {
				startDate = new Timestamp(calendar.getTimeInMillis());
			}
			
			Timestamp fromDate, toDate;
			// For example, PRINT with context review "R1" and header review "R2" takes this
			// branch, while PRINT with matching ids falls to the else branch, the same as CURRENT.
			if (appraisalMode == AppraisalMode.OPEN
					|| (appraisalMode == AppraisalMode.PRINT
							&& (appraisalContext == null
									|| !appraisalContext.getReviewId().equals(headerRecord.reviewId)))) {
				
				// An open review, or a printout of another review: the from date is the
				// completed date of the last review, or the start date if there is none.
				
				fromDate = startDate;
				Timestamp latestApraisal = entryDao.findLastCompletedDate(headerRecord.reviewId, headerRecord.getUserKey());
				if (latestApraisal!=null) {
					fromDate = latestApraisal;
				}
				// The upper bound is the close date of the header's review, looked up for this
				// student and the assignment's user.
				toDate = entryDao.findReview(headerRecord.reviewId, student, (User)context.assignment().get()).getCloseDate();
		
			} else {
				
				// The current review: the from date is the date of the most recent
				// appraisal, or the start date if there is none.
				
				fromDate = startDate;
				Timestamp mostRecentAppraisal = 
						entryDao.findMostRecentAppraisalDate(headerRecord.getUserKey(), true);
				if (mostRecentAppraisal!=null) {
					fromDate = mostRecentAppraisal;
				}
				// Here the window ends at the appraisal context's end date.
				toDate = appraisalContext.getEndDate();
			}
		
			// Both queries share this range, so trainings and records cover the same window.
			Range dateRange = new Range<Timestamp>(fromDate, toDate);
			List entitledTrainings = new TranscriptDao(incomingConnection).findTrainings(headerRecord.getUserKey(), dateRange);
			TranscriptRecord[] transcripts = new TranscriptRecordDao(incomingConnection, cm).findRecords(headerRecord.getUserKey(), dateRange);
			
			switch (detail) {
				case SUMMARIZED: {
					String studentName = context.getContextManager().getNameFormatter().formatName(student.getFullName()); 
					new TranscriptSummaryWriter().render(context, entitledTrainings, studentName, student, null, true, transcripts, sb);
					
					// Without a section marker the full transcript is written as well.
					if (marker != null) {
						return sb.toString();
					}
					break;
				}
			}

			// Reached for any non-summarized detail, or for SUMMARIZED when the marker is null, in
			// which case the full transcript follows the summary in the same builder.
			new FullTranscriptWriter(entitledTrainings, true, transcripts, dateRange).write(context, sb, headerRecord.forOtherUser);
		
		} catch (Exception x) {
			// Only the message is logged, and the partial text is still returned below.
			BaseLogger.getDefaultLogger().error(x.getMessage());
		}
	
		return sb.toString();
	}
}
