package com.lorlator.order;

/**
 * The settings an order's catalog items are shown with: debug shows each item's code beside its
 * name, showCost shows its cost. Both are off unless set.
 */
public class OrderContext {

  /**
   * Plain flags: the setters store what they are given, and nothing is derived from them.
   */
  private boolean debug;
  private boolean showCost;

  public boolean isDebug() {
    return debug;
  }

  public void setDebug(boolean debug) {
    this.debug = debug;
  }

  public boolean isShowCost() {
    return showCost;
  }

  public void setShowCost(boolean showCost) {
    this.showCost = showCost;
  }
}
