// Stands in for the Axis 1 client of the content provider's OLSA web service (generated from its WSDL,
// which no registry serves): only what the OLSA report and asset metadata code calls.
package com.skillsoft.www.services.olsa_v1_0;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The OLSA port at an endpoint: each operation posts its request as a SOAP 1.1 document, signed with a
 * WS-Security UsernameToken of the stub's user name and password, and reads the answer or the fault.
 */
public class OlsaSoapBindingStub extends org.apache.axis.client.Stub implements OlsaPortType {

	static final String NS = "http://www.skillsoft.com/services/olsa_v1_0/";
	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String WSSE_NS =
			"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

	public OlsaSoapBindingStub(final java.net.URL endpoint, final javax.xml.rpc.Service service) {
		this.cachedEndpoint = endpoint;
		this.service = service;
	}

	@Override
	public InitiateAssetMetaDataResponse AI_InitiateAssetMetaData(final InitiateAssetMetaDataRequest request)
			throws java.rmi.RemoteException {
		return new InitiateAssetMetaDataResponse(text(invoke("AI_InitiateAssetMetaData", "customerId",
				request.getCustomerId(), "initiationMode", request.getInitiationMode(), "metadataFormat",
				request.getMetadataFormat()), "handle"));
	}

	@Override
	public PollForAssetMetaDataResponse AI_PollForAssetMetaData(final PollForAssetMetaDataRequest request)
			throws java.rmi.RemoteException {
		return new PollForAssetMetaDataResponse(java.net.URI.create(text(invoke("AI_PollForAssetMetaData",
				"customerId", request.getCustomerId(), "handle", request.getHandle()), "olsaURL")));
	}

	@Override
	public void AI_AcknowledgeAssetMetaData(final AcknowledgeAssetMetaDataRequest request)
			throws java.rmi.RemoteException {
		invoke("AI_AcknowledgeAssetMetaData", "customerId", request.getCustomerId(), "handle", request.getHandle());
	}

	@Override
	public HandleResponse AI_InitiateFullCourseListingReport(final InitiateFullCourseListingReportRequest request)
			throws java.rmi.RemoteException {
		return new HandleResponse(text(invoke("AI_InitiateFullCourseListingReport", "customerId",
				request.getCustomerId(), "reportFormat", request.getReportFormat(), "mode", request.getMode(),
				"language", request.getLanguage()), "handle"));
	}

	@Override
	public UrlResponse UTIL_PollForReport(final PollForReportRequest request) throws java.rmi.RemoteException {
		return new UrlResponse(java.net.URI.create(text(invoke("UTIL_PollForReport", "customerId",
				request.getCustomerId(), "handle", request.getHandle()), "olsaURL")));
	}

	/**
	 * Posts the request of the operation (its fields by name and value, null values left out) and returns
	 * the body of the answer; a SOAP fault is thrown as the fault its detail names.
	 */
	private Element invoke(final String operation, final Object... fields) throws java.rmi.RemoteException {
		final StringBuilder xml = new StringBuilder();
		xml.append("<soapenv:Envelope xmlns:soapenv=\"").append(SOAP_NS).append("\" xmlns:olsa=\"").append(NS)
				.append("\">");
		// The user name and password set on the stub go out as a WS-Security UsernameToken with
		// the password in plain text, whereas Axis itself sends them as HTTP basic authentication.
		if (cachedUsername != null) {
			xml.append("<soapenv:Header><wsse:Security xmlns:wsse=\"").append(WSSE_NS)
					.append("\" soapenv:mustUnderstand=\"1\"><wsse:UsernameToken><wsse:Username>")
					.append(escape(cachedUsername)).append("</wsse:Username><wsse:Password>")
					.append(escape(cachedPassword == null ? "" : cachedPassword))
					.append("</wsse:Password></wsse:UsernameToken></wsse:Security></soapenv:Header>");
		}
		xml.append("<soapenv:Body><olsa:").append(operation).append("Request>");
		for (int i = 0; i < fields.length; i += 2) {
			if (fields[i + 1] != null) {
				xml.append("<olsa:").append(fields[i]).append('>').append(escape(fields[i + 1].toString()))
						.append("</olsa:").append(fields[i]).append('>');
			}
		}
		xml.append("</olsa:").append(operation).append("Request></soapenv:Body></soapenv:Envelope>");
		final Document answer;
		try {
			// Unlike a generated Axis stub, which sends through an Axis Call, this opens its own
			// HTTP connection: the client handlers of the locator's engine configuration never
			// run, and a timeout set on the stub is ignored, so no connect or read timeout is set.
			final HttpURLConnection connection = (HttpURLConnection) cachedEndpoint.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + NS + operation + "\"");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
			}
			final int status = connection.getResponseCode();
			try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
				if (in == null) {
					throw new java.rmi.RemoteException("HTTP " + status + " from " + cachedEndpoint);
				}
				final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				answer = factory.newDocumentBuilder().parse(new ByteArrayInputStream(in.readAllBytes()));
			}
		} catch (IOException | javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
			throw new java.rmi.RemoteException(operation + " failed", e);
		}
		final NodeList faults = answer.getElementsByTagNameNS(SOAP_NS, "Fault");
		if (faults.getLength() > 0) {
			final Element fault = (Element) faults.item(0);
			final String message = text(fault, "faultstring");
			final NodeList detail = fault.getElementsByTagName("detail");
			final String kind = detail.getLength() == 0 || ((Element) detail.item(0)).getFirstChild() == null ? ""
					: firstElement((Element) detail.item(0));
			if (kind.startsWith("DataNotReadyYet")) {
				throw new DataNotReadyYetFaultMessage(message);
			}
			if (kind.startsWith("RequestAlreadyInProgress")) {
				throw new RequestAlreadyInProgressFaultMessage(message);
			}
			throw new GeneralFault(message);
		}
		return (Element) answer.getElementsByTagNameNS(SOAP_NS, "Body").item(0);
	}

	private static String firstElement(final Element parent) {
		for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return n.getLocalName() == null ? n.getNodeName() : n.getLocalName();
			}
		}
		return "";
	}

	private static String text(final Element parent, final String localName) throws java.rmi.RemoteException {
		NodeList nodes = parent.getElementsByTagNameNS("*", localName);
		if (nodes.getLength() == 0) {
			nodes = parent.getElementsByTagName(localName);
		}
		if (nodes.getLength() == 0) {
			throw new java.rmi.RemoteException("No " + localName + " in the answer");
		}
		return nodes.item(0).getTextContent().trim();
	}

	private static String escape(final String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
