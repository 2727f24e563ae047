/*
 * Processes a catalog request through the service the request supplies, then clears view labels
 * when the shared static view cache is non-null. TranscriptStatusBrowser fills that cache after a
 * listing, and the static initializer sets it to null when the class loads.
 */
package com.lorlator.tx.catalog.config;

import com.lorlator.exception.CatalogException;
import com.lorlator.exception.ValidationException;
import com.lorlator.appl.catalog.handler.CatalogRequest;
import com.lorlator.appl.catalog.handler.CatalogService;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;

import java.io.IOException;
import java.sql.SQLException;

public class TranscriptStatusEditor
  implements Transaction
{
  /**
   * Static, so one value is shared by every instance of both transactions.
   */
  private static ViewContext[] viewCache;

  @Override
  public void execute(TransactionContext context)
    throws IOException, SQLException, CatalogException, AuthenticationRequiredException, ValidationException
  {
    // Read once before processing, so the label decision uses the cache as it stood when execution
    // began.
    ViewContext[] views = getViewCache();
    CatalogRequest request = new CatalogRequest(context);
    CatalogService service = request.getService();

    try
    {
      service.process(request);

      // Runs only if process returns normally; an exception from process skips the label clearing.
      if (views != null)
        ViewContext.clearLabels(new String[4]);
    }
    catch (IOException e)
    {
      throw unwrap(e);
    }
  }

  public static void setViewCache(ViewContext[] viewCache)
  {
    TranscriptStatusEditor.viewCache = viewCache;
  }

  public static ViewContext[] getViewCache()
  {
    return viewCache;
  }

  public static final String decodedText;

  static
  {
    setViewCache(null);
    char[] chars = "".toCharArray();
    // each character is XORed with 66 and a key picked by its position
    int i = 0;
    do
    {
      int key;
      switch (i % 7)
      {
        case 0:
          key = 5;
          break;
        case 1:
          key = 148;
          break;
        case 2:
          key = 16;
          break;
        case 3:
          key = 21;
          break;
        case 4:
          key = 245;
          break;
        case 5:
          key = 245;
          break;
        default:
          key = 100;
          break;
      }
      chars[i] = (char) (chars[i] ^ (66 ^ key));
      i++;
    }
    while (i < chars.length);
    // Interning makes this constant the pooled String instance for its text.
    decodedText = new String(chars).intern();
  }

  private static IOException unwrap(IOException exc) { return exc; }
}
