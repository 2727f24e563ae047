/*
 * Holds one pool entry as an immutable value of four ids, so entries can be kept in sets or used
 * as map keys.
 */
package com.lorlator.appl.advert;

import java.util.Objects;

/**
 * An entry of a question pool: the item (question) of a test that the pool takes, stored under
 * its own id.
 */
public class QuestionPoolEntry {

  private final String id;
  private final String poolId;
  private final String testId;
  private final String itemId;

  public QuestionPoolEntry(String id, String poolId, String testId, String itemId) {
    this.id = id;
    this.poolId = poolId;
    this.testId = testId;
    this.itemId = itemId;
  }

  public String getId() {
    return id;
  }

  public String getPoolId() {
    return poolId;
  }

  public String getTestId() {
    return testId;
  }

  public String getItemId() {
    return itemId;
  }

  /**
   * Two entries are equal only when the id, pool, test and item ids all match. Any of them may be
   * null, since Objects.equals treats two nulls as equal. hashCode uses the same four fields, so
   * equal entries always hash alike.
   */
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof QuestionPoolEntry)) {
      return false;
    }
    QuestionPoolEntry other = (QuestionPoolEntry) o;
    return Objects.equals(id, other.id) && Objects.equals(poolId, other.poolId)
        && Objects.equals(testId, other.testId) && Objects.equals(itemId, other.itemId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, poolId, testId, itemId);
  }
}
