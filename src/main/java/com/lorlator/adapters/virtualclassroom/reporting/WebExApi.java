package com.lorlator.adapters.virtualclassroom.reporting;

import com.lorlator.adapters.virtualclassroom.assessment.WebExConfig;
import com.lorlator.adapters.virtualclassroom.schedule.ScheduleWindow;
import com.webex.schemas.x2002.x06.service.session.ScheduleType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The meeting server's XML API as the application calls it with the account of a course: a
 * request is posted to the site's XML service and its answer read.
 */
public class WebExApi {

	private static final String SERVICE_PATH = "/WBXService/XMLService";

	private final WebExConfig settings;

	public WebExApi(final WebExConfig settings) {
		this.settings = settings;
	}

	/**
	 * The schedule of the session of that key as the meeting server holds it: its start, length
	 * and time zone.
	 */
	public ScheduleWindow getSession(final Long sessionKey) throws WebExException {
		// The key is inserted as text, so a null key is sent as "null".
		final Document answer = post("java:com.webex.service.binding.ep.GetSessionInfo",
				"<sessionKey>" + sessionKey + "</sessionKey>");
		final String startDate = text(answer, "startDate");
		final String duration = text(answer, "duration");
		final String timeZoneId = text(answer, "timeZoneID");
		// Without a start date there is no schedule. A missing duration or time zone defaults to
		// 0.
		if (startDate == null) {
			throw new WebExException("The meeting server gave no schedule for session " + sessionKey);
		}
		try {
			// Values are trimmed before parsing, so " 60 " reads as 60; any other non-number is
			// reported as unreadable.
			return new ScheduleWindow(new ScheduleType(new String[] { startDate },
					duration == null ? 0 : Long.parseLong(duration.trim()),
					timeZoneId == null ? 0 : Long.parseLong(timeZoneId.trim())), false);
		} catch (final NumberFormatException e) {
			throw new WebExException("The meeting server gave an unreadable schedule for session " + sessionKey, e);
		}
	}

	/** Posts the body of the given type to the site's XML service; the answer, when it succeeded. */
	private Document post(final String bodyType, final String bodyContent) throws WebExException {
		// This is checked before any request is made, since the site name is part of the host.
		if (settings == null || settings.getSiteName() == null) {
			throw new WebExException("No meeting server account is set up");
		}
		// The account fields are XML-escaped, but the body content is inserted as given, so
		// callers must escape it.
		final String message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<serv:message xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
				+ "xmlns:serv=\"http://www.webex.com/schemas/2002/06/service\"><header><securityContext>"
				+ "<webExID>" + StringEscapeUtils.escapeXml10(settings.getUserId()) + "</webExID>"
				+ "<password>" + StringEscapeUtils.escapeXml10(settings.getPassword()) + "</password>"
				+ "<siteName>" + StringEscapeUtils.escapeXml10(settings.getSiteName()) + "</siteName>"
				+ "</securityContext></header><body><bodyContent xsi:type=\"" + bodyType + "\">" + bodyContent
				+ "</bodyContent></body></serv:message>";
		try {
			final HttpURLConnection connection = (HttpURLConnection) new URL("https://" + settings.getSiteName()
					+ ".webex.com" + SERVICE_PATH).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/xml; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(message.getBytes(StandardCharsets.UTF_8));
			}
			final Document answer;
			// getInputStream throws IOException on an HTTP error status, which is reported as a
			// WebExException.
			try (InputStream in = connection.getInputStream()) {
				final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// The parser is namespace-aware so that text() can find elements by local name
				// under any prefix.
				factory.setNamespaceAware(true);
				answer = factory.newDocumentBuilder().parse(in);
			}
			final String result = text(answer, "result");
			// Anything but SUCCESS fails, with the server's reason, or else with the result itself
			// ("null" when absent).
			if (!"SUCCESS".equals(result)) {
				final String reason = text(answer, "reason");
				throw new WebExException(reason == null ? String.valueOf(result) : reason);
			}
			return answer;
		} catch (final IOException | ParserConfigurationException | SAXException e) {
			throw new WebExException(e.getMessage(), e);
		}
	}

	/** The text of the first element of that local name; null where there is none. */
	private static String text(final Document document, final String localName) {
		// "*" matches any namespace; only the first match counts.
		final NodeList nodes = document.getElementsByTagNameNS("*", localName);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}
}
