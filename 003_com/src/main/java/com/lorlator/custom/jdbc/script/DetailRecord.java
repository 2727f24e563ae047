/*
 * Plain data holder with no behaviour: public, boxed fields for text, counts, weights, a flag, a
 * timestamp and three types from the quiz and assessment packages.
 */
package com.lorlator.custom.jdbc.script;

import com.lorlator.appl.quiz.GradingMode;
import com.lorlator.appl.assessment.ScoringMode;
import com.lorlator.appl.ap.assessment.ItemTimeLimit;
import java.sql.Timestamp;

public class DetailRecord
{
  public String name;
  public Integer version;
  public Integer status;
  public Integer sequence;
  public String title;
  public String description;
  public Integer sortOrder;
  public Float weight;
  public Integer pageCount;
  public GradingMode owner;
  public Integer revision;
  public Float score;
  public Boolean active;
  public ScoringMode category;
  public ItemTimeLimit group;
  public Integer rank;
  public Timestamp updatedAt;

  /**
   * Protected, so only this package or subclasses can create one; every field starts null because
   * all are reference types.
   */
  protected DetailRecord()
  {
  }
}
