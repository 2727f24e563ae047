/*
 * Requests the license-control data from the server using the locally configured license
 * properties, and applies any new properties the server sends back. createMessage builds the
 * request from the license id, version, force flag, requestor id and tag. handle processes the
 * reply: on a successful response that carries properties, one database task stores them and
 * updates both the context and the license state. Every reply is returned wrapped in a
 * LicenseControlResponse, whether or not anything was stored.
 */
package com.lorlator.mekp.client.requestor;

import com.lorlator.core.ContextManager;
import com.lorlator.db.CheckedConnectionTask;
import com.lorlator.mekp.client.response.LicenseControlResponse;
import com.lorlator.mekp.common.configuration.MekpLicenseProperties;
import com.lorlator.mekp.common.messages.BaseMessage;
import com.lorlator.mekp.common.messages.DownloadLicenseControlMessage;
import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.mekp.common.messages.SyncType;
import com.lorlator.util.logging.BaseLogger;

import java.sql.Connection;
import java.sql.Timestamp;

public class LicenseControlRequestor extends BaseRequester<LicenseControlResponse> {

    /**
     * These three values are fixed at construction and read each time createMessage builds a
     * request.
     */
    final MekpLicenseProperties licenseProperties;
    final boolean forceSync;
    final String requestTag;


    public LicenseControlRequestor(ContextManager context, String lastErrorStatus, boolean forceSync, String requestTag) {
        super(context, lastErrorStatus, null);
        this.licenseProperties = context.getLicenseProperties();
        this.forceSync = forceSync;
        this.requestTag = requestTag;
    }

    @Override
    protected BaseMessage createMessage() {
        DownloadLicenseControlMessage msg = new DownloadLicenseControlMessage();
        msg.setLicenseId(licenseProperties.getLicenseId());
        msg.setForceSync(forceSync);
        msg.setRequestorId(this.requestorId);
        msg.setLicenseVersion(this.licenseProperties.getLicenseVersion());
        msg.setRequestTag(this.requestTag);
        // The last sync time is sent only when a license id is configured; otherwise it stays
        // unset. Its milliseconds come from the license state's last-updated value.
        if (licenseProperties.getLicenseId() != null) {
            msg.setLastSyncTime(new Timestamp(this.context.getLicenseState().getLastUpdated().getTime()));
        }
        return msg;
    }

    @Override
    protected SyncType getSyncType() {
        return SyncType.LICENSE_SYNC;
    }

    @Override
    public LicenseControlResponse handle(ResponseMessage msg) {
        // A non-successful code, a missing payload or a payload without properties all skip the
        // store, and the reply is still returned below.
        if (MekpResponseCode.SUCCESSFUL == msg.getResponseCode()) {
            if ( null != msg.getPayload() ) {
                final MekpLicenseProperties lcp = msg.getPayload().getProperties();

                // The payload is traced only when trace logging is enabled in the context's log
                // settings.
                if (context.getLogSettings().isTraceEnabled()) {
                    msg.getPayload().trace();
                }

                if (lcp != null) {
                    // The four steps share one connection. The properties are stored first, then
                    // set on the context and on the license state. The state is persisted last, so
                    // the saved state already holds the new properties.
                    execute(new CheckedConnectionTask<Boolean>() {
                        @Override
                        public Boolean perform(Connection connection) throws Exception {
                            lcp.store(connection, false,context.getLicenseState().getInstallationId());
                            context.updateLicenseProperties(lcp);
                            context.getLicenseState().setLicenseProperties(lcp);
                            context.persistLicenseState(connection);
                            return true;
                        }
                    });
                    // This is logged after execute returns, and the Boolean result of the task is
                    // not checked.
                    BaseLogger.getDefaultLogger().info(successMessage);
                }
            }
        }
        return new LicenseControlResponse(msg);
    }

    /**
     * This is the info message logged after new license properties are applied. It is built once,
     * when the class loads, by the static block below.
     */
    private static final String successMessage;

    // Decodes the obfuscated log message.
    static {
        char[] chars = "".toCharArray();
        // Each character is XORed with 125 ^ key, where the key cycles through seven values by
        // position modulo 7.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 150;
                    break;
                case 1:
                    key = 255;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 40;
                    break;
                case 4:
                    key = 237;
                    break;
                case 5:
                    key = 144;
                    break;
                default:
                    key = 187;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (125 ^ key));
        }
        successMessage = new String(chars).intern();
    }
}
