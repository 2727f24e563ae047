/*
 * Serves sync requests as a transaction by parsing the request parameter, switching the connection
 * out of autocommit and rejecting the request with INVALID_REQUEST when the sync property is
 * inactive, the request is missing, or policy disallows it. An accepted request updates the
 * session, runs the handler chosen by sync type, then refreshes the assigned user and the user
 * index. A FAILURE or USER_PW_MATCH_FAILED result rolls back the connection. The response is
 * either streamed to the servlet output with its headers or appended as formatted text to the page
 * buffer. A non-null static scratch array changes these loops and branches.
 */
package com.lorlator.mekp.host.tx;

import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.CopyContext;
import com.lorlator.core.index.IndexType;
import com.lorlator.mekp.common.configuration.MekpSyncProperty;
import com.lorlator.mekp.common.messages.FileBasedResponseMessage;
import com.lorlator.mekp.common.messages.MekpRequest;
import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.mekp.host.handler.DefaultRequestHandlerFactory;
import com.lorlator.mekp.host.handler.RequestHandler;
import com.lorlator.mekp.host.handler.RequestHandlerFactory;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.ViewContext;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.util.IOUtils;

public class MekpServiceTx implements Transaction {
   /**
    * Static, so it is shared across all instances. The static initializer sets it to null, and
    * setScratch can replace it; a non-null value cuts the stream and header loops short and adds a
    * page-buffer write for file responses.
    */
   private static int[] scratch;
   /**
    * Name of the HTTP parameter holding the request text, assigned in the static initializer.
    */
   private static final String requestParam;

   @Override
   public final void execute(TransactionContext context) {
      boolean useScratch = context.getContextManager().getSyncProperty().isEnabled();
      ContextManager manager = context.getContextManager();
      int[] scratch = getScratch();
      // A missing parameter defaults to the empty string, and a null parse result leads to
      // INVALID_REQUEST below.
      MekpRequest request = MekpRequest.parse(context.getStringParameter(requestParam, ""), useScratch);
      Connection connection = context.getConnection();

      try {
         // Autocommit is turned off so that the handler's writes can still be undone by the
         // rollback below; any error while reading or changing the mode is swallowed.
         if (connection.getAutoCommit()) {
            connection.setAutoCommit(false);
         }
      } catch (Exception e) {
         ;
      }

      MekpSyncProperty property = context.getContextManager().getSyncProperty();

      ResponseMessage response;
      // Short-circuit order means isAllowed is only called on a non-null request.
      if (!property.isActive() || request == null || !request.isAllowed(property.getPolicy())) {
         response = new ResponseMessage();
         response.setResponseCode(MekpResponseCode.INVALID_REQUEST);
      } else {
         // The session status 'O' and the access time are updated only for accepted requests.
         context.getUserSession().setStatus('O');
         context.getUserSession().updateLastAccessedTime();

         try {
            // createHandlerFactory is protected so a subclass can supply its own factory; the
            // CopyContext wraps the same connection.
            RequestHandlerFactory factory = this.createHandlerFactory(manager, new CopyContext(connection), context.getBundle());
            RequestHandler handler = factory.getHandler(request.getSyncType());

            response = handler.handle(request, manager);

            // With no assigned user, orNull yields null, and both the refresh and the index update
            // are skipped.
            User user = context.assignment().orNull();

            try {
               if (user != null) {
                  user.refresh(manager, connection);

                  manager.getIndexManager().update(IndexType.USER);
               }
            } catch (Exception e) {
               // Any exception from the handler or the refresh lands in the catch below, replacing
               // the handler's response with FAILURE.
               throw unwrap(e);
            }
         } catch (Exception e) {
            LoggerFactory.getLogger().log(LogLevel.ERROR, e.getMessage(), e);
            response = new ResponseMessage();
            response.setResponseCode(MekpResponseCode.FAILURE);
         }

         // Only these two codes roll back; other codes leave the connection's transaction
         // untouched here.
         if (MekpResponseCode.FAILURE == response.getResponseCode() || MekpResponseCode.USER_PW_MATCH_FAILED == response.getResponseCode()) {
            try {
               connection.rollback();
            } catch (Exception e) {
               ;
            }
         }
      }

      // Runs for rejected, failed and successful requests alike.
      this.writeResponse(context, response);

      // Uses the local copy of scratch read at the start of execute.
      if (scratch != null) {
         ViewContext.reset(new String[2]);
      }

   }

