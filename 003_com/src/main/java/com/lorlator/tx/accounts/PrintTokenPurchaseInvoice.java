/*
 * Prints one invoice into a PDF. The request parameter is parsed as an integer id, the invoice
 * finder loads that invoice, and an InvoicePrinter built over a one-element list writes it into
 * the document.
 */
package com.lorlator.tx.accounts;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lorlator.appl.invoice.Invoice;
import com.lorlator.appl.invoice.InvoicePrinter;
import com.lorlator.core.ContextManager;
import com.lorlator.transaction.PdfTransaction;
import com.lorlator.transaction.TransactionContext;

import java.io.IOException;
import java.util.Arrays;

public class PrintTokenPurchaseInvoice extends PdfTransaction {

   private static final String paramKey ="".intern();

   @Override
   protected final void execute(TransactionContext ctx, Document document) throws DocumentException, IOException {
      ContextManager  appCtx  = ctx.getContextManager();
      String      arg     = ctx.getStringParameter(paramKey);
      // Integer.valueOf throws NumberFormatException if the parameter is null or not a decimal
      // integer.
      Invoice     invoice = ctx.getFinderFactory().getInvoiceFinder().findById(ctx, Integer.valueOf(arg));
      InvoicePrinter printer = new InvoicePrinter(Arrays.asList(new Invoice[]{invoice}));

         try {
            printer.print(appCtx, ctx.getBundle(), document);
         } catch (DocumentException e) {
            // Document errors from printing leave as an unchecked RuntimeException.
            throw new RuntimeException(e);
         }
   }

   /**
    * Adds nothing to the document.
    */
   @Override
   protected void prepare(Document document) throws DocumentException {
   }
}
