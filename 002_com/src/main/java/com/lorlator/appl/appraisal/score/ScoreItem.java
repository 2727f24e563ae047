package com.lorlator.appl.appraisal.score;

import com.lorlator.appl.appraisal.SectionType;
import com.lorlator.s.compare.Item2;
import com.lorlator.util.Pair;
import com.lorlator.util.PairLists;

import java.util.ArrayList;
import java.util.List;

/**
 * ScoreItem is a carrier for scoring data for an item of a category.
 * ScoreItem objects store a scorer key
 * and a list the values, where each value is associated with its weight. 
 * Each value is an object that can hold a textual score - or a
 * score linked via an {@link Item2}.
 * Also holds values computed by calculations for post processing by
 * reports.
 */
public class ScoreItem {
  final String label;
  final String scorerKey;
  final List<Pair<Float,Object>> scores; // weighted values from appraisals
  double value;
  float weight;
  final SectionType source;
  final Scorecard owner;
  /**
   * Constructs a ScoreItem for the given data; also constructs the 
   * List to hold its weighted scores.
   * @param _scorerKey identifies the scorer to use. It may be null for appraisals containing no references to scoring
   * systems.
   * @param _onItem is the label of the item.
   */
  ScoreItem(Scorecard owner, String _scorerKey, SectionType _source, String _onItem) { 
    this.owner = owner;
    scores = new ArrayList<Pair<Float,Object>>();
    value = 0.0;
    weight = 0F;
    scorerKey = _scorerKey;
    source = _source;
    label = _onItem;
  }
  /**
   * Returns the sum of the weights of the scores in the item, taken as base
   * 100; a missing weight counts as 100.
   */
  public final float averageScore() {
    // Only the weights are used; the values in the second list are ignored.
    Pair<List<Float>,List<Object>> pair = PairLists.unzip(scores);
    float result = 0F;
    for (Float weightFloat: pair.first) {
      // For weights 50, null and 100, this returns (50+100+100)/100 = 2.5.
      float weight = (weightFloat ==  null)? 100F : weightFloat.floatValue();
      result += weight;
    }
    return result/(100F);
  }
  /** 
   * Sums the scores of the linked items among the values, as found in the
   * owner's map of linked items.
   */
  public float sumLinkedScores() {
    Pair<List<Float>,List<Object>> parts = PairLists.unzip(scores);
    float total = 0F; 
    for (Object value : parts.second) {
      if (value instanceof Item2) {
        Item2 link = (Item2)value;
        // The score comes from the card's shared instance for the link's key, not from the Item2
        // held in this list.
        total += owner.getItemsByKey(owner).get(link.getKey()).getScore();
      }
    }
    return total;
  }
  
  /** Setter of value */
  public void setValue(double value) {
    this.value = value;
  }
  /** Getter of value */
  public double getValue() {
    return value;
  }
  /** Setter of weight */
  public void setWeight(float weight) {
    this.weight = weight;
  }
  /** Getter of weight */
  public float getWeight() {
    return weight;
  }
  /** Getter of label */
  public String getLabel() {
    return label; 
  }
  
}