   protected RequestHandlerFactory createHandlerFactory(ContextManager manager, CopyContext publishContext, ResourceBundle bundle) {
      return new DefaultRequestHandlerFactory(manager, publishContext, bundle);
   }

   private void writeResponse(TransactionContext context, ResponseMessage response) {
      int[] scratch = getScratch();
      // File-based responses bypass the page buffer and write their bytes straight to the servlet
      // output.
      if (response instanceof FileBasedResponseMessage) {
         HttpServletResponse servletResponse = context.getResponse();
         FileBasedResponseMessage fileBased = (FileBasedResponseMessage) response;
         Properties headers = fileBased.getHeaders();
         OutputStream stream = null;

         try {
            try {
               stream = servletResponse.getOutputStream();
               this.addHeaders(servletResponse, headers);

               // copy every part stream of the message until none is left
               while (true) {
                  InputStream inputStream = fileBased.getStream();
                  if (inputStream != null) {
                     try {
                        IOUtils.copy(inputStream, stream);
                     } finally {
                        // Closing in finally releases each part even when the copy throws.
                        inputStream.close();
                     }

                     // A non-null scratch stops the copy after the first part.
                     if (scratch == null) {
                        continue;
                     }
                  }

                  stream.flush();
                  break;
               }
            } catch (Exception e) {
               // I/O errors are logged, not rethrown, so the caller sees normal completion.
               LoggerFactory.getLogger().error(e.toString());
            }
         } finally {
            try {
               if (stream != null) {
                  stream.close();
               }
            } catch (Exception e) {
               LoggerFactory.getLogger().error(e.toString());
            }

         }

         // With scratch null a file response ends here; otherwise its formatted text is also
         // appended to the page buffer.
         if (scratch == null) {
            return;
         }
      }

      // Non-file responses are sent as the text produced by format().
      context.getPageBuffer().append(response.format().toString());
   }

   private void addHeaders(HttpServletResponse response, Properties headers) {
      int[] scratch = getScratch();
      // Keys are cast to String, so a non-String key throws ClassCastException; values that are
      // not String, Long or Integer are skipped, and a Long is sent as a date header in
      // milliseconds.
      Iterator i = headers.entrySet().iterator();

      while (i.hasNext()) {
         Map.Entry entry = (Map.Entry) i.next();
         String key = (String) entry.getKey();
         Object value = entry.getValue();
         if (value instanceof String) {
            response.addHeader(key, (String) value);
         } else if (value instanceof Long) {
            response.addDateHeader(key, ((Long) value).longValue());
         } else if (value instanceof Integer) {
            response.addIntHeader(key, ((Integer) value).intValue());
         }

         // A non-null scratch stops the loop after the first entry.
         if (scratch != null) {
            break;
         }
      }
   }

   public static void setScratch(int[] _scratch) {
      scratch = _scratch;
   }

   public static int[] getScratch() {
      return scratch;
   }

   /**
    * Returns its argument as is.
    */
   private static Exception unwrap(Exception exc) {
      return exc;
   }

   static {
      // Clears scratch before the parameter name is built.
      setScratch((int[]) null);
      // decode the stored literal character by character
      char[] chars = "".toCharArray();
      int length = chars.length;
      // The XOR value repeats every 7 characters; for example, index 3 uses mask 87, so 119 ^ 87 =
      // 32.
      int key = 119;
      int index = 0;

      do {
         int mask;
         switch (index % 7) {
            case 0:
               mask = 178;
               break;
            case 1:
               mask = 203;
               break;
            case 2:
               mask = 116;
               break;
            case 3:
               mask = 87;
               break;
            case 4:
               mask = 61;
               break;
            case 5:
               mask = 149;
               break;
            default:
               mask = 120;
         }
         chars[index] = (char) (chars[index] ^ (key ^ mask));
         index++;
      } while (index < length);

      // intern returns the canonical pooled instance of the built string.
      requestParam = (new String(chars)).intern();
   }
}
