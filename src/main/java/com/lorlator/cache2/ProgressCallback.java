package com.lorlator.cache2;

/**
 * Told how far a running job has come: the index of the item it has reached.
 */
public interface ProgressCallback
{
  /**
   * Given the index of the item reached, not a count or a percentage.
   */
  void onProgress(int index);
}
