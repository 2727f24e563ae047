package com.lorlator.external.skillsoft.olsa;

import com.lorlator.external.skillsoft.olsa.records.Callback2;

/**
 * A no-op listener.
 */
final class NoOpListener implements Callback2 {
  /**
   * {@inheritDoc}
   */
  @Override public void accept(Object a) {
  }
}
