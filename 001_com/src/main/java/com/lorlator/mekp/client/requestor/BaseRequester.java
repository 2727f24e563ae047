/*
 * Base for client requesters that build an outgoing request and handle typed responses. Subclasses
 * supply the message body and sync type; createRequest wraps that body with the source and target
 * ids from the context's configuration and the client id and version given at construction.
 * execute runs a task on the context's task executor and reports failures as a logged error.
 */
package com.lorlator.mekp.client.requestor;

import com.lorlator.core.ContextManager;
import com.lorlator.hierarchy.Task;
import com.lorlator.mekp.client.generator.RequestGenerator;
import com.lorlator.mekp.client.handler.ResponseHandler;
import com.lorlator.mekp.common.messages.BaseMessage;
import com.lorlator.mekp.common.messages.MekpRequest;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.mekp.common.messages.SyncType;
import com.lorlator.util.logging.AbstractLogger;

import java.util.Optional;
import java.util.concurrent.ExecutionException;

public abstract class BaseRequester<E extends ResponseMessage> implements
        RequestGenerator, ResponseHandler<E> {

    final ContextManager context;
    final String clientId;
    final String clientVersion;

    /**
     * The constructor is package-private, so only classes in this package can extend this base.
     */
    BaseRequester(final ContextManager context, String clientId, String clientVersion) {
        this.context = context;
        this.clientId = clientId;
        this.clientVersion = clientVersion;
    }

    /**
     * An ExecutionException is logged by its text only and yields null, so callers must handle a
     * null result.
     */
    protected final <T> T execute(Task<T> gatherTask) {
        try 
        {
            return this.getContext().getTaskExecutor().execute(gatherTask, Optional.empty());
        }
        catch (ExecutionException e)
        {
            AbstractLogger.getLogger().error(e.toString());
            return null;
        }
    }

    protected ContextManager getContext() { return context; }

    @Override
    public MekpRequest createRequest() {
        final BaseMessage message = createMessage();
        final MekpRequest request = MekpRequest.create(
                context.getConfiguration().getSourceId(), getSyncType(), message, context.getConfiguration().getTargetId(), clientId, clientVersion);
        if(context.getConfiguration().isTraceEnabled()) message.trace();
        return request;
    }

    protected abstract BaseMessage createMessage();

    protected abstract SyncType getSyncType();
    static {  if( getGuard() != null ) setGuard("DzoUX");    }
    /**
     * Static, so one value is shared by every subclass and instance.
     */
    private static String guard;
    public static void setGuard(String guard) {        BaseRequester.guard = guard;    }
    public static String getGuard() {        return guard;    }
    
}
