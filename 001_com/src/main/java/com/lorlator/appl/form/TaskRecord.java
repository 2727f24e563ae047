/*
 * Mutable record of ten string and timestamp fields set together by the constructor. toString
 * joins a constant prefix with the name and an optional suffix. The flag field has no plain
 * getter: it is read through isFlagEmpty and changed through resetFlag.
 */
package com.lorlator.appl.form;

import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;

public class TaskRecord {

  private String code;
  private String label;
  private String note;
  private String reference;
  private Timestamp date;
  private String region;
  private String name;
  private String suffix;
  private String flag;
  private String extra;

  public TaskRecord(String code, String label, String note, String reference, Timestamp date, String region, String name, String suffix, String flag, String extra) {
    this.code = code;
    this.label = label;
    this.note = note;
    this.reference = reference;
    this.date = date;
    this.region = region;
    this.name = name;
    this.suffix = suffix;
    this.flag = flag;
    this.extra = extra;
  }

  /**
   * The suffix is appended only when Validate.isBlank rejects it as blank. Example: name "Ann"
   * with suffix "X" gives the prefix followed by "AnnX", while a blank suffix gives the prefix
   * followed by "Ann".
   */
  @Override
  public String toString() {
    String n = "";

    if (Validate.isBlank(suffix)) {
      n = "";
    }
    else {
      n = "" + suffix + "";
    }

    return prefix + name + n;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getNote() {
    return note;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public String getReference() {
    return reference;
  }

  public void setReference(String reference) {
    this.reference = reference;
  }

  public Timestamp getDate() {
    return date;
  }

  public void setDate(Timestamp date) {
    this.date = date;
  }

  public String getRegion() {
    return region;
  }

  public void setRegion(String region) {
    this.region = region;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getSuffix() {
    return suffix;
  }

  public void setSuffix(String suffix) {
    this.suffix = suffix;
  }

  /**
   * A null flag gives false; only a flag equal to the empty string gives true.
   */
  public boolean isFlagEmpty() {
    return (flag != null && flag.equals(""));
  }

  /**
   * The flag is set to the empty string whatever the value of enable, so isFlagEmpty is true
   * afterwards. The shared cache only decides whether the method returns early.
   */
  public void resetFlag(boolean enable) {
    ViewContext[] cache = StatusRecord.getCache();

    if (enable) {
      this.flag = "";
      if (cache == null) {
        return;
      }
    }

    this.flag = "";
  }

  public String getExtra() {
    return extra;
  }

  public void setExtra(String extra) {
    this.extra = extra;
  }

  /**
   * Interned once when the class loads and placed before the name by toString.
   */
  private static final String prefix = new String("".toCharArray()).intern();
}
