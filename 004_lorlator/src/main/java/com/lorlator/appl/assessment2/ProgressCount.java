/*
 * Turns remaining and completed counts into a rounded percentage that depends on the review status
 * passed in.
 */
package com.lorlator.appl.assessment2;

public class ProgressCount
{
    private int remaining;
    private int completed;
    
    public ProgressCount(final int remaining, final int completed) {
        this.remaining = remaining;
        this.completed = completed;
    }
    
    /**
     * With completed 2 and remaining 3, an unfinished status divides by 4 and gives 50, while
     * FINISHED divides by 3 and rounds 66.7 to 67. FINISHED with remaining 0 returns 100 instead
     * of dividing by zero.
     */
    public int getPercentComplete(final ReviewStatus status) {
        int denom = this.remaining;
        // an unfinished status counts one more toward the denominator
        if (status != ReviewStatus.FINISHED) {
            denom++;
            return Math.round(this.completed * 100.0f / denom);
        }
        if (denom <= 0) {
            return 100;
        }
        return Math.round(this.completed * 100.0f / denom);
    }
    
    public int getRemaining() {
        return this.remaining;
    }
    
    public int getCompleted() {
        return this.completed;
    }
}
