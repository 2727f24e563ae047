// Stands in for the Axis 1 client of the content provider's OLSA web service (generated from its WSDL,
// which no registry serves): only what the OLSA report and asset metadata code calls.
package com.skillsoft.www.services.olsa_v1_0;

/**
 * The OLSA service: a port at the given endpoint.
 */
public interface OlsaService extends javax.xml.rpc.Service {

	OlsaPortType getOlsaPort(java.net.URL endpoint) throws javax.xml.rpc.ServiceException;
}
