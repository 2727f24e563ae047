/*
 * Requests a given set of transcripts from the server and hands each returned transcript entry to
 * a DownloadTranscriptProcessor for local processing. The transcript IDs are copied into an array
 * at construction and sent through createMessage. handleResponse fetches the assessment context
 * once and reuses it for every entry, together with the sync history manager passed in. Only
 * non-null processor results are collected. A failed response code is logged and produces an empty
 * result list.
 */
package com.lorlator.mekp.client.requestor;

import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.core.AssessmentContext;
import com.lorlator.core.ContextManager;
import com.lorlator.mekp.client.MekpClientSyncManager.MekpRecordSyncResult;
import com.lorlator.mekp.client.TranscriptSyncHistoryManager;
import com.lorlator.mekp.client.handler.DownloadTranscriptProcessor;
import com.lorlator.mekp.client.response.DataSynchronizationResponse;
import com.lorlator.mekp.common.messages.BaseMessage;
import com.lorlator.mekp.common.messages.DownloadTranscriptsMessage;
import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.mekp.common.messages.SyncType;
import com.lorlator.mekp.common.messages.TranscriptPackagesMessage;
import com.lorlator.util.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class DownloadTranscriptsRequester extends BaseRequester<DataSynchronizationResponse>
{
   private final String[] transcriptIds;
   /**
    * Supplied by the caller and passed unchanged to every processor, so all entries in one
    * response record into the same sync history.
    */
   private TranscriptSyncHistoryManager syncHistory;

   public DownloadTranscriptsRequester(ContextManager contextManager, String userId, String organizationId, List<String> transcriptIds,
   TranscriptSyncHistoryManager syncHistory)
   {
      super(contextManager, userId, organizationId);

      // Copying to an array here means later changes to the caller's list do not change the
      // message; a null list fails with a NullPointerException.
      this.transcriptIds = transcriptIds.toArray(new String[transcriptIds.size()]);
      this.syncHistory = syncHistory;
   }

   @Override
    protected BaseMessage createMessage()
   {
      return new DownloadTranscriptsMessage(transcriptIds);
   }

   @Override
    protected SyncType getSyncType()
   {
      return SyncType.TRANSCRIPT_DOWNLOAD;
   }

   @Override
    public DataSynchronizationResponse handleResponse(ResponseMessage response)
   {
      String uid = generateRequestId(); 

      List<MekpRecordSyncResult> results = new ArrayList<MekpRecordSyncResult>();
      if(MekpResponseCode.SUCCESSFUL != response.getResponseCode())
      {
         LoggerFactory.getLogger().error(logPrefix + response.getResponseCode());
      }
      else
      {
         TranscriptPackagesMessage transcriptMessages = response.getTranscriptPackages();
         if(transcriptMessages != null)
         {
            AssessmentContext assessmentService = contextManager.getAssessmentContext();
            for(TranscriptEntry3 transcriptEntry : transcriptMessages.getTranscripts())
            {
               // Each entry is processed through a separate execute call; a null result means that
               // entry has nothing to report and it is skipped.
               MekpRecordSyncResult result = execute( new DownloadTranscriptProcessor(transcriptEntry, syncHistory, assessmentService) );

               if(result != null)
               {
                  results.add(result);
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
      int[] mask = {7, 189, 117, 158, 106, 6, 141};
      int i = 0;
      do
      {
         // Each character is XORed with a fixed key combined with the mask entry at i % 7, so the
         // mask repeats every seven characters.
         chars[i] = (char) (chars[i] ^ (68 ^ mask[i % 7]));
         i++;
      }
      while(i < chars.length);
      logPrefix = new String(chars).intern();
   }
}
