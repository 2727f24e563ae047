/*
 * Serves a fake OLSA SOAP endpoint on a free local port and records each request body. An initiate
 * request gets handle h-17. Any other request gets the report URL once ready is set, and a SOAP
 * fault carrying DataNotReadyYetFault otherwise. One test runs ReportCli and captures what it
 * prints; the other runs ReportExportMain while the report isn't ready.
 */
package com.lorlator.external.skillsoft.olsa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.skillsoft.www.services.olsa_v1_0.DataNotReadyYetFaultMessage;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The two OLSA command-line programs against an OLSA endpoint on this machine: the report is started
 * with a request signed by the customer id and secret, then polled for by its handle.
 */
class OlsaReportProgramsTest {

	private HttpServer server;
	private final List<String> requests = new ArrayList<>();
	private boolean ready;

	@BeforeEach
	void start() throws Exception {
		// Port 0 lets the system pick a free port; url() reads back the one chosen.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/olsa/services/Olsa", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			requests.add(body);
			String answer;
			int status = 200;
			// Only the body decides the answer, so every request that isn't the initiate call
			// counts as a poll.
			if (body.contains("AI_InitiateFullCourseListingReportRequest")) {
				answer = "<handle>h-17</handle>";
			} else if (ready) {
				answer = "<olsaURL>http://localhost/reports/h-17.csv</olsaURL>";
			} else {
				// A status of 500 with a fault body is how SOAP reports faults, and the detail
				// element names the not-ready fault the client must raise.
				status = 500;
				answer = "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>not ready</faultstring>"
						+ "<detail><DataNotReadyYetFault/></detail></soapenv:Fault>";
			}
			byte[] bytes = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+ "<soapenv:Body>" + answer + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
			// The exact length goes in the headers before the body is written; closing the stream
			// ends the exchange.
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	@AfterEach
	void stop() {
		server.stop(0);
	}

	private String url() {
		return "http://localhost:" + server.getAddress().getPort() + "/olsa/services/Olsa";
	}

	@Test
	void reportCliPrintsTheUrlOfTheReadyReport() throws Exception {
		ready = true;
		// System.out is restored in finally, so a failing main can't leave later output captured.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			ReportCli.main(new String[] { url(), "acme", "s3cret", "en_US" });
		} finally {
			System.setOut(old);
		}
		assertEquals("'http://localhost/reports/h-17.csv'", out.toString(StandardCharsets.UTF_8).trim());
		assertEquals(2, requests.size());
		// The credentials travel as WS-Security username and password in the first request.
		assertTrue(requests.get(0).contains("<wsse:Username>acme</wsse:Username><wsse:Password>s3cret</wsse:Password>"));
		assertTrue(requests.get(0).contains("<olsa:language>en_US</olsa:language>"));
		assertTrue(requests.get(1).contains("<olsa:handle>h-17</olsa:handle>"));
	}

	@Test
	void reportExportMainPollsOnceAndFailsWhileTheReportIsNotReady() {
		assertThrows(DataNotReadyYetFaultMessage.class,
				() -> ReportExportMain.main(new String[] { url(), "acme", "s3cret", "en_US" }));
		// Exactly two requests, the initiate call and one poll, show that the fault ends the run
		// without a retry.
		assertEquals(2, requests.size());
		assertTrue(requests.get(1).contains("UTIL_PollForReportRequest"));
	}
}
