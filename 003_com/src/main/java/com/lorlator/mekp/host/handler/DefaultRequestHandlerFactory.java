/*
 * Builds request handlers for the sync host, mapping each SyncType to a new handler wired with
 * state captured once at construction. The constructor takes the database connection out of the
 * CopyContext and reads the sync enabled flag. getHandler then hands that same connection,
 * context, resources and flag to the handlers it creates. Each call returns a fresh object, so
 * handlers are not cached between calls. Whether a handler is returned depends on the static flags
 * from AbstractAuthenticatedRequestHandler, read on every call.
 */
package com.lorlator.mekp.host.handler;

import com.lorlator.core.CopyContext;
import com.lorlator.core.ContextManager;
import com.lorlator.mekp.common.dao.NodeActivationDao;
import com.lorlator.mekp.common.messages.SyncType;

import java.sql.Connection;
import java.util.ResourceBundle;

public class DefaultRequestHandlerFactory
        implements
            RequestHandlerFactory {

    /**
     * Passed to every handler; it also supplies the enabled flag read in the constructor.
     */
    private ContextManager  context;

    private ResourceBundle  resources;

    private CopyContext     core;

    /**
     * Taken from core.connection in the constructor, so every handler built by this factory shares
     * this one Connection.
     */
    private Connection      connection;

    /**
     * Snapshot of the sync property at construction; a later change to the property does not reach
     * handlers this factory builds afterwards.
     */
    private boolean         enabled;

    public DefaultRequestHandlerFactory(final ContextManager context,
            final CopyContext core, final ResourceBundle resources) {
        this.context = context;
        // core must be non-null here, since its connection field is read directly.
        this.connection = core.connection;
        this.core = core;
        this.resources = resources;
        this.enabled = context.getSyncProperty().isEnabled();
    }

    @Override
    public RequestHandler getHandler(final SyncType syncType) {
        // Read fresh on each call, so a change in the static flags affects the next call without
        // rebuilding the factory.
        final String flags[] = AbstractAuthenticatedRequestHandler.getFlags();
        // Without flags every case falls through to the next one and null is returned.
        switch (syncType) {
            case NEWS_DOWNLOAD : {
                final RequestHandler tempd = new DownloadNewsRequestHandler(
                        connection, context, resources, enabled);
                if (flags != null)
                    return tempd;
            }
            case NEW_CPKG_QUERY : {
                final RequestHandler tempb = new NewContentPackageQueryHandler(
                        connection, context, resources, enabled);
                if (flags != null)
                    return tempb;
            }
            case CPKG_QUERY : {
                final RequestHandler tempa = new ContentPackageQueryHandler(
                        connection, context, resources, enabled);
                if (flags != null)
                    return tempa;
            }
            case CPKG_DOWNLOAD : {
                final RequestHandler temp9 = new DownloadContentPackageRequestHandler(
                        connection, context, resources, enabled);
                if (flags != null)
                    return temp9;
            }
            case LEARNING_OBJECT_DOWNLOAD : {
                final RequestHandler temp8 = new DownloadLearningObjectsRequestHandler(
                        connection, context, resources, enabled);
                if (flags != null)
                    return temp8;
            }
            case NODE_ACTIVATION : {
                final RequestHandler temp7 = new NodeActivationRequestHandler(
                        context, connection, enabled);
                if (flags != null)
                    return temp7;
            }
            case PING : {
                // Unlike the others, this handler gets a new NodeActivationDao wrapping the shared
                // connection rather than the connection itself, and no resources or enabled flag.
                final RequestHandler temp6 = new PingRequestHandler(context,
                        new NodeActivationDao(connection));
                if (flags != null)
                    return temp6;
            }
            case UPLOAD_EXAM : {
                final RequestHandler temp5 = new ExamRequestHandler(context,
                        connection, resources, enabled);
                if (flags != null)
                    return temp5;
            }
            case UPLOAD_TRANSCRIPT : {
                final RequestHandler temp4 = new TranscriptRequestHandler(
                        context, connection, resources, enabled);
                if (flags != null)
                    return temp4;
            }
            case USER_ACTIVATION : {
                final RequestHandler temp3 = new UserActivationRequestHandler(
                        context, connection, enabled);
                if (flags != null)
                    return temp3;
            }
            case UPDATE_SYNC_TIME : {
                final RequestHandler temp2 = new UpdateSyncTimeRequestHandler(
                        connection, context, resources, enabled);
                if (flags != null)
                    return temp2;
            }
            case INIT_SYNC_TIME : {
                final RequestHandler temp1 = new InitSyncTimeRequestHandler(
                        connection, context, resources, enabled);
                if (flags != null)
                    return temp1;
            }
            case TRANSCRIPT_DOWNLOAD : {
                final RequestHandler tempc = new DownloadTranscriptRequestHandler(
                        connection, context, resources, enabled);
                if (flags != null)
                    return tempc;
            }
            case LICENSE_SYNC : {
                final RequestHandler tempe = new LicenseControlRequestHandler(
                        context, connection, enabled);
                if (flags != null)
                    return tempe;
            }
            case COURSE_REV_DOWNLOAD : {
                final RequestHandler tempf = new DownloadCourseRevisionsRequestHandler(
                        connection, context, resources, enabled);
                if (flags != null)
                    return tempf;
            }
            // Reached for any SyncType without a case above, and, through fall-through, whenever
            // flags is null.
            default : {
                return null;
            }
        }
    }

    /**
     * Returns the CopyContext given at construction, the same one the shared connection was taken
     * from.
     */
    public CopyContext getCore() {
        return core;
    }
}
