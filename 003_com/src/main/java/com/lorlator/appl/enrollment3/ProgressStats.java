/*
 * Aggregate progress figures as boxed numbers, so each can be null.
 */
package com.lorlator.appl.enrollment3;

public interface ProgressStats  {
	Float getPercentComplete();

	Integer getCompletedCount();

	Integer getTotalCount();

	Float getAverageScore();

	Integer getPassedCount();

	Integer getFailedCount();

	Integer getAttemptCount();

	Integer getLockedCount();
}
