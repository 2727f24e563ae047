package com.lorlator.appl.filter;

import com.google.common.collect.Lists;
import com.lorlator.util.Pair;

import java.util.List;

/**
 * A tuple of items and their recipient.
 */
public class RecipientGroup {

  private final String name;
  public boolean sent = false;
  /**
   * Pairs are stored as key first, then code.
   */
  private final List<Pair<String, String>> entries = Lists.newArrayList();

  /**
   * @param name
   *          of the recipient
   * @param sent
   *          initial value of the sent flag
   */
  public RecipientGroup(String name, boolean sent) {
    this.name = name;
    this.sent = sent;
  }
  public RecipientGroup(String name) {
    this.name = name;
  }


  /**
   * Arguments are code then key, but the pair stores key then code.
   */
  public void add(String code, String key) {
    this.entries.add(Pair.of(key, code));
  }
  public String getName() {
    return this.name;
  }

  public boolean hasEntries() {
    return !this.entries.isEmpty();
  }

  /**
   * Whether this group holds an entry for the given item.
   */
  public boolean contains(PendingItem booking) {
    // Matches only if the item id equals a stored key and the code matches.
    return this.entries.contains(Pair.of(booking.getItem().getId(), booking.getItem().getCode()));
  }


}
