/*
 * Command-line entry point that builds an OlsaClient from the first three arguments, calls
 * fetchReport with the fourth and prints the result in single quotes.
 */
package com.lorlator.external.skillsoft.olsa;

import com.skillsoft.www.services.olsa_v1_0.GeneralFault;

import java.net.MalformedURLException;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

/**
 * OLSA export command-line utility.
 */
public final class ReportCli {
  /**
   * Throws so that the class is never instantiated, not even through reflection.
   */
  private ReportCli() {
    throw new AssertionError();
  }

  /**
   * With fewer than four arguments, ArrayIndexOutOfBoundsException is raised before any client is
   * created.
   */
  public static final void main(String[] arguments) throws GeneralFault,
  RemoteException, MalformedURLException, ServiceException {
    System.out.println("'" + new OlsaClient(arguments[0], arguments[1],
        arguments[2]).fetchReport(arguments[3]) + "'");
  }
}
