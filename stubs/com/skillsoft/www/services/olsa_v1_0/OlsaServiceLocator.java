// Stands in for the Axis 1 client of the content provider's OLSA web service (generated from its WSDL,
// which no registry serves): only what the OLSA report and asset metadata code calls.
package com.skillsoft.www.services.olsa_v1_0;

/**
 * The OLSA service under the given Axis client configuration (or Axis's default one): its port at an endpoint speaks SOAP
 * through {@link OlsaSoapBindingStub}.
 */
public class OlsaServiceLocator extends org.apache.axis.client.Service implements OlsaService {

	private static final long serialVersionUID = 1L;

	public OlsaServiceLocator() {
	}

	public OlsaServiceLocator(final org.apache.axis.EngineConfiguration config) {
		super(config);
	}

	@Override
	public OlsaPortType getOlsaPort(final java.net.URL endpoint) throws javax.xml.rpc.ServiceException {
		return new OlsaSoapBindingStub(endpoint, this);
	}
}
