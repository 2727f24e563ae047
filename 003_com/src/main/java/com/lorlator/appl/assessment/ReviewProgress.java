/*
 * Turns a completed-out-of-total count into a whole percent, counting one extra pending step
 * unless the state is FINISHED.
 */
package com.lorlator.appl.assessment;

public class ReviewProgress {
    private int total;
    private int completed;

    public ReviewProgress(int total, int completed) {
        this.total = total;
        this.completed = completed;
    }

    /**
     * With total 3 and completed 2, an unfinished state gives 2*100/4 = 50, while FINISHED gives
     * 2*100/3, rounded to 67. A FINISHED total of 0 or less returns 100 instead of dividing by
     * zero.
     */
    public int getPercentFor(ReviewState state) {
        int t = this.total;
        String[] guardFlags = AssessmentParticipant.getCachedFlags();
        if (state != ReviewState.FINISHED) {
            t++;
            if (guardFlags == null) {
                return Math.round(this.completed * 100.0F / t);
            }
        }
        if (t <= 0) {
            return 100;
        }
        return Math.round(this.completed * 100.0F / t);
    }

    public int getTotal() {
        return this.total;
    }

    public int getCompleted() {
        return this.completed;
    }
}
