/*
 * Holds the settings of one quota, identified by an integer code. Defaults are an unlimited limit,
 * factors of 1, daily frequency, disabled, and a max of 100. An instance is built from a code
 * alone, copied from another quota, or given a code, label, count and enabled flag, then changed
 * through setters that do no checking.
 */
package com.lorlator.appl.advert;

import com.lorlator.schedule.Frequency;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class Quota {

  /**
   * Default limit for every new quota; no method here compares count against it.
   */
  public static final int UNLIMITED = 999999;

  private int code;
  private int count = 0;
  private String label = "";
  private float factor = 1f;
  private float factorB = 1f;
  private float factorC = 1f;
  private int limit = UNLIMITED;
  private String tag = "";
  private boolean enabled = false;
  private boolean flag = false;
  private Frequency frequency = Frequency.DAILY;
  private Timestamp expiry;
  private List<QuestionPoolEntry> items = new ArrayList<QuestionPoolEntry>();
  private int max = 100;

  public Quota(int code) {
    this.code = code;
  }

  /**
   * Copies every field except max, which stays at 100. Items is the same list object, so adding to
   * either quota's items changes both.
   */
  public Quota(Quota quotaIn) {
    code = quotaIn.getCode();
    count = quotaIn.count;
    label = quotaIn.label;
    factor = quotaIn.factor;
    factorB = quotaIn.factorB;
    factorC = quotaIn.factorC;
    limit = quotaIn.limit;
    tag = quotaIn.tag;
    enabled = quotaIn.enabled;
    flag = quotaIn.flag;

    items = quotaIn.items;
    frequency = quotaIn.frequency;
    expiry = quotaIn.expiry;
  }

  /**
   * Rejects a null label with IllegalArgumentException before any field is set; the other fields
   * keep their declared defaults.
   */
  public Quota(int code, String label, int count, boolean enabled) {
    super();
    if (label == null) {
      throw new IllegalArgumentException(nullMessage);
    }
    this.code = code;
    this.label = label;
    this.count = count;
    this.enabled = enabled;
  }

  public int getCode() {
    return code;
  }

  public int getCount() {
    return count;
  }

  public String getLabel() {
    return label;
  }

  public float getFactor() {
    return factor;
  }

  public float getFactorB() {
    return factorB;
  }

  public float getFactorC() {
    return factorC;
  }

  public int getLimit() {
    return limit;
  }

  public String getTag() {
    return tag;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public boolean isFlag() {
    return flag;
  }

  public Frequency getFrequency() {
    return frequency;
  }

  public Timestamp getExpiry() {
    return expiry;
  }

  /**
   * Returns the live list, not a copy, so callers can change this quota's items through it.
   */
  public List<QuestionPoolEntry> getItems() {
    return items;
  }

  public int getMax() {
    return max;
  }


  public void setCode(int code) {
    this.code = code;
  }

  public void setCount(int count) {
    this.count = count;
  }

  /**
   * Accepts null, unlike the four-argument constructor.
   */
  public void setLabel(String label) {
    this.label = label;
  }

  public void setFactor(float factor) {
    this.factor = factor;
  }

  public void setFactorB(float factorB) {
    this.factorB = factorB;
  }

  public void setFactorC(float factorC) {
    this.factorC = factorC;
  }

  public void setLimit(int limit) {
    this.limit = limit;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setFlag(boolean flag) {
    this.flag = flag;
  }

  public void setFrequency(Frequency frequency) {
    this.frequency = frequency;
  }

  public void setExpiry(Timestamp expiry) {
    this.expiry = expiry;
  }

  public void setItems(List<QuestionPoolEntry> items) {
    this.items = items;
  }

  public void setMax(int max) {
    this.max = max;
  }

  private static final String nullMessage = "".intern();
}
