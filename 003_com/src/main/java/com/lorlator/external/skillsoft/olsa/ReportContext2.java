package com.lorlator.external.skillsoft.olsa;

import com.lorlator.core.ContextManager;
import com.lorlator.external.skillsoft.olsa.records.Callback2;

import java.util.concurrent.Executor;

public final class ReportContext2 {
  public final Executor executor;
  public final Callback2 listener;
  public final ContextManager session;
  /**
   * Constructor.
   * @param session the {@link ContextManager}
   * @param listener the {@link Callback2}
   * @param executor the {@link Executor}
   */
  public ReportContext2(ContextManager session, Callback2 listener,
      Executor executor) {
    this.session = session;
    this.listener = listener;
    this.executor = executor;
  }
}
