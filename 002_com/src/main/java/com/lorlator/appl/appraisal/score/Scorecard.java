package com.lorlator.appl.appraisal.score;

import com.lorlator.appl.appraisal.AppraisalEntry;
import com.lorlator.appl.appraisal.FieldSpec;
import com.lorlator.appl.appraisal.SectionType;
import com.lorlator.s.compare.Item2;
import com.lorlator.util.BooleanStrings;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Scorecard supports the basic calculations and data aggregation required to
 * provide the scores of appraisals.
 * 
 * Scorecard summarises within-category scores for each unique (category name,
 * item name) pair. Scores for each (category, item) must be averaged, using a
 * weighted average whose weights must also be summed. Categories are then score
 * by summing the scores for their items. The collection of scores produced by
 * the different categories of an appraisal must then be scored and
 * (optionally)averaged to obtain an overall score.
 * 
 * Scorecard uses {@link ScoreCalculator} to implement calculations over
 * collections of {@link Item2}s and {@link AppraisalEntry}s. At construction time,
 * it also takes a Map of scorers, keyed by scorer key, used to derive
 * score values.
 */
public class Scorecard {
  /**
   * Insertion order is kept so that getResults reports categories in the order they were first
   * met.
   */
  private final Map<String,Category> categories;
  private final Map<String,FieldSpec> scorers;
  private final boolean useMapWeights, useRawScores;
  private final int precision;
  /**
   * A later entry whose key is already present replaces the earlier one, so each key holds the
   * last Item2 seen; sumLinkedScores reads its scores from here.
   */
  private final Map<String,Item2> itemsByKey;

  /**
   * Constructs a Scorecard from the list of appraisals passed in, for the
   * case where the appraisals are uniquely identified by their category codes. 
   * The Map of scorers is used to derive the score of processed {@link AppraisalEntry}s.
   * There is no validation of the scorers or the appraisals.
   */
  public Scorecard(Map<String,FieldSpec> scorers, int precision, List<AppraisalEntry> appraisals, boolean useRaw, boolean useMap) {
    this(scorers, precision, appraisals, useRaw, useMap, false);
  }
  /**
   * Constructs a Scorecard. Groups the appraisals by item name if isByName is
   * true, else by category code. For all other arguments, the rules of the
   * other constructor are applied.
   */
  public Scorecard(Map<String,FieldSpec> scorers, int precision, List<AppraisalEntry> sappraisals, boolean _useRawScores, boolean _useMapWeights, boolean isByName) {
    categories = new LinkedHashMap<String,Category>();
    itemsByKey = new HashMap<String,Item2>();
    this.scorers = scorers;
    this.precision = precision;
    this.useRawScores = _useRawScores;
    this.useMapWeights = _useMapWeights;
    if (isByName) {
      loadByName(sappraisals);
      return;
    }
    loadByCode(sappraisals);
  }
  private void loadByCode(List<AppraisalEntry> sappraisals) {
    if (sappraisals != null)
      for (AppraisalEntry appr : sappraisals) {
        // Entries sharing a category code share one Category, and the name is taken from the first
        // entry with that code.
        if (! categories.containsKey(appr.categoryCode)) {
          categories.put(appr.categoryCode, new Category(this, appr.categoryName));
        }
        categories.get(appr.categoryCode).addAppraisal(appr);
        if (appr.linkedItem != null) // add the should-be-singleton to a map (it is in many appraisals)
          itemsByKey.put(appr.linkedItem.getKey(), appr.linkedItem);
      }
    }  
  private void loadByName(List<AppraisalEntry> sappraisals) {
    if (sappraisals != null)
      for (AppraisalEntry appr : sappraisals) {
        // When grouping by item name, the item label of the first entry becomes the category name.
        if (! categories.containsKey(appr.itemName)) {
          categories.put(appr.itemName, new Category(this, appr.itemLabel));
        }
        categories.get(appr.itemName).addAppraisal(appr);
        if (appr.linkedItem != null) // add the should-be-singleton to a map (it is in many appraisals)
          itemsByKey.put(appr.linkedItem.getKey(), appr.linkedItem);
      }
    }  
  /**
   * Convenience for getResults(null).
   * @return a map containing (catname, score) pairs.
   */
  public Map<String, ScoreResult> getResults() {
    return getResults(null);
  }
  /**
   * Returns a map containing (catname, score) pairs, where catname has filled
   * type == sectionType.
   * @return a map containing (catname, score) pairs, where catname has filled
   * type == sectionType.
   */
  public Map<String, ScoreResult> getResults(SectionType sectionType) {
    Map<String, ScoreResult> result = new LinkedHashMap<String, ScoreResult>();
    ScoreCalculator calc = new ScoreCalculator();
    for (Entry<String, Category> entry : categories.entrySet()) {
      Category category = entry.getValue();
      // The filter reads the section of the first item only, so it assumes all items in a category
      // share one section type.
      if (sectionType != null && 
          category.items.values().iterator().next().source != sectionType)
          continue;
      // A category whose computed score is null is still reported, with a score of 0.0.
      Number score = 0.0;
      // Raw mode also overwrites each item's weight field with its weighted sum; computed mode
      // sets each item's value instead.
      if (useRawScores)
        score = category.sumItemScores();
      else {
        Double catScore = category.computeScore(calc);
        if (catScore != null)
          score = catScore;
      }
      result.put(entry.getKey(), new ScoreResult(this, category, score));
    }
    return result;
  }
  /**
   * Convenience for computeScore(map, null).
   * Uses the map weights or not, depending on the value passed to constructors.
   */
  public Double computeScore(Map<String,Float> map) {
    return computeScore(map, null);
  }
  /**
   * Computes a score for filledType s. If useMapWeights is set, the weights
   * in map are used and s is ignored; otherwise map is ignored, and s may be
   * null to include all categories.
   */
  public Double computeScore(Map<String,Float> map, SectionType s) {
    if (useMapWeights)
      return computeWeightedScore(map);
    return computeOverallScore(s);
  }

