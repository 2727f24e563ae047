/*
 * Checks that ParsedFormDataRequest.parse splits a request into a parameter map and a file map,
 * for a multipart body and for an urlencoded form. Each test builds a fake POST request with
 * request(), which serves the given bytes as the input stream and the given map as the parameters.
 * The test then reads parameterMap and fileMap of the result.
 */
package com.lorlator.servlet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.junit.jupiter.api.Test;

class ParsedFormDataRequestTest {

	/**
	 * The request is a dynamic proxy that answers only the five calls in the switch, and every
	 * other call returns null. The body is served from one ByteArrayInputStream, so it can be read
	 * only once.
	 */
	private static HttpServletRequest request(String contentType, byte[] body, Map<String, String[]> parameters) {
		ByteArrayInputStream in = new ByteArrayInputStream(body);
		ServletInputStream stream = new ServletInputStream() {
			@Override public int read() { return in.read(); }
			// Reports the stream as finished once every byte of the body has been read.
			@Override public boolean isFinished() { return in.available() == 0; }
			@Override public boolean isReady() { return true; }
			@Override public void setReadListener(ReadListener listener) { }
		};
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getMethod": return "POST";
					case "getContentType": return contentType;
					case "getContentLength": return body.length;
					case "getInputStream": return stream;
					case "getParameterMap": return parameters;
					default: return null;
					}
				});
	}

	@Test
	void multipartUploadSplitsFieldsAndFiles() {
		// The body has two parts separated by boundary b: a plain field holding a non-ASCII word,
		// and a file part with its own Content-Type. The closing boundary ends in two dashes, and
		// the line ends are CRLF, as multipart requires.
		String body = "--b\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nK\u00e4se\r\n"
				+ "--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nhello\r\n--b--\r\n";
		ParsedFormDataRequest parsed = ParsedFormDataRequest.parse(new DiskFileItemFactory(),
				request("multipart/form-data; boundary=b", body.getBytes(StandardCharsets.UTF_8), Map.of()));

		// The field comes back decoded as UTF-8, and the file part also appears as a parameter
		// whose value is its file name.
		assertArrayEquals(new String[] { "K\u00e4se" }, parsed.parameterMap.get("title"));
		assertArrayEquals(new String[] { "a.txt" }, parsed.parameterMap.get("file"));
		// The uploaded file is kept apart in fileMap under its field name, holding the part's
		// content.
		FileItem file = parsed.fileMap.get("file").iterator().next();
		assertEquals("hello", file.getString());
	}

	@Test
	void plainFormIsRedecodedAsUtf8() {
		// Reads the UTF-8 bytes as ISO-8859-1, the way a container would misdecode them. The ä
		// takes two bytes, so the four-letter word becomes five characters.
		String latin1 = new String("K\u00e4se".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
		// The body is empty, so for this content type the value can only come from the request's
		// parameter map.
		ParsedFormDataRequest parsed = ParsedFormDataRequest.parse(new DiskFileItemFactory(),
				request("application/x-www-form-urlencoded", new byte[0], Map.of("title", new String[] { latin1 })));

		// parse gives back the four-character word, so it reverses the ISO-8859-1 reading of the
		// UTF-8 bytes.
		assertArrayEquals(new String[] { "K\u00e4se" }, parsed.parameterMap.get("title"));
		assertEquals(0, parsed.fileMap.size());
	}
}
