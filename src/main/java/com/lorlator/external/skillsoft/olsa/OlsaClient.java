package com.lorlator.external.skillsoft.olsa;

import com.skillsoft.www.services.olsa_v1_0.DataNotReadyYetFaultMessage;
import com.skillsoft.www.services.olsa_v1_0.GeneralFault;
import com.skillsoft.www.services.olsa_v1_0.InitiateFullCourseListingReportRequest;
import com.skillsoft.www.services.olsa_v1_0.OlsaPortType;
import com.skillsoft.www.services.olsa_v1_0.OlsaServiceLocator;
import com.skillsoft.www.services.olsa_v1_0.PollForReportRequest;
import com.skillsoft.www.services.olsa_v1_0.ReportFormat;
import com.skillsoft.www.services.olsa_v1_0.ReportMode;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Stub;

/**
 * Client of the OLSA report service: runs the full course listing report of a customer and polls
 * for the URL it is fetched from. Each call goes through a port of the OLSA service (under Axis's
 * default client configuration) signed with the customer id and shared secret.
 */
public final class OlsaClient {
  /**
   * One minute, in milliseconds, between the polls of fetchReport.
   */
  private static final long POLL_INTERVAL = 60000L;

  final String endpoint;
  final String customerId;
  final String sharedSecret;

  /**
   * Nothing is checked here: a bad endpoint fails only at the first call, as a
   * MalformedURLException.
   */
  public OlsaClient(String endpoint, String customerId, String sharedSecret) {
    this.endpoint = endpoint;
    this.customerId = customerId;
    this.sharedSecret = sharedSecret;
  }

  /**
   * A new locator and port are made for every call, so no port is shared between the calls of one
   * report. Only Axis stubs are given the customer id and shared secret.
   */
  private OlsaPortType createPort() throws MalformedURLException,
  ServiceException {
    OlsaPortType port = new OlsaServiceLocator().getOlsaPort(new URL(endpoint));
    if (port instanceof Stub) {
      ((Stub) port).setUsername(customerId);
      ((Stub) port).setPassword(sharedSecret);
    }
    return port;
  }

  private String initiateReport(String language) throws GeneralFault,
  RemoteException, MalformedURLException, ServiceException {
    InitiateFullCourseListingReportRequest r;
    r = new InitiateFullCourseListingReportRequest(customerId,
        ReportFormat.CSV, ReportMode.detail, language);
    // The handle names the report on the server; pollReport needs it.
    return createPort().AI_InitiateFullCourseListingReport(r).getHandle();
  }

  private String pollReport(String handle) throws GeneralFault,
  DataNotReadyYetFaultMessage, RemoteException, MalformedURLException,
  ServiceException {
    PollForReportRequest r;
    r = new PollForReportRequest(customerId, handle);
    return createPort().UTIL_PollForReport(r).getOlsaURL().toString();
  }

  /**
   * Runs the report in the given language and polls for it once.
   * @param language the language of the report, or null for the default
   * @return the URL the report is fetched from
   * @throws DataNotReadyYetFaultMessage if the report is not ready yet
   */
  public String runReport(String language) throws GeneralFault,
  DataNotReadyYetFaultMessage, RemoteException, MalformedURLException,
  ServiceException {
    // Polls once, straight after initiating; a report not yet ready surfaces as
    // DataNotReadyYetFaultMessage to the caller.
    return pollReport(initiateReport(language));
  }

  /**
   * Runs the report in the given language and polls for it, a minute
   * apart, until it is ready.
   * @param language the language of the report, or null for the default
   * @return the URL the report is fetched from
   */
  public String fetchReport(String language) throws GeneralFault,
  RemoteException, MalformedURLException, ServiceException {
    // The report is initiated once; only the polling repeats.
    String handle = initiateReport(language);
    // No limit on attempts: the loop ends only when the report is ready, another fault is thrown,
    // or the thread is interrupted.
    while (true) {
      try {
        return pollReport(handle);
      } catch (DataNotReadyYetFaultMessage e) {
        try {
          Thread.sleep(POLL_INTERVAL);
        } catch (InterruptedException interrupted) {
          // Restores the interrupt flag so callers still see it, then stops polling with a
          // RemoteException, which this method already declares.
          Thread.currentThread().interrupt();
          throw new RemoteException("Interrupted while polling for the report", interrupted);
        }
      }
    }
  }
}
