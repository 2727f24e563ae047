/*
 * Queries content packages by name under the CPKG_QUERY sync type, and returns any response
 * unchanged to the caller.
 */
package com.lorlator.mekp.client.requestor;

import com.lorlator.core.ContextManager;
import com.lorlator.mekp.common.messages.BaseMessage;
import com.lorlator.mekp.common.messages.ContentPackageQueryMessage;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.mekp.common.messages.SyncType;

import java.util.Collection;
import java.util.List;

public class ContentPackageQueryRaiser
    extends BaseRequester<ResponseMessage> {

  /**
   * The caller's list is kept as given, so later changes to it show up in messages created
   * afterwards.
   */
  private final Collection<String> packageNames;

  public ContentPackageQueryRaiser(ContextManager context,
      String sessionId, String clientId, List<String> packageNames) {
    super(context, sessionId, clientId);
    this.packageNames = packageNames;
  }

  @Override
  protected BaseMessage createMessage() {
    return new ContentPackageQueryMessage(this.packageNames);
  }

  @Override
  protected SyncType getSyncType() {
    return SyncType.CPKG_QUERY;
  }

  /**
   * The response is passed through with no checks or changes.
   */
  @Override
  public ResponseMessage handleResponse(ResponseMessage t) {
    return t;
  }

}
