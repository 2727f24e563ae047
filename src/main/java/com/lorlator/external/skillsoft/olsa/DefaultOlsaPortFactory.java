package com.lorlator.external.skillsoft.olsa;

import com.skillsoft.www.services.olsa_v1_0.OlsaPortType;

import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Stub;

/**
 * Makes OLSA ports from the service of {@link OlsaServiceHolder}. A port that is an Axis stub
 * carries the user name and password its calls authenticate with.
 */
final class DefaultOlsaPortFactory implements PortFactory {

	@Override
	public OlsaPortType createPort(final URL endpoint, final String username, final String password)
			throws ServiceException {
		// The service comes from the holder on each call; the endpoint decides which server this
		// port calls.
		final OlsaPortType port = OlsaServiceHolder.getService().getOlsaPort(endpoint);
		// Only Axis stubs get credentials; a port of any other kind is returned without the user
		// name and password.
		if (port instanceof Stub) {
			((Stub) port).setUsername(username);
			((Stub) port).setPassword(password);
		}
		return port;
	}
}
