/*
 * Asks the server for a fixed list of learning objects and merges each returned object into the
 * local store. The constructor copies the IDs into an array, and createMessage wraps that array in
 * the download message. handleResponse walks the response's learning objects and runs each
 * download in its own execute callback with a connection. It keeps one result for each object
 * whose download returned true. A failed response code yields a single result with an empty ID
 * that carries the code, so callers still see why nothing arrived.
 */
package com.lorlator.mekp.client.requestor;

import com.lorlator.objects.ObjectType;
import com.lorlator.appl.user.session.SessionInfo;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.ContextManager;
import com.lorlator.core.competency.merge.ConflictPolicy;
import com.lorlator.graph.ConnectionCallback;
import com.lorlator.mekp.client.MekpClientSyncManager.MekpRecordSyncResult;
import com.lorlator.mekp.client.response.DataSynchronizationResponse;
import com.lorlator.mekp.common.dao.SyncIdMappingDao;
import com.lorlator.mekp.common.messages.BaseMessage;
import com.lorlator.mekp.common.messages.DownloadLearningObjectsMessage;
import com.lorlator.mekp.common.messages.LearningObjectMessage;
import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.mekp.common.messages.SyncType;
import com.lorlator.content.merge.ContentMerger;
import com.lorlator.importer.loader.MergeOptions;
import com.lorlator.util.logging.LoggerFactory;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DownloadLearningObjectsRequester extends BaseRequester<DataSynchronizationResponse>
{
   /**
    * The field is always null, so the ContentMerger built in handleResponse always receives a null
    * signature context.
    */
   private final SignatureContext eSignature = null;
   private final String[] learningObjectIds;
   private final Locale locale;

   public DownloadLearningObjectsRequester(ContextManager contextManager, String userId,
    String organizationId, Locale locale, List<String> learningObjectIds)
   {
      super(contextManager, userId, organizationId);
      this.locale = locale;

      // Copying to an array here means later changes to the caller's list do not change the
      // message; a null list fails at this line with a NullPointerException.
      this.learningObjectIds = learningObjectIds.toArray(new String[learningObjectIds.size()]);
   }

   @Override
    protected BaseMessage createMessage()
   {
      return new DownloadLearningObjectsMessage(learningObjectIds);
   }

   @Override
    protected SyncType getSyncType()
   {
      return SyncType.LEARNING_OBJECT_DOWNLOAD;
   }

   @Override
    public DataSynchronizationResponse handleResponse(ResponseMessage response)
   {
      String uid = generateRequestId(); 

      List<MekpRecordSyncResult> results = new ArrayList<MekpRecordSyncResult>();
      if(MekpResponseCode.SUCCESSFUL != response.getResponseCode())
      {
         results.add(new MekpRecordSyncResult("", ObjectType.LEARNING_OBJECT, response.getResponseCode()));
         LoggerFactory.getLogger().error(logPrefix + response.getResponseCode());
      }
      else
      {
         List<LearningObjectMessage> objectsToDownload = response.getLearningObjects();
         if(objectsToDownload != null)
         {
            // One merger, with its fixed MergeOptions flags and the default conflict policy, is
            // shared by every object in the response rather than rebuilt per item.
            final ContentMerger merger = new ContentMerger(eSignature,
             new MergeOptions(true, true, true, true, true, false, ConflictPolicy.DEFAULT));

            for(final LearningObjectMessage learningObject : objectsToDownload)
            {
               // Each object gets its own execute call, and the session info is looked up inside
               // the callback on that same connection before the download runs.
               Boolean bDownloadLocalLo = execute(
                  new ConnectionCallback<Boolean>()
                  {
                     @Override
                     public Boolean perform(Connection cn) throws Exception
                     {
                        SessionInfo sessionInfo = contextManager.getSessionInfo(cn, userId);
                        return learningObject.download(contextManager, cn, new SyncIdMappingDao(cn),
                         userId, merger, locale, sessionInfo);
                     }
                  }
               );
               // execute may return null, so the Boolean is checked before unboxing; an object
               // whose download returned false or null adds no result and is left out of the
               // response.
               if(bDownloadLocalLo != null && bDownloadLocalLo)
               {
                  results.add(new MekpRecordSyncResult(learningObject.getId(), ObjectType.LEARNING_OBJECT, MekpResponseCode.LEARNING_OBJECT_DOWNLOADED));
               }
            }
         }
      }
      return new DataSynchronizationResponse(results);
   }

   private static final String logPrefix;

   static
   {
      // the log prefix is stored encoded
      char[] chars = "".toCharArray();
      int[] mask = {60, 52, 155, 255, 58, 163, 250};
      int i = 0;
      do
      {
         // Each character is XORed with a fixed key combined with the mask entry at i % 7, so the
         // mask repeats every seven characters.
         chars[i] = (char) (chars[i] ^ (148 ^ mask[i % 7]));
         i++;
      }
      while(i < chars.length);
      logPrefix = new String(chars).intern();
   }
}
