/*
 * Supplies the steps of one report type to CourseReportBase: start a full course listing report,
 * poll for its result, and clean up. requestReport asks the service for a detailed CSV listing
 * under the item's username and returns the handle that the service gives back. pollReport later
 * trades that handle for the location of the finished report. Cleanup has nothing to release.
 */
package com.lorlator.external.skillsoft.olsa;

import com.skillsoft.www.services.olsa_v1_0.DataNotReadyYetFaultMessage;
import com.skillsoft.www.services.olsa_v1_0.GeneralFault;
import com.skillsoft.www.services.olsa_v1_0.InitiateFullCourseListingReportRequest;
import com.skillsoft.www.services.olsa_v1_0.OlsaPortType;
import com.skillsoft.www.services.olsa_v1_0.PollForReportRequest;
import com.skillsoft.www.services.olsa_v1_0.ReportFormat;
import com.skillsoft.www.services.olsa_v1_0.ReportMode;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

public class CourseListingReport extends 
  CourseReportBase
{
  private static final String reportName;
  
  /**
   * Builds reportName once at class load by XORing each character with a key picked by its index
   * modulo 7. Index 0 uses case 0 and index 5 uses case 5, index 6 falls to the default branch,
   * and index 7 starts again at case 0.
   */
  static
  {
    // The text is stored XOR-encoded.
    char[] d = "".toCharArray();int i = 0;int size = d.length;
    while (i < size) {
      switch (i % 7)
      {
      default: 
        d[i] = ((char)(d[i] ^ 0xD0 ^ 146));
        break;
      case 0: 
        d[i] = ((char)(d[i] ^ 0x56 ^ 146));
        break;
      case 1: 
        d[i] = ((char)(d[i] ^ 0x93 ^ 146));
        break;
      case 2: 
        d[i] = ((char)(d[i] ^ 0xE7 ^ 146));
        break;
      case 3: 
        d[i] = ((char)(d[i] ^ 0x9A ^ 146));
        break;
      case 4: 
        d[i] = ((char)(d[i] ^ 0x57 ^ 146));
        break;
      case 5: 
        d[i] = ((char)(d[i] ^ 0x55 ^ 146));
      }
      
      i++;
    }
    reportName = new String(d).intern();
  }
  
  CourseListingReport() {
    super(reportName);
  }
  
  @Override
  String requestReport(ReportItem item, OlsaPortType client) throws GeneralFault, RemoteException
  {
    return 
    
      client.AI_InitiateFullCourseListingReport(new InitiateFullCourseListingReportRequest(item.settings.getUsername(), 
      ReportFormat.CSV, ReportMode.detail, null)).getHandle();
  }
  
  @Override
  String pollReport(ReportClientFactory cf, ReportItem item, String handle) throws GeneralFault, DataNotReadyYetFaultMessage, RemoteException, MalformedURLException, ServiceException {
    // Opens a new port from the item's endpoint, username and password instead of using a
    // passed-in client, so an endpoint that is not a valid URL fails here with
    // MalformedURLException. A report that is not ready yet surfaces as the declared
    // DataNotReadyYetFaultMessage.
    return 
      cf.createPort(new URL(item.settings.getEndpoint()), item.settings.getUsername(), item.settings.getPassword()).UTIL_PollForReport(new PollForReportRequest(item.settings.getUsername(), handle)).getOlsaURL().toString();
  }
  
  @Override
  void cleanupReport(ReportItem item, OlsaPortType client, String handle) {}
}
