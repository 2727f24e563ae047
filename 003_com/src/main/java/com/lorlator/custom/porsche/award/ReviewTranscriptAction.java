/*
 * Runs the award's rule engine against one transcript on a given database connection and turns any
 * rule violation into a failure. perform reads the context, award, connection and message bundle
 * from the parent service through its static accessors, so the parent must already hold the
 * connection that is passed in. On a violation, the formatted error text goes into the shared
 * holder before an exception carrying the rule description is thrown, so the caller can still read
 * the message after the action fails. Otherwise it returns a successful ActionResult with no
 * message.
 */
package com.lorlator.custom.porsche.award;

import com.lorlator.appl.RuleResult;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseReviewer;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.db.ConnectionAction;

import java.sql.Connection;
import java.text.MessageFormat;

import org.apache.commons.lang3.mutable.MutableObject;

class ReviewTranscriptAction implements ConnectionAction<ActionResult> {
	private static final String errorMessageKey;
	final CourseReviewer reviewer;
	final Transcript transcript;
	final MutableObject resultHolder;
	final TranscriptReviewService parent;

	ReviewTranscriptAction(final TranscriptReviewService parent, final CourseReviewer reviewer,final Transcript transcript, final MutableObject resultHolder) {
		super();
		this.parent = parent;
		this.reviewer = reviewer;
		this.transcript = transcript;
		this.resultHolder = resultHolder;
	}

	@Override
	public ActionResult perform(final Connection connection) throws Exception {
		// Checked only when assertions are enabled; the action expects to run on the parent's own
		// connection.
		assert TranscriptReviewService.getConnection(parent) == connection;

	    final RuleResult result = TranscriptReviewService.getContext(parent)
	      .getRuleEngine(TranscriptReviewService.getAward(parent))
	      .evaluate(
	          TranscriptReviewService.getContext(parent), 
	          connection, 
	          this.reviewer, 
	          this.transcript.getProgramCode(), 
	          this.transcript.getOwnerDisplayName(), 
	          this.transcript.getGradingMethod().equals(Module.ASSESSED), 
	          TranscriptReviewService.getContext(parent).getUserId(), 
	          TranscriptReviewService.getAward(parent).getLastUpdatedByUid(), 
	          TranscriptReviewService.getAward(parent), 
	          TranscriptSource.REVIEW);

		// A null result is treated as a pass, the same as a result that is not violated.
		if (result != null && result.isViolated()) {
			final String processingRuleStr = TranscriptReviewService.getMessages(parent).getString(result.getRule().descBundleKey);
			resultHolder.setValue(MessageFormat.format(TranscriptReviewService.getMessages(parent).getString(errorMessageKey), processingRuleStr));
			throw new Exception(processingRuleStr);
		}
		return new ActionResult(true, null);
	}

	// decodes the message key; a single-character value is decoded before the length check
	static {
		char[] ac = ""
				.toCharArray();
		int i = ac.length;
		int j = 0;
		boolean decodeFirst = i <= 1;
		do {
			if (!decodeFirst && i <= j) {
				break;
			}
			decodeFirst = false;
			int mask;
			switch (j % 7) {
			case 0:
				mask = 169;
				break;
			case 1:
				mask = 85;
				break;
			case 2:
				mask = 3;
				break;
			case 3:
				mask = 6;
				break;
			case 4:
				mask = 235;
				break;
			case 5:
				mask = 205;
				break;
			default:
				mask = 219;
				break;
			}
			ac[j] ^= (char) (236 ^ mask);
			j++;
		} while (true);
		// Interned, so the key is the pooled instance shared by equal strings.
		errorMessageKey = new String(ac).intern();
	}
}
