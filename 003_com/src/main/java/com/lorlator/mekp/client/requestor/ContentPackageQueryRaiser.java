/*
 * Queries content packages by name: the name list given to the constructor becomes a query message
 * sent under the package-query sync type, and the reply is handed back unchanged.
 */
package com.lorlator.mekp.client.requestor;

import com.lorlator.core.ContextManager;
import com.lorlator.mekp.common.messages.BaseMessage;
import com.lorlator.mekp.common.messages.ContentPackageQueryMessage;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.mekp.common.messages.SyncType;

import java.util.Collection;
import java.util.List;

public class ContentPackageQueryRaiser extends BaseRequester<ResponseMessage> {
        
    private final Collection<String> packageNames;
    
    public ContentPackageQueryRaiser(ContextManager ctx, String reqId, String reqVersion,
                                     List<String> pkgNames) {
        super(ctx, reqId, reqVersion);
        // The list is stored by reference, so changes made to it later show up in messages built
        // afterwards.
        this.packageNames = pkgNames;
    }
    
    @Override
    protected BaseMessage createMessage() {
        return new ContentPackageQueryMessage(packageNames);
    }
        
    @Override
    protected SyncType getSyncType() {
        return SyncType.CPKG_QUERY;
    }
    
    @Override
    public ResponseMessage handle(ResponseMessage msg) {
        return msg;
    }

}
