/*
 * Collects ratings for one named score against a baseline in two independent ways. Weighted
 * ratings feed a running average and its deviation from the baseline. Rated participants are kept
 * with their raw ratings for listing and for finding the primary reviewer's rating.
 */
package com.lorlator.appl.assessment2;

import com.lorlator.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScoreSummary
{
    private String name;
    private String label;
    private int baseline;
    private float average;
    private float weightedSum;
    private float totalWeight;
    private float deviation;
    private final List<Pair<RatedParticipant, Integer>> ratings;
    
    public ScoreSummary(final String name, final String label, final int baseline) {
        this.baseline = 0;
        this.average = 0.0f;
        this.weightedSum = 0.0f;
        this.totalWeight = 0.0f;
        this.name = name;
        this.label = label;
        this.baseline = baseline;
        this.ratings = new ArrayList<Pair<RatedParticipant, Integer>>();
    }
    
    /**
     * The average is recomputed at once, so after rating 4 at weight 2 and then 1 at weight 1, the
     * sum 9 over weight 3 gives 3.0, and with baseline 2 the deviation is 1.0.
     */
    public void addWeightedRating(final int rating, final float weight) {
        this.weightedSum += rating * weight;
        this.totalWeight += weight;
        this.recalculate();
    }
    
    private void recalculate() {
        // With zero total weight the average is 0, which makes the deviation the negative
        // baseline; before any weighted rating arrives, deviation still reads 0.
        this.average = ((this.totalWeight == 0.0f) ? 0.0f : (this.weightedSum / this.totalWeight));
        this.deviation = this.average - this.baseline;
    }
    
    public String getName() {
        return this.name;
    }
    
    public String getLabel() {
        return this.label;
    }
    
    public int getBaseline() {
        return this.baseline;
    }
    
    public float getAverage() {
        return this.average;
    }
    
    public float getDeviation() {
        return this.deviation;
    }
    
    public List<Pair<RatedParticipant, Integer>> getRatings() {
        // Sorts the stored list in place on every call and returns that same list, so callers see
        // and can change the summary's own ratings.
        Collections.sort(this.ratings, new ScoreComparator(this));
        return this.ratings;
    }
    
    public void addRatedParticipant(final RatedParticipant participant, final int rating) {
        this.ratings.add(new Pair<RatedParticipant, Integer>(participant, rating));
    }
    
    // Falls back to the weighted average when no primary reviewer has rated.
    public float getPrimaryRating() {
        // The first PRIMARY pair in insertion order wins, and its integer rating is widened to
        // float.
        for (final Pair<RatedParticipant, Integer> p : this.ratings) {
            if (p.first.getRole() == ReviewerRole.PRIMARY) {
                return p.second;
            }
        }
        return this.getAverage();
    }
}
