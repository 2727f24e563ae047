// Stands in for the Axis 1 client of the content provider's OLSA web service (generated from its WSDL,
// which no registry serves): only what the OLSA report and asset metadata code calls.
package com.skillsoft.www.services.olsa_v1_0;

/**
 * A request of the same kind is still being worked on by the server.
 */
public class RequestAlreadyInProgressFaultMessage extends java.rmi.RemoteException {

	private static final long serialVersionUID = 1L;

	public RequestAlreadyInProgressFaultMessage(final String message) {
		super(message);
	}
}
