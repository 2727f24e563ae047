package com.lorlator.appl.appraisal.score;

import com.lorlator.appl.appraisal.AppraisalEntry;
import com.lorlator.appl.appraisal.FieldSpec;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.Pair;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Category supports calculations over {@link ScoreItem}s within a
 * category context.
 */
public class Category {
  final Map<String,ScoreItem> items;
  int itemCount;
  final String name;
  final Scorecard owner;

  /**
   * Creates an empty category with the given name.
   */
  Category(Scorecard owner, String _name) {
    this.owner = owner;
    items = new LinkedHashMap<String,ScoreItem>();
    itemCount = 0;
    name = _name;
  }
  /**
   * Computes the score for this category as the sum of the average weighted 
   * values of each of its items. Items without a score are not counted.
   */
  Double computeScore(ScoreCalculator calc) {
    float total = 0F;
    // The count is reset on every call and then reduced for each item with no weighted average, so
    // getItemCount reflects the last computation.
    itemCount = items.size();
    for (ScoreItem item : items.values()) {
      FieldSpec s = null;
      // A missing scorer key leaves s null, which makes weightedAverage return null for text
      // values and drops the item from the count.
      s = owner.getScorers(owner).get(item.scorerKey);
      Float itemScore = calc.weightedAverage(item.scores, s);
      if (itemScore == null) {
        itemCount--;
        continue;
      }
      total += itemScore.floatValue();
      // Only the stored value is rounded; the total adds the unrounded score and is rounded once
      // at the end.
      item.setValue(BooleanStrings.round(owner.getPrecision(owner), itemScore.floatValue()));
    }
    if (itemCount == 0) return null;
    return BooleanStrings.round(owner.getPrecision(owner), total);
  }
  /** 
   * Sums the weighted sums of the items in this category, storing each
   * item's sum as its weight.
   */
  float sumItemScores() { 
    float total = 0F;
    for (ScoreItem item : items.values()) {
      FieldSpec s = owner.getScorers(owner).get(item.scorerKey);
      float itemScore = ScoreCalculator.weightedSum(item.scores, s);
      // This is a side effect: the weight field of each item is replaced by its weighted sum for
      // later reports.
      item.setWeight(itemScore);
      total += itemScore;
    }
    return total;
  }
  /** 
   * Sums the possible scores of the items in this category.
   * An item with a scorer counts its weights times the scorer's maximum;
   * otherwise the scores of its linked items are summed.
   */
  float sumItemPoints() { 
    float total = 0F;
    for (ScoreItem item : items.values()) {
      FieldSpec s = owner.getScorers(owner).get(item.scorerKey);
      if (s != null) { // a valid tag
        // With weights 50 and 100 and a maximum of 5, the possible score is 1.5 * 5 = 7.5.
        total += item.averageScore() * s.getMaxScore();
      } else {
        total += (item.sumLinkedScores());
      }
    }
    return total;
  }
  /**
   * Adds an appraisal's value to this category's collection, creating the
   * item if needed. Only the first non-null value for the appraisal's role
   * is added. Modifies the scores of the ScoreItem.
   */
  public void addAppraisal(AppraisalEntry appr) {
    // The first entry for an item name fixes its scorer key, section and label; later entries only
    // add scores.
    if (! items.containsKey(appr.itemName))
      items.put(appr.itemName, new ScoreItem(owner, appr.scorerKey, appr.sectionType, appr.itemLabel));
    // Each entry contributes at most one value, taken from its role's fields, with a text score
    // preferred over a link.
    switch (appr.role) {
      case AGREED:
        if (appr.agreedScore != null)
          items.get(appr.itemName).scores.add(new Pair<Float,Object>(new Float(appr.weight), appr.agreedScore));
        else if (appr.agreedLink != null)
          items.get(appr.itemName).scores.add(new Pair<Float,Object>(new Float(appr.weight), appr.agreedLink));
        break;
      case APPRAISER:
        if (appr.appraiserScore != null) 
          items.get(appr.itemName).scores.add(new Pair<Float,Object>(new Float(appr.weight), appr.appraiserScore));
        else if (appr.appraiserLink != null) {
          items.get(appr.itemName).scores.add(new Pair<Float,Object>(new Float(appr.weight), appr.appraiserLink));
        }
        break;
      case APPRAISEE:
        if (appr.appraiseeScore != null)
          items.get(appr.itemName).scores.add(new Pair<Float,Object>(new Float(appr.weight), appr.appraiseeScore));
        else if (appr.appraiseeLink != null)
          items.get(appr.itemName).scores.add(new Pair<Float,Object>(new Float(appr.weight), appr.appraiseeLink));
    }
  }
  /** Getter for items */
  public Map<String,ScoreItem> getItems() {
    return items;
  }
  /** Getter for item count */
  public int getItemCount() {
    return itemCount;
  }

}
