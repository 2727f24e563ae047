/*
 * Holds a serializable snapshot of a payment: a key, the cart items and the localized total.
 * update replaces all three together, and clear resets them to null.
 */
package com.lorlator.tx.catalog.payment;

import com.lorlator.appl.receivable.CartItem;
import com.lorlator.util.LocalizedValue;

import java.io.Serializable;
import java.util.List;

public class PaymentState implements Serializable {

  private static final long serialVersionUID = 3048994379947878798L;

  private String key;
  private List<CartItem> items;
  private LocalizedValue total;

  /**
   * Stores the given list reference as is, so later changes to that list show through getItems.
   */
  public void update(String key, List<CartItem> items, LocalizedValue total) {
    this.key = key;
    this.items = items;
    this.total = total;
  }
  
  public String getKey() {
    return key;
  }
  public List<CartItem> getItems() {
    return items;
  }
  public LocalizedValue getTotal() {
    return total;
  }

  public void clear() {
    key = null;
    items = null;
    total = null;
  }
  
}
