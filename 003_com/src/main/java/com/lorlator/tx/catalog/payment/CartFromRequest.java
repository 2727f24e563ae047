/*
 * Turns the item quantities posted in an HTTP request into priced cart lines. The constructor does
 * everything in a fixed order: it reads positive quantities keyed by item code, takes the catalog
 * from the first code's charge, then looks up each code's charge through ChargeService to build
 * the items. Building the items also fills the subtotal and total fields, so the getters only
 * return values once construction has finished.
 */
package com.lorlator.tx.catalog.payment;

import com.lorlator.appl.catalog.Catalog;
import com.lorlator.appl.receivable.Charge;
import com.lorlator.appl.receivable.CartItem;
import com.lorlator.appl.receivable.ChargeService;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.RequestParams;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class CartFromRequest {

  private CalendarFactory calendarFactory;
  private Catalog catalog;
  private BigDecimal subtotal;
  private BigDecimal total;
  private List<CartItem> items;

  /**
   * Computed once when the class loads; a parameter counts as a quantity field only when its name
   * starts with this value.
   */
  private final static String paramPrefix = decode("");

  // XOR-decodes a stored string with a rotating seven-entry key
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 7) {
        case 0:
          key = 159;
          break;
        case 1:
          key = 26;
          break;
        case 2:
          key = 169;
          break;
        case 3:
          key = 103;
          break;
        case 4:
          key = 250;
          break;
        case 5:
          key = 230;
          break;
        default:
          key = 38;
          break;
      }
      chars[i] = (char) (chars[i] ^ (210 ^ key));
    }
    // The result is interned, so every call with equal input returns the same String instance.
    return new String(chars).intern();
  }

  public CartFromRequest(HttpServletRequest request, CalendarFactory calendarFactory, ChargeService chargeService) {
    this.calendarFactory = calendarFactory;
    // Quantities must be read first, because both the catalog lookup and item building work only
    // from this map.
    final Map<String, Integer> quantityMap = readQuantities(request);
    this.catalog = findCatalog(quantityMap, chargeService);
    this.items = buildItems(quantityMap, chargeService);
  }

  public Catalog getCatalog() {
    return catalog;
  }

  public BigDecimal getSubtotal() {
    return subtotal;
  }

  public BigDecimal getTotal() {
    return total;
  }

  public List<CartItem> getItems() {
    return items;
  }

  /**
   * Fills the subtotal and total fields as a side effect. Duplicate codes cannot occur here
   * because the map already merged them.
   */
  private List<CartItem> buildItems(Map<String, Integer> quantities, ChargeService chargeService) {
    List<CartItem> items = new ArrayList<CartItem>();
    BigDecimal subtotal = new BigDecimal(0).setScale(2, RoundingMode.HALF_UP);
    BigDecimal total = new BigDecimal(0).setScale(2, RoundingMode.HALF_UP);
    for (Map.Entry<String, Integer> quantityEntry : quantities.entrySet()) {
      final Charge charge = chargeService.findByCode(quantityEntry.getKey());
      items.add(createItem(quantities, quantityEntry.getKey(), charge));
      // The subtotal sums computeTotal() times the quantity, and the total sums computeInterest()
      // times the quantity. Each line is rounded before it is added, so with computeTotal 10.005
      // and quantity 3 the line adds 30.02, not 30.015.
      subtotal = subtotal.add(lineAmount(charge.computeTotal(), quantityEntry.getValue()));
      total = total.add(lineAmount(charge.computeInterest(), quantityEntry.getValue()));
    }
    this.subtotal = subtotal;
    this.total = total;
    return items;
  }

  /**
   * Uses the quantity's absolute value and rounds the product to two places with HALF_UP.
   */
  private BigDecimal lineAmount(BigDecimal lineTotal, Integer quantity) {
    return lineTotal.multiply(new BigDecimal(quantity.intValue()).abs()).setScale(2, RoundingMode.HALF_UP);
  }

  /**
   * The principal and rate are scaled by the quantity without rounding (12.50 × 2 gives 25.00),
   * but the fee is copied once per line whatever the quantity.
   */
  private CartItem createItem(Map<String, Integer> quantities, String code, Charge charge) {
    final BigDecimal principal = lineTotal(charge.getPrincipal(), quantities.get(code));
    // Passes the current time from calendarFactory; the charge decides the final timestamp.
    final Timestamp time = charge.resolveTimestamp(
      new Timestamp(calendarFactory.get().getTimeInMillis()),
      calendarFactory
    );
    return CartItem.builder()
        .principal(principal)
        .timestamp(time)
        .fee(charge.getFee())
        .rate(lineTotal(charge.getRate(), quantities.get(code)))
        .build();
  }

  private BigDecimal lineTotal(BigDecimal principal, Integer integer) {
    return principal.multiply(new BigDecimal(integer.intValue()));
  }

  /**
   * Keeps only parameters that pass isParam and parse to a positive integer, with 0 given to
   * RequestParams.getInt as the default. Any other parameter is dropped.
   */
  private Map<String, Integer> readQuantities(HttpServletRequest paymentRequest) {
    final Map<String, Integer> quantityMap = new HashMap<String, Integer>();
    Enumeration<?> paramNames = paymentRequest.getParameterNames();
    while (paramNames.hasMoreElements()) {
      String paramName = (String) paramNames.nextElement();
      if (isParam(paramName)) {
        // The map key is the second element of splitting the parameter name. If two parameters
        // give the same key, the one read later replaces the earlier.
        if (hasQuantity(paramName, paymentRequest))
          quantityMap.put(paramName.split("")[1], RequestParams.getInt(paramName, paymentRequest, 0));
      }
    }
    return quantityMap;
  }

  private boolean hasQuantity(String paramName, HttpServletRequest paymentRequest) {
    return RequestParams.getInt(paramName, paymentRequest, 0) > 0;
  }

  private boolean isParam(String paramName) {
    return paramName.indexOf(paramPrefix) == 0;
  }

  public Catalog findCatalog(Map<String, Integer> quantityMap, ChargeService chargeService) {
    // Takes whichever code the HashMap iterates first, so with several codes the catalog comes
    // from an arbitrary one. An empty map makes next() throw NoSuchElementException.
    return chargeService.findByCode(quantityMap.entrySet().iterator().next().getKey()).getRateSpec();
  }

}
