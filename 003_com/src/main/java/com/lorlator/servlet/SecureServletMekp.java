/*
 * Serves files stored encrypted on disk, decrypting them in memory before writing them to the
 * response. A GET is served when the session's SessionState carries the current session id or
 * AccessChecker grants access; otherwise the context manager denies it. Content types are cached
 * per file path in urlRequestContentMap, and the counters nRequests and requestsLength record
 * requests and bytes sent.
 */
package com.lorlator.servlet;

import static java.nio.charset.StandardCharsets.UTF_16;

import com.lorlator.core.SessionState;
import com.lorlator.net.ContentTypes2;
import com.lorlator.tx.auth.AccessChecker;
import com.lorlator.util.CipherKeyProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.CipherInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

public class SecureServletMekp extends AccessControlServlet {

	private static final long serialVersionUID = -7551563828288672634L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException {
		// getSession() creates a session when none exists, so a fresh session has no SessionState
		// and access then rests on AccessChecker.
		SessionState sessionState = (SessionState) request.getSession().getAttribute(sessionAttributeKey);
		String requestSessionId = request.getSession().getId();
		
		nRequests.addAndGet(1);
		
		// && binds tighter than ||, so either test suffices, and hasAccess is only called when the
		// session-state test fails.
		if (sessionState != null && sessionState.getSessionId().equals(requestSessionId) || AccessChecker.hasAccess(contextManager(), request)) {
			// This path keys the cache and is the one decrypted; the path from file(request,
			// false) is used only to resolve the content type.
			File file  = file(request, true);
			
			if (found(file)) {
				String filePath = file.getPath();
				
				String contentType = urlRequestContentMap.get(filePath);
				if (contentType==null) {
					// On a cache miss the servlet context's MIME mapping for the file name is
					// refined by ContentTypes2 using the URL of the file(request, false) path.
					contentType = getServletContext().getMimeType(file.getName());
					File unencodedFile = file(request, false);
					
					contentType = ContentTypes2.resolve(contentType, unencodedFile.toURI().toURL(), true).toString();
					
					if (contentType!=null) {
						urlRequestContentMap.put(filePath, contentType);
					}
				}
				if (contentType!=null) {
					response.setContentType(contentType);
				}
				byte[] decryptedBytes = decryptedBytes(file);
				
				// The length is the decrypted size, which can differ from the size on disk, hence
				// the whole file is decrypted before anything is written.
				response.setContentLength(decryptedBytes.length);
				
				requestsLength.addAndGet(decryptedBytes.length);
				
				IOUtils.write(decryptedBytes, response.getOutputStream());
			}
			else {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
			}
		}
		else {
			contextManager().denyAccess(request, response);
		}
	}

	/**
	 * Reads the file through a CipherInputStream built from CipherKeyProvider's decrypt cipher;
	 * try-with-resources closes both streams even when reading fails, and the IOException reaches
	 * doGet.
	 */
	private static final byte[] decryptedBytes(File file) throws IOException {
		byte[] decryptedBytes;
		
		try (InputStream stream= new FileInputStream(file)) {
			try (InputStream cipherStream = new CipherInputStream(stream, new CipherKeyProvider().decryptCipher())) {
				decryptedBytes = IOUtils.toByteArray(cipherStream);
			}
		}
		return decryptedBytes;
	}
	
	private static final String sessionAttributeKey = new String("".getBytes(UTF_16), UTF_16).intern();

}
