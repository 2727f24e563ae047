package com.lorlator.appl.appraisal;

import com.lorlator.appl.appraisal.role.AppraisalRole;
import com.lorlator.s.compare.Item2;

/**
 * One answered item of an appraisal, as the scorecard reads it: the category and item it belongs
 * to, the role that gave it, its weight, and per role a text score or a linked item.
 */
public class AppraisalEntry {
  public String categoryCode;
  public String categoryName;
  public String itemName;
  public String itemLabel;
  /** Key of the scorer (FieldSpec) that turns the entry's values into a score. */
  public String scorerKey;
  public SectionType sectionType;
  public AppraisalRole role;
  public float weight;

  /**
   * Text scores become numbers through the scorer named by scorerKey (FieldSpec.score): an option
   * key, else a number, else 0.
   */
  public String agreedScore;
  public Item2 agreedLink;
  public String appraiserScore;
  public Item2 appraiserLink;
  public String appraiseeScore;
  public Item2 appraiseeLink;

  /** The item the entry is linked to, if any; the same item may appear in many entries. */
  public Item2 linkedItem;
}
