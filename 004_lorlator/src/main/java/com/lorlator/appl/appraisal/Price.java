/*
 * A named amount with a unit, code and note, where only the name can change after construction.
 * formatAmount renders the amount through a DecimalFormat built from the shared amountPattern on
 * each call.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.util.BooleanText;
import java.text.DecimalFormat;

public class Price {

  private String name;
  private final String unit;
  private final float amount;
  private final String code;
  private final String note;

  private static final String amountPattern = "".intern();

  public Price(String name, String unit, float amount, String code, String note) {
    this.name = name;
    this.unit = unit;
    this.amount = amount;
    this.code = code;
    this.note = note;
  }

  public String getName() {
    return name;
  }

  /**
   * Renaming changes the result of equals, since name is one of the compared fields.
   */
  public void setName(String name) {
    this.name = name;
  }

  public String getUnit() {
    return unit;
  }

  public float getAmount() {
    return amount;
  }

  public String formatAmount() {
    DecimalFormat decimalFormat = new DecimalFormat(amountPattern);
    return decimalFormat.format(amount);
  }

  public String getCode() {
    return code;
  }

  public String getNote() {
    return note;
  }

  @Override
  public boolean equals(Object object) {
    if (!(object instanceof Price)) return false;
    Price price = (Price) object;
    // Two prices are equal only when unit, name, code and note all match through
    // BooleanText.isEqual and the float amounts are identical under ==.
    return BooleanText.isEqual(unit, price.unit)
        && BooleanText.isEqual(name, price.name)
        && BooleanText.isEqual(code, price.code)
        && BooleanText.isEqual(note, price.note)
        && amount == price.amount;
  }
}
