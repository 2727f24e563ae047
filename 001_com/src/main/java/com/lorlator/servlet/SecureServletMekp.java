/*
 * Serves files stored encrypted on disk to HTTP GET requests, decrypting each one in memory before
 * sending it. doGet accepts the request if the session holds a SessionToken bound to the current
 * session id, or else if AuthChecker allows it; otherwise the context manager handles the denial.
 * The content type is worked out once per file path and cached in urlRequestContentMap. The
 * decrypted bytes are then written with an exact Content-Length and added to the servlet's
 * counters.
 */
package com.lorlator.servlet;

import com.lorlator.core.SessionToken;
import com.lorlator.net.ContentLoader;
import com.lorlator.tx.auth.AuthChecker;
import com.lorlator.util.CipherFactory;
import com.lorlator.view.ViewContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.CipherInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * Serves encrypted files, decrypted on the fly, to requests with a valid
 * session token or an authorized request.
 */
public class SecureServletMekp extends AccessControlServlet {

  private static final long serialVersionUID = -7551563828288672634L;

  /**
   * Session attribute key for the SessionToken lookup in doGet, assigned once by the static
   * initializer below.
   */
  private static final String sessionAttributeName;

  static {
     char[] chars = "".toCharArray();
     int length = chars.length;
     int i = 0;
     // strings of at most one character are decoded before the bound check
     boolean decodeFirst = length <= 1;
     while (decodeFirst || i < length) {
        decodeFirst = false;
        int mask;
        // The mask repeats every seven positions, so position 7 falls back to case 0 and reuses
        // 129.
        switch (i % 7) {
           case 0:
              mask = 129;
              break;
           case 1:
              mask = 86;
              break;
           case 2:
              mask = 30;
              break;
           case 3:
              mask = 190;
              break;
           case 4:
              mask = 82;
              break;
           case 5:
              mask = 144;
              break;
           default:
              mask = 205;
              break;
        }
        // Each character is XORed with 163 combined with its position's mask.
        chars[i] = (char) (chars[i] ^ (163 ^ mask));
        i++;
     }
     // Interning makes the key the pooled canonical String instance.
     sessionAttributeName = new String(chars).intern();
  }

  @Override
  protected void doGet (HttpServletRequest request, HttpServletResponse response)
     throws IOException
  {
     // getSession() with no arguments creates a session when none exists, so sessId is never null
     // here.
     String sessId = request.getSession().getId();
     ViewContext[] pageContexts = HttpResponse.pageContexts();
     SessionToken sessionToken =
           (SessionToken)request.getSession().getAttribute(sessionAttributeName);

     // The counter is raised before the access check, so denied requests are counted too.
     this.nRequests.addAndGet(1);
     // A token is honoured only if it names the current session id; a token carried into another
     // session falls through to AuthChecker.
     if  (sessionToken == null || !sessionToken.sessionId().equals(sessId)) {
        if (!AuthChecker.isAuthorized(contextManager(), request)) {
           contextManager().handleAccessDenied(request, response);
           return;
        }
     }
     // Get the file
     File file = file(request, true);
     if (found(file)) {
        // Only non-null detection results are cached, so a failed detection is retried on the next
        // request.
        String contentType = urlRequestContentMap.get(file.getPath());
        if (contentType == null) {
           contentType = ContentLoader.detectContentType(getServletContext().getMimeType(file.getName()),
                 file(request, false).toURI().toURL(), true).toString();
           if (contentType != null) {
              urlRequestContentMap.put(file.getPath(), contentType);
           }
        }
        if (contentType != null) {
           response.setContentType(contentType);
        }
        // -------
        byte[] bytes = decryptedBytes(file);
        // -------
        response.setContentLength(bytes.length);
        this.requestsLength.addAndGet(bytes.length);
        // -------
        IOUtils.write(bytes, response.getOutputStream());
        // -------
        if (pageContexts == null) {
           response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
     } else {
        response.sendError(HttpServletResponse.SC_NOT_FOUND);
     }
     // without page contexts the request is also passed to the context manager
     if (pageContexts == null) {
        contextManager().handleAccessDenied(request, response);
     }
  }

  @SuppressWarnings({ "resource" })
  private static final byte[] decryptedBytes (File file)
     throws IOException
  {
     // The stream is opened before the try, so the outer finally closes it only once it exists.
     InputStream fileInputStream = new FileInputStream(file);
     byte[] bytes = null;
     try {
        // Each call builds a fresh decrypt cipher and holds the whole plaintext in memory.
        InputStream cis = new CipherInputStream(fileInputStream, new CipherFactory().decryptCipher());
        try {
           // fetching all the data
           bytes = IOUtils.toByteArray(cis);
        }
        finally {
           // Closing the cipher stream also closes the file stream it wraps; the outer close still
           // runs if wrapping fails.
           cis.close();
        }
     } 
     finally  {
        fileInputStream.close();
     }
     return bytes;
  }
  
}
