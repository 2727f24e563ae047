/*
 * Handles an authenticated update-sync-time request by parsing the payload and, only when the
 * message carries a timestamp, resolving the user name and looking up that user's stored sync time
 * in the registry. If a time is registered, it runs a client sync from that time for that one
 * user. Any exception turns the response into FAILURE and is logged with the prefix built in the
 * static initializer; otherwise the response is SUCCESSFUL.
 */
package com.lorlator.mekp.host.handler;

import com.lorlator.appl.user.UserLookup;
import com.lorlator.core.ContextManager;
import com.lorlator.mekp.client.MekpClientSyncManager;
import com.lorlator.mekp.common.configuration.MekpContext;
import com.lorlator.mekp.common.messages.MekpRequest;
import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.mekp.common.messages.UpdateSyncTimeMessage;
import com.lorlator.util.tracking.sync.SyncTimeRegistry;
import com.lorlator.util.LoggerRegistry.LogManager;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ResourceBundle;

public class UpdateSyncTimeRequestHandler extends AbstractAuthenticatedRequestHandler {
   /**
    * Prefix for logged failure messages, assigned once in the static initializer.
    */
   private static final String errorPrefix;

   /**
    * Package-private, so only code in this package can construct it; all four arguments go
    * unchanged to the base handler.
    */
   UpdateSyncTimeRequestHandler(Connection connection, MekpContext context, ResourceBundle bundle, boolean useScratch) {
      super(connection, context, bundle, useScratch);
   }

   @Override
   protected ResponseMessage handleRequest(MekpRequest request, ContextManager manager) {
      // Parsing uses the scratch value inherited from the base handler.
      UpdateSyncTimeMessage message = UpdateSyncTimeMessage.parse(request.getPayload(), this.scratch);
      ResponseMessage response = new ResponseMessage();

      try {
         // A message without a timestamp skips both the lookup and the sync, yet still ends as
         // SUCCESSFUL.
         if (message.hasTimestamp()) {
            String userName = UserLookup.instance.resolve(this.connection, message.getUserName(), manager);
            // The sync time comes from the registry, keyed by the resolved name, not from the
            // message itself.
            Timestamp timestamp = SyncTimeRegistry.get().lookup(userName);

            try {
               // With no registered time there is nothing to sync, and the request still succeeds.
               if(timestamp != null) {
                  // getTime gives milliseconds since the epoch, and the one-element array limits
                  // the sync to this user.
                  MekpClientSyncManager.sync(this.connection, timestamp.getTime(), new String[]{userName});
               }
            } catch (Exception e) {
               // unwrap returns the exception unchanged, so it reaches the outer catch and becomes
               // a FAILURE response.
               throw unwrap(e);
            }
         }

         response.setResponseCode(MekpResponseCode.SUCCESSFUL);
      } catch (Exception e) {
         response.setResponseCode(MekpResponseCode.FAILURE);
         LogManager.get().error(errorPrefix + e.toString());
      }

      return response;
   }

   /**
    * Returns its argument as is.
    */
   private static Exception unwrap(Exception exc) {
      return exc;
   }

   static {
      // decode the stored literal character by character
      char[] chars = "".toCharArray();
      int length = chars.length;
      // Each character is XORed with key ^ mask, and the mask cycles with period 7 by index; for
      // example, index 8 gives 8 % 7 = 1, so mask 115 and XOR value 225 ^ 115 = 146.
      int key = 225;
      int index = 0;

      do {
         int mask;
         switch (index % 7) {
            case 0:
               mask = 91;
               break;
            case 1:
               mask = 115;
               break;
            case 2:
               mask = 112;
               break;
            case 3:
               mask = 80;
               break;
            case 4:
               mask = 54;
               break;
            case 5:
               mask = 248;
               break;
            default:
               mask = 104;
         }
         chars[index] = (char) (chars[index] ^ (key ^ mask));
         index++;
      } while (index < length);

      // intern returns the canonical pooled instance of the built string.
      errorPrefix = (new String(chars)).intern();
   }
}