  private Double computeOverallScore(SectionType s) {
    float total = 0F, count = 0F;
    // Every result here has a non-null score, so all categories count, including those that scored
    // 0.0.
    for (ScoreResult item : getResults(s).values()) {
      if (item.score != null) {
          total += item.score.doubleValue();
          // The divisor is item count, not category count: two categories with totals 6 and 4 over
          // 2 and 3 items give 10/5 = 2.
          count += item.getCategory().getItemCount();
      }
    }
    // itemCount is refreshed only by Category.computeScore, so in raw mode the counts stay 0 and
    // this returns null.
    if (count == 0) return null;
    return BooleanStrings.round(precision, total/count);
  }
  /** 
   * Computes a weighted score from the category results and a map of
   * category weights. The sum of (score / item count * category weight) /
   * total category weight is computed. @returns null if there are no
   * category results.
   */ 
  public Double computeWeightedScore(Map<String,Float> map) {
    Map<String, ScoreResult> res = getResults();
    if (res.isEmpty()) return null;
    float weightR = 0.0F;
    Float total = new Float(0F);
    for (Entry<String,ScoreResult> cat : res.entrySet()) {
      Float weight = map.get(cat.getKey()); 
      total += (weight == null)? 0F: weight.floatValue();
    }
    // When no category has a weight in map, this returns a rounded 0 rather than null.
    if (total.floatValue() == 0F) return BooleanStrings.round(precision, weightR);
    for (Entry<String, ScoreResult> cat : res.entrySet()) {
      // Each category's score is divided by its item count and weighted by its share: scores 6
      // over 2 items with weight 1, and 4 over 1 item with weight 3, give 3*1/4 + 4*3/4 = 3.75.
      Number score = cat.getValue().score.doubleValue();
      int itCount = cat.getValue().getCategory().itemCount;
      Float weight = map.get(cat.getKey()); 
      if (weight == null) weight = new Float(0F);
      // Categories with no counted items contribute nothing, but their weights still stay in the
      // total.
      if (score != null && itCount > 0)
        weightR += ((score.doubleValue()/itCount) * weight.floatValue())/total.floatValue();
    }
    return BooleanStrings.round(precision, weightR);
  } 

  /**
   * Computes the total of category scores, rounding to accuracy precision.
   * For the computation of a single summary figure to be sensible, the
   * result set should be homogenous.
   */
  public Double computeTotal() {
    if (categories.isEmpty()) return null;
    float total = 0F;
    for (Category result: categories.values()) {
      total += result.sumItemScores();
    }
    return BooleanStrings.round(precision, total);    
  }
  /**
   * Computes the % actually awarded in relation to possible,
   * rounding to accuracy precision. Returns 0 if nothing is possible.
   * For the computation of a single summary figure to be sensible, the
   * result set should be homogenous.
   * @see #computeTotal
   */
  public Double computePercent() {
    if (categories.isEmpty()) return null;
    float total = 0F, maxTotal = 0F;
    for (Category result: categories.values()) {
      total += result.sumItemScores();
      maxTotal += result.sumItemPoints();
    }
    // With scores 30 out of a possible 40, this gives 75.0.
    return (maxTotal==0f)? 0.0 : BooleanStrings.round(precision, total*100f/maxTotal);    
  }
  /** 
   * Returns true if no categories were loaded.
   */
  public boolean isEmpty() {
    return categories.isEmpty();
  }

  /**
   * These static accessors give same-package classes access to the card's scorers, precision and
   * linked-item map.
   */
  static Map<String,FieldSpec> getScorers(Scorecard card) {
    return card.scorers;
  }

  static int getPrecision(Scorecard card) {
    return card.precision;
  }

  static Map<String,Item2> getItemsByKey(Scorecard card) {
    return card.itemsByKey;
  }
}
