package com.lorlator.external.skillsoft.olsa;

import com.skillsoft.www.services.olsa_v1_0.OlsaPortType;

import java.net.URL;

import javax.xml.rpc.ServiceException;

/**
 * Factory for OLSA ports.
 */
public interface PortFactory {
  /**
   * Creates a {@link OlsaPortType}.
   * @param endpoint the OLSA endpoint
   * @param username the Skillsoft username
   * @param password the Skillsoft password
   * @return a {@link OlsaPortType}
   * @throws ServiceException if the {@link OlsaPortType} can't be created
   */
  OlsaPortType createPort(URL endpoint, String username, String password)
  throws ServiceException;
}
