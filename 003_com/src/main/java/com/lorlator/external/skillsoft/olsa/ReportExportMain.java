/*
 * Command-line entry point that builds an OlsaClient from the first three arguments and calls
 * runReport with the fourth; it prints nothing itself.
 */
package com.lorlator.external.skillsoft.olsa;

import com.skillsoft.www.services.olsa_v1_0.DataNotReadyYetFaultMessage;
import com.skillsoft.www.services.olsa_v1_0.GeneralFault;

import java.net.MalformedURLException;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

/**
 * OLSA export command-line utility.
 */
public final class ReportExportMain {
  /**
   * Throws so that the class is never instantiated, not even through reflection.
   */
  private ReportExportMain() {
    throw new AssertionError();
  }

  /**
   * Any fault, including the not-ready fault, propagates out of main and ends the program.
   */
  public static final void main(String[] arguments) throws GeneralFault,
  DataNotReadyYetFaultMessage, RemoteException, MalformedURLException,
  ServiceException {
    new OlsaClient(arguments[0], arguments[1], arguments[2])
    .runReport(arguments[3]);
  }
}
