/*
 * Runs the three-step asset metadata exchange with the OLSA web service: initiating returns a
 * handle, polling with that handle yields a URL once the data is ready, and acknowledging sends
 * the same handle back. Each call builds a new port from the stored service URL and credentials
 * through the shared factory in OlsaServiceHolder. The username is placed in every request as
 * well. Callers in this package must run the steps in that order, passing the first call's handle
 * to the other two.
 */
package com.lorlator.external.skillsoft.olsa;

import com.lorlator.util.logging.LoggerFactory;
import com.skillsoft.www.services.olsa_v1_0.AcknowledgeAssetMetaDataRequest;
import com.skillsoft.www.services.olsa_v1_0.AssetInitiationMode;
import com.skillsoft.www.services.olsa_v1_0.AssetMetadataFormat;
import com.skillsoft.www.services.olsa_v1_0.DataNotReadyYetFaultMessage;
import com.skillsoft.www.services.olsa_v1_0.GeneralFault;
import com.skillsoft.www.services.olsa_v1_0.InitiateAssetMetaDataRequest;
import com.skillsoft.www.services.olsa_v1_0.InitiateAssetMetaDataResponse;
import com.skillsoft.www.services.olsa_v1_0.OlsaPortType;
import com.skillsoft.www.services.olsa_v1_0.PollForAssetMetaDataRequest;
import com.skillsoft.www.services.olsa_v1_0.PollForAssetMetaDataResponse;
import com.skillsoft.www.services.olsa_v1_0.RequestAlreadyInProgressFaultMessage;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

public final class OlsaAssetClient {
   public final String serviceUrl;
   public final String username;
   public final String password;
   private static final String dataNotReadyLogMessage = "".intern();

   /**
    * Stores the values without checking them, so a null or malformed URL only fails later, when
    * createPort runs.
    */
   public OlsaAssetClient(String serviceUrl, String username, String password) {
      this.serviceUrl = serviceUrl;
      this.username = username;
      this.password = password;
   }

   private OlsaPortType createPort() throws ServiceException, MalformedURLException {
      // The URL is parsed on every call, so a bad serviceUrl surfaces as MalformedURLException
      // from each request method rather than from the constructor.
      return OlsaServiceHolder.portFactory.createPort(new URL(this.serviceUrl), this.username, this.password);
   }

   final String initiateAssetMetaData() throws RemoteException, RequestAlreadyInProgressFaultMessage, GeneralFault, ServiceException, MalformedURLException {
      OlsaPortType port = this.createPort();
      // Asks for metadata on all assets in AICC format, naming the caller by the stored username.
      InitiateAssetMetaDataRequest request = new InitiateAssetMetaDataRequest(this.username, AssetInitiationMode.all, AssetMetadataFormat.AICC);
      InitiateAssetMetaDataResponse response = port.AI_InitiateAssetMetaData(request);
      // The handle is the only link between this request and the later poll and acknowledge calls.
      return response.getHandle();
   }

   // Keeps polling, waiting a minute between attempts, until the metadata is ready.
   final String pollAssetMetaData(String handle) throws GeneralFault, RemoteException, MalformedURLException, ServiceException {
      while(true) {
         try {
            // A fresh port is created on each attempt, so no connection state carries over between
            // polls.
            OlsaPortType port = this.createPort();
            PollForAssetMetaDataRequest request = new PollForAssetMetaDataRequest(this.username, handle);
            PollForAssetMetaDataResponse response = port.AI_PollForAssetMetaData(request);
            // Only a DataNotReadyYet fault loops back; any other fault or remote error leaves the
            // loop and reaches the caller.
            return response.getOlsaURL().toString();
         } catch (DataNotReadyYetFaultMessage notReady) {
            LoggerFactory.getLogger().info(dataNotReadyLogMessage);

            try {
               // 60000 ms is the one-minute wait between attempts.
               Thread.sleep(60000L);
            } catch (InterruptedException interrupted) {
            }
         }
      }
   }

   final void acknowledgeAssetMetaData(String handle) throws GeneralFault, RemoteException, MalformedURLException, ServiceException {
      // The response is not read, so success means only that no fault was thrown.
      OlsaPortType port = this.createPort();
      AcknowledgeAssetMetaDataRequest request = new AcknowledgeAssetMetaDataRequest(this.username, handle);
      port.AI_AcknowledgeAssetMetaData(request);
   }
}
