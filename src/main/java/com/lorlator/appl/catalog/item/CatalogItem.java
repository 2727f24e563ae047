package com.lorlator.appl.catalog.item;

/**
 * An item of a catalog as an order lists it: its code, its name and its cost.
 */
public class CatalogItem {

  private final String code;
  private final String name;
  /**
   * Cost is a double, so sums of costs can carry binary rounding errors.
   */
  private final double cost;

  public CatalogItem(String code, String name, double cost) {
    this.code = code;
    this.name = name;
    this.cost = cost;
  }

  public String getCode() {
    return code;
  }

  public String getName() {
    return name;
  }

  public double getCost() {
    return cost;
  }
}
