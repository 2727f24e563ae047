/*
 * Builds outgoing requests for subclasses and runs database tasks for them. Each subclass supplies
 * a message body and a sync type, and generateRequest wraps them in a MekpRequest from the
 * configured sender to the configured target, carrying this requester's session and client ids.
 * The query helper runs a checked task on the context's task executor. A shared static two-slot
 * string array is created when the class loads.
 */
package com.lorlator.mekp.client.requestor;

import com.lorlator.core.ContextManager;
import com.lorlator.db.CheckedTask;
import com.lorlator.mekp.client.generator.RequestGenerator;
import com.lorlator.mekp.client.handler.ResponseHandler;
import com.lorlator.mekp.common.messages.BaseMessage;
import com.lorlator.mekp.common.messages.MekpRequest;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.mekp.common.messages.SyncType;
import com.lorlator.util.logging.LogManager;

import java.util.Optional;
import java.util.concurrent.ExecutionException;

public abstract class BaseRequester<E extends ResponseMessage> implements RequestGenerator, ResponseHandler<E> {

  final ContextManager context;

  final String sessionId;

  final String clientId;

  private static String[] buffer;

  static {
    // The static field starts as null at class load, so this check always allocates the array the
    // first time.
    if (null == BaseRequester.getBuffer())
      BaseRequester.setBuffer(new String[2]);
  }

  BaseRequester(ContextManager context, String sessionId,
      String clientId) {
    this.context = context;
    this.sessionId = sessionId;
    this.clientId = clientId;
  }

  /**
   * A null result can mean either that the task failed, which is logged here, or that the task
   * itself returned null.
   */
  protected final <T> T query(CheckedTask<T> task) {
    try {
      return this.getContext().getTaskExecutor().execute(task, Optional.empty());

    } catch (ExecutionException ex) {
      LogManager.getLogger().error(ex.toString());
    }

    return null;
  }

  protected ContextManager getContext() {
    return this.context;
  }

  @Override
  public MekpRequest generateRequest() {

    final BaseMessage message = createMessage();

    final MekpRequest request = MekpRequest.create(
        this.context.getConfiguration().getSenderId(), getSyncType(), message,
        this.context.getConfiguration().getTargetId(), this.sessionId,
        this.clientId);

    // Tracing runs on the message after it is already wrapped, so the request is built the same
    // way whether or not tracing is enabled.
    if (this.context.getConfiguration().isTraceEnabled()) {
      message.trace();
    }

    return request;
  }

  protected abstract BaseMessage createMessage();

  protected abstract SyncType getSyncType();

  /**
   * @param buffer
   *          the buffer to set
   */
  public static void setBuffer(String[] buffer) {
    BaseRequester.buffer = buffer;
  }

  /**
   * @return the buffer
   */
  public static String[] getBuffer() {
    return buffer;
  }
}
