/*
 * Asks the server about a new content package, identified by a package name and revision, as a
 * NEW_CPKG_QUERY sync. The server's response is returned unchanged.
 */
package com.lorlator.mekp.client.requestor;

import com.lorlator.core.ContextManager;
import com.lorlator.mekp.common.dto.ContentPackageId;
import com.lorlator.mekp.common.messages.BaseMessage;
import com.lorlator.mekp.common.messages.NewContentPackageQueryMessage;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.mekp.common.messages.SyncType;

public class NewContentPackageQueryRaiser extends BaseRequester<ResponseMessage> {
    private final String packageName;
    private final int revision;


    public NewContentPackageQueryRaiser(ContextManager context, String lastErrorStatus, String revEditor, String pkgName,
                                        int pkgRevision) {
        // The editor value goes to the base class as its third argument.
        super(context, lastErrorStatus, revEditor);
        this.packageName = pkgName;
        this.revision = pkgRevision;
    }

    @Override
    protected BaseMessage createMessage() {
        return new NewContentPackageQueryMessage(new ContentPackageId(packageName, revision));
    }

    @Override
    protected SyncType getSyncType() {
        return SyncType.NEW_CPKG_QUERY;
    }

    @Override
    public ResponseMessage handle(ResponseMessage msg) {
        // The response code is not examined here, so callers must check it themselves.
        return msg;
    }
}
