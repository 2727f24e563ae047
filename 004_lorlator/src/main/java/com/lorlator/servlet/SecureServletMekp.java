/*
 * Serves files to authorized GET requests by decrypting them. Access is granted either through an
 * account stored in the session or through AuthSupport. For an existing file, a content type is
 * taken from a per-path cache, or computed with DataUriEncoder and cached. The file is then
 * decrypted in full and written with its exact length. Request and byte counters are updated along
 * the way.
 */
package com.lorlator.servlet;

import com.lorlator.core.SessionAccount;
import com.lorlator.net.DataUriEncoder;
import com.lorlator.tx.auth.AuthSupport;
import com.lorlator.util.CipherProvider;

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

	private static final String sessionAttributeName = "".intern();
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		
		// getSession() creates a session when none exists, so this id is never null.
		final String cookieSessionId = req.getSession().getId();

		final boolean keepBody = HttpResponse.isFlagSet();
		
		final SessionAccount sessionAccount = 
			(SessionAccount) req.getSession().getAttribute(sessionAttributeName);
			
		incrementNRequests();
		
		// Since && binds tighter than ||, a stored account only counts when its session id matches
		// the current one; otherwise AuthSupport decides.
		if (sessionAccount != null && sessionAccount.getSessionId().equals(cookieSessionId)
			|| AuthSupport.isAuthorized(contextManager(), req)) {

			final File reqFile = file(req, true);

			if (found(reqFile)) {

				// On a cache miss the encoded type is stored under the file path, so later
				// requests skip the encoding.
				String contentType = urlRequestContentMap.get(reqFile.getPath());
				
				if (null == contentType) {
					
					contentType = DataUriEncoder
							.encode(
									getServletContext().getMimeType(reqFile.getName()),
									file(req, false).toURI().toURL(), true)
							.toString();

					if (null != contentType) putUrlRequestContentMap(reqFile.getPath(), contentType);
				}

				if (null != contentType) resp.setContentType(contentType);
				
				// The whole file is buffered so Content-Length can be set before any body bytes
				// are written.
				final byte[] bytes = decryptedBytes(reqFile);

				resp.setContentLength(bytes.length);
				addRequestsLength(bytes.length);

				IOUtils.write(bytes, resp.getOutputStream());
				
				// with the flag set, the body is followed by a 404 as well
				if (keepBody) {
					
					resp.sendError(404);
				}
			} else {

				resp.sendError(404);
			}

			// with the flag set, the request is also handed to the context manager
			if (keepBody) {

				contextManager().handleUnauthorized(req, resp);
			}
		} else {

			contextManager().handleUnauthorized(req, resp);
		}
	}
	
	/**
	 * A new decryption cipher is built on each call, and the cipher stream is closed before the
	 * file stream.
	 */
	private static final byte[] decryptedBytes(final File file) throws IOException {
		
		final FileInputStream fin = new FileInputStream(file);
		
		try {
			
			final InputStream pin = new CipherInputStream(
					fin, 
					
					new CipherProvider().getDecryptionCipher());
			
			try {
				
				return IOUtils.toByteArray(pin);					
			} finally {
							
				pin.close();
			}
		} finally {
						
			fin.close();
		}		
	}
}
