/*
 * Pairs one category with the score that its owning Scorecard computed for it.
 */
package com.lorlator.appl.appraisal.score;

public class ScoreResult { 
  final Number score;
  final Category category;
  final Scorecard owner;

  ScoreResult(Scorecard owner, Category category, Number score) {
    this.owner = owner;
    this.category = category;
    this.score = score;
  }
  
  public final String getCategoryName() {
    return category.name;
  }
  
  public final Number getScore() {
    return score;
  }
  /**
   * Not stored; sums the category's possible item points again on each call.
   */
  public float getPoints() {
    return category.sumItemPoints();
  }
  public Category getCategory() {
    return category;
  }
  
}
