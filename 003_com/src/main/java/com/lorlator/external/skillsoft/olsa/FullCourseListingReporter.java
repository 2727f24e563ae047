/*
 * Plugs a full course listing report into ReportBase by starting the report and then polling for
 * its download location. initiateReport asks the given port for a detailed CSV report under the
 * item's username and returns the handle. pollReport sends that handle, with the same username, on
 * a port it builds itself from the item's endpoint and credentials. The report key is computed
 * once when the class loads and is passed to the base constructor.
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

/**
 * OLSA report implementation for course listings.
 */
public class FullCourseListingReporter extends ReportBase {
  /**
   * Set once in the static block below, so every instance passes the same key to ReportBase.
   */
  private static final String REPORT_KEY;

  static {
    // Decodes the obfuscated report constant.
    char[] chars = "".toCharArray();
    int i = 0;
    do {
      int key;
      switch (i % 7) {
      case 0:
        key = 190;
        break;
      case 1:
        key = 194;
        break;
      case 2:
        key = 252;
        break;
      case 3:
        key = 167;
        break;
      case 4:
        key = 98;
        break;
      case 5:
        key = 80;
        break;
      default:
        key = 224;
        break;
      }
      chars[i] = (char) (chars[i] ^ (217 ^ key));
      i++;
    } while (i < chars.length);
    // intern returns the pooled canonical instance, so equal keys share one String object.
    REPORT_KEY = new String(chars).intern();
  }

  /**
   * Package-private, so instances can only be created inside this package.
   */
  FullCourseListingReporter() {
    super(REPORT_KEY);
  }

  /**
   * Uses the item's username, CSV format and detail mode, and passes null as the last request
   * argument. The handle returned here is the value that pollReport later receives.
   */
  @Override String initiateReport(
      ReportItem request, OlsaPortType port) throws GeneralFault,
  RemoteException {
    InitiateFullCourseListingReportRequest r;
    r = new InitiateFullCourseListingReportRequest(request.settings
        .getUsername(), ReportFormat.CSV, ReportMode.detail, null);
    return port.AI_InitiateFullCourseListingReport(r).getHandle();
  }

  /**
   * Creates a new port from the item's endpoint, username and password rather than reusing the
   * port that started the report. An endpoint that is not a valid URL raises MalformedURLException
   * before any request is sent, and a report that is not ready yet surfaces as
   * DataNotReadyYetFaultMessage.
   */
  @Override String pollReport(PortFactory factory,
      ReportItem request, String handle) throws GeneralFault,
  DataNotReadyYetFaultMessage, RemoteException, MalformedURLException,
  ServiceException {
    OlsaPortType p;
    p = factory.createPort(new URL(request.settings.getEndpoint()),
        request.settings.getUsername(), request.settings.getPassword());
    PollForReportRequest r;
    r = new PollForReportRequest(request.settings.getUsername(), handle);
    return p.UTIL_PollForReport(r).getOlsaURL().toString();
  }

  /**
   * Does nothing once the URL is known; this report needs no further step after polling.
   */
  @Override void onPolled(ReportItem item, OlsaPortType port, String url) {
  }
}
