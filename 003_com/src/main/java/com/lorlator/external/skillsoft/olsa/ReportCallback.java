package com.lorlator.external.skillsoft.olsa;

/**
 * The OLSA report callback.
 */
public interface ReportCallback {
  /**
   * Performs the callback
   * @param context the {@link ReportContext2}
   */
  void accept(ReportContext2 context);
}
