/*
 * Maps each SyncType to a newly built request handler, wiring it with the MekpContext, the
 * database connection taken from the PublishContext, the resource bundle and a configuration flag.
 * The constructor reads these once and stores them, so all handlers from one factory share the
 * same connection and the same flag value. Callers pass a sync type to createRequestHandler and
 * must be ready for a null result.
 */
package com.lorlator.mekp.host.handler;

import com.lorlator.core.PublishContext;
import com.lorlator.mekp.common.configuration.MekpContext;
import com.lorlator.mekp.common.dao.NodeActivationDao;
import com.lorlator.mekp.common.messages.SyncType;

import java.sql.Connection;
import java.util.ResourceBundle;

public class DefaultRequestHandlerFactory implements RequestHandlerFactory {
    private MekpContext mekpContext;
    /**
     * Taken from the PublishContext's connection field in the constructor and handed to every
     * handler; this class never opens or closes it.
     */
    private Connection con;
    private PublishContext coreContext;
    /**
     * Copied from the configuration once at construction, so handlers from this factory keep that
     * value even if the configuration later reports otherwise.
     */
    private boolean optionEnabled;
    private ResourceBundle resourceBundle;

    public DefaultRequestHandlerFactory(MekpContext mekpContext, PublishContext ctx,
                                        ResourceBundle resourceBundle) {
        this.mekpContext = mekpContext;
        this.con = ctx.connection;
        this.coreContext = ctx;
        this.resourceBundle = resourceBundle;
        this.optionEnabled = mekpContext.getConfiguration()
                .isOptionEnabled();
    }

    @Override
    public RequestHandler createRequestHandler(SyncType syncType) {
        int[] flags = AbstractAuthenticatedRequestHandler.getFlags();
        RequestHandler rh;

        // Handler constructors do not agree on argument order: some take the context first and
        // others the connection first, so keep each call's order as written.
        switch (syncType) {
        case LICENSE_CONTROL:
            rh = new LicenseControlRequestHandler(mekpContext, con, optionEnabled);  break;
        case DOWNLOAD_COURSE_REVISIONS:
            rh = new DownloadCourseRevisionsRequestHandler(con, mekpContext, resourceBundle, optionEnabled); break;
        case DOWNLOAD_TRANSCRIPT:
            rh = new DownloadTranscriptRequestHandler(con, mekpContext, resourceBundle, optionEnabled); break;
        case DOWNLOAD_CONTENT_PACKAGE:
            rh = new DownloadContentPackageRequestHandler(con, mekpContext, resourceBundle, optionEnabled); break;
        case DOWNLOAD_LEARNING_OBJECTS:
            rh = new DownloadLearningObjectsRequestHandler(con, mekpContext, resourceBundle, optionEnabled); break;
        case DOWNLOAD_NEWS:
            rh = new DownloadNewsRequestHandler(con, mekpContext, resourceBundle, optionEnabled); break;
        case CONTENT_PACKAGE_QUERY:
            rh = new ContentPackageQueryHandler(con, mekpContext, resourceBundle, optionEnabled); break;
        case NEW_CONTENT_PACKAGE_QUERY:
            rh = new NewContentPackageQueryHandler(con, mekpContext, resourceBundle, optionEnabled); break;
        case INIT_SYNC_TIME:
            rh = new InitSyncTimeRequestHandler(con, mekpContext, resourceBundle, optionEnabled); break;
        case UPDATE_SYNC_TIME:
            rh = new UpdateSyncTimeRequestHandler(con, mekpContext, resourceBundle, optionEnabled); break;
        case USER_ACTIVATION:
          rh = new UserActivationRequestHandler(mekpContext, con, optionEnabled);  break;
        case TRANSCRIPT:
            rh = new TranscriptRequestHandler(mekpContext, con, resourceBundle, optionEnabled); break;
        case EXAM:
            rh = new ExamRequestHandler(mekpContext, con, resourceBundle, optionEnabled); break;
        case I_AM_ALIVE:
            // The ping handler is the only one given a DAO instead of the raw connection; the DAO
            // wraps the same shared connection.
            NodeActivationDao dao = new NodeActivationDao(con);
            rh = new PingRequestHandler(mekpContext, dao); break;
        case NODE_ACTIVATION:
            rh = new NodeActivationRequestHandler(mekpContext, con, optionEnabled); break;
            // A sync type without a case returns null here at once, before the flag check below.
            default:
                return null;

        }

        // A non-null flag array yields no handler
        if (flags != null) {
            return null;
        }

        return rh;
    }

    /**
     * Returns the PublishContext given to the constructor, whose connection is the one all
     * handlers use.
     */
    public PublishContext getCoreContext() {
        return coreContext;
    }
}
