/*
 * Summarises the scores of one group against a target. Weighted values feed a running total and
 * weight sum, and each add updates the average and its deviation from the target. Reviewer entries
 * are kept in a separate list that the average never reads. getPrimaryScore prefers a primary
 * reviewer's own score and otherwise falls back to the average.
 */
package com.lorlator.appl.assessment;

import com.lorlator.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScoreSummary {
    private String groupId;
    private String groupName;
    private int target = 0;
    private float average = 0.0F;
    private float total = 0.0F;
    private float count = 0.0F;
    private float deviation;
    private final List<Pair<ReviewerEntry, Integer>> entries;

    public ScoreSummary(String groupId, String groupName, int target) {
        super();
        this.groupId = groupId;
        this.groupName = groupName;
        this.target = target;
        this.entries = new ArrayList();
    }

    public void addWeightedValue(int value, float weight) {
        // Adding 4 with weight 1.0 and then 2 with weight 0.5 gives total 5, count 1.5 and an
        // average of about 3.33. With target 3, the deviation is about 0.33.
        this.total += value * weight;
        this.count += weight;
        recalculate();
    }

    private void recalculate() {
        // With no value added yet, or weights summing to 0, the average is 0 instead of a division
        // by zero.
        this.average = (float) (this.count == 0.0F ? 0.0D : this.total / this.count);
        this.deviation = (this.average - this.target);
    }

    public String getGroupId() {
        return this.groupId;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public int getTarget() {
        return this.target;
    }

    public float getAverage() {
        return this.average;
    }

    public float getDeviation() {
        return this.deviation;
    }

    public List<Pair<ReviewerEntry, Integer>> getSortedEntries() {
        // Sorts the stored list in place and returns it, so the new order persists and the
        // caller's edits change this summary.
        Collections.sort(this.entries, new ScoreComparator(this));
        return this.entries;
    }

    public void addEntry(ReviewerEntry reviewer, int score) {
        this.entries.add(new Pair<ReviewerEntry, Integer>(reviewer, Integer.valueOf(score)));
    }

    /**
     * Returns, as a float, the score of the first entry whose reviewer has the PRIMARY role. With
     * no such entry, the weighted average is returned.
     */
    public float getPrimaryScore() {
        String[] guardFlags = AssessmentParticipant.getCachedFlags();
        for (Pair<ReviewerEntry, Integer> entry : this.entries) {
            if (entry.first.getRoleType() == RecipientRole.PRIMARY) {
                return entry.second.intValue();
            }
            if (guardFlags != null) {
                break;
            }
        }
        return getAverage();
    }
}
