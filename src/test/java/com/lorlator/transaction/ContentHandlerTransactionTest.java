/*
 * Runs a ContentHandlerTransaction whose handler reads the request body and answers with a text
 * built from it. It checks the response body, the content type set on the response, and that the
 * handler ran on a thread other than the test's. The request, response and context manager are
 * proxies, and getExecutor hands out a single-thread executor. The anonymous TransactionContext
 * returns the fake response and null or false from its other overrides.
 */
package com.lorlator.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.lorlator.core.ContextManager;
import com.lorlator.net.ActionResult;
import com.lorlator.net.Content;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.mail.internet.ContentType;
import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

/**
 * A content handler transaction hands the request's content to its handler on the application's
 * job runner, and answers with the content the handler gives back.
 */
class ContentHandlerTransactionTest {

	@Test
	void answersWithTheHandlersContentServedOnTheJobRunner() throws Exception {
		final ByteArrayInputStream in = new ByteArrayInputStream("ping".getBytes(StandardCharsets.UTF_8));
		// Serves the four bytes of ping to whoever reads the request's input stream.
		final ServletInputStream requestBody = new ServletInputStream() {
			public int read() { return in.read(); }
			public boolean isFinished() { return in.available() == 0; }
			public boolean isReady() { return true; }
			public void setReadListener(ReadListener listener) { }
		};
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Collects the bytes the transaction writes to the response.
		final ServletOutputStream out = new ServletOutputStream() {
			public void write(int b) { body.write(b); }
			public boolean isReady() { return true; }
			public void setWriteListener(WriteListener listener) { }
		};
		// A one-element array, so that the response proxy's lambda can record the content type.
		final String[] contentType = new String[1];
		final HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> m.getName().equals("getInputStream") ? requestBody : null);
		final HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (p, m, a) -> {
					if (m.getName().equals("setContentType")) {
						contentType[0] = (String) a[0];
					}
					// setContentType is void, so the null returned for it is dropped.
					return m.getName().equals("getOutputStream") ? out : null;
				});
		// The executor that getExecutor hands out. Its single thread is never the test thread.
		final ExecutorService jobRunner = Executors.newSingleThreadExecutor();
		final ContextManager contextManager = (ContextManager) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ContextManager.class }, (p, m, a) -> m.getName().equals("getExecutor") ? jobRunner : null);
		// The handler sets this to the thread it runs on.
		final Thread[] servedOn = new Thread[1];
		final ContentHandlerTransaction transaction = new ContentHandlerTransaction() {
			protected ActionResult contentHandler(final TransactionContext context) {
				return new ActionResult() {
					public Content loadFromUrl(URL url) { return null; }
					public void processFile(File file) { }
					public Content loadFromRequest(ServletRequest servletRequest) throws java.io.IOException {
						servedOn[0] = Thread.currentThread();
						// Reads the whole body, ping, and answers with pong followed by it, giving
						// pong ping.
						final String text = new String(servletRequest.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
						return new Content() {
							public ContentType getContentType() {
								// The ContentType constructor declares a checked ParseException,
								// which must be wrapped here.
								try { return new ContentType("text/plain"); } catch (javax.mail.internet.ParseException e) { throw new IllegalStateException(e); }
							}
							public void writeTo(OutputStream stream) throws java.io.IOException { stream.write(("pong " + text).getBytes(StandardCharsets.UTF_8)); }
						};
					}
				};
			}
		};
		// The checks below follow shutdown() without waiting for the executor to finish. They
		// therefore depend on execute having waited for the job before returning.
		transaction.execute(new TransactionContext(request, false, contextManager) {
			public HttpServletResponse getResponse() { return response; }
			public java.sql.Connection getConnection() { return null; }
			public void rollback() { }
			public com.lorlator.core.UserSession getUserSession() { return null; }
			public com.google.common.base.Optional<com.lorlator.appl.user.User> assignment() { return null; }
			public boolean isSystemAdministrator() { return false; }
			public org.apache.ecs.html.Html html(org.apache.ecs.Element element) { return null; }
			public org.apache.ecs.html.Html html(org.apache.ecs.Element element, java.util.List<org.apache.ecs.Element> footer) { return null; }
			public org.apache.ecs.html.Html html(String title, org.apache.ecs.Element element) { return null; }
			public java.net.URI siteRootAbsoluteUrl() { return null; }
			public java.net.URI siteRootRelativeUrl() { return null; }
		});
		// shutdown lets the submitted work finish but does not block. It keeps the worker thread
		// from outliving the test.
		jobRunner.shutdown();
		assertEquals("pong ping", body.toString(StandardCharsets.UTF_8));
		assertEquals("text/plain", contentType[0]);
		// The handler ran on the job runner, not on the calling thread.
		assertNotEquals(Thread.currentThread(), servedOn[0]);
	}
}
