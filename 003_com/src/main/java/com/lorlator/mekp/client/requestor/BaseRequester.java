/*
 * Provides the shared base for client sync requesters: a subclass supplies a message body and a
 * sync type, and createRequest wraps that message in a request stamped with the session id and
 * timeout from the context's settings plus this requester's id and version. The same context also
 * backs execute, which subclasses use to run database tasks. A class-wide key is shared through
 * static accessors.
 */
package com.lorlator.mekp.client.requestor;

import com.lorlator.db.CheckedConnectionTask;
import com.lorlator.core.ContextManager;
import com.lorlator.mekp.client.generator.RequestGenerator;
import com.lorlator.mekp.client.handler.ResponseHandler;
import com.lorlator.mekp.common.messages.BaseMessage;
import com.lorlator.mekp.common.messages.MekpRequest;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.mekp.common.messages.SyncType;
import com.lorlator.util.logging.BaseLogger;

import java.util.Optional;
import java.util.concurrent.ExecutionException;

/**
 * Base class for sync requestors.
 */
public abstract class BaseRequester<E extends ResponseMessage> implements RequestGenerator, ResponseHandler<E> {
    
    // Default key, applied only when none has been set yet.
    static {
        if (getKey() == null) {
            setKey("zZvLnb");
        }
    }
                
    /**
     * Static, so one value is shared by every requester, and setKey replaces it for all of them at
     * once.
     */
    private static String key;
    
    public static void setKey(String key) {
        BaseRequester.key = key;
    }
    
    public static String getKey() {
        return key;
    }
    
    final ContextManager context;
    final String requestorId;
    final String requestorVersion;
    
    BaseRequester(ContextManager ctx, String requesterId, String requesterVersion) {
        this.context = ctx;
        this.requestorId = requesterId;
        this.requestorVersion = requesterVersion;
    }
    
    // Runs the task on the database; logs and returns null on failure.
    protected final <V> V execute(CheckedConnectionTask<V> op) {
        try {
            // Passes an empty Optional as the second argument; an ExecutionException is logged and
            // turned into null, so callers must handle a null result.
            return getContext().getDatabase().run(op, Optional.empty());
        }
        catch (ExecutionException e) {
            BaseLogger.getDefaultLogger().error(e.toString());
            return null;
        }
    }
    
    protected ContextManager getContext() {
        return this.context;
    }
    
    @Override
    public MekpRequest createRequest() {
    
        BaseMessage msg = this.createMessage();
    
        MekpRequest req = MekpRequest.create(
                this.context.getSettings().getSessionId(),
                this.getSyncType(),
                msg,
                this.context.getSettings().getTimeout(),
                this.requestorId,
                this.requestorVersion);
        
        // Tracing happens only after the request is built, and only when the settings enable it.
        if (this.context.getSettings().isTraceEnabled()) {
            msg.trace();
        }
        
        return req;
    }
    
    protected abstract BaseMessage createMessage();
    protected abstract SyncType getSyncType();
}
