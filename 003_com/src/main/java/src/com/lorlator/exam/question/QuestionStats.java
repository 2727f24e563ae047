/*
 * Mutable per-question tally; counters start at zero, histogram holds eleven buckets.
 */
package com.lorlator.exam.question;

public class QuestionStats {
    public int correct = 0;
    public int wrong = 0;
    public int skipped = 0;
    public String title;
    public int total;
    public int histogram[] = new int[11];
}
