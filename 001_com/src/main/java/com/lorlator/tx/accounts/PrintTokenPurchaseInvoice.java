/*
 * Renders one token purchase invoice to PDF. buildPdf reads the invoice id from a request
 * parameter, looks the invoice up through the context's token purchase finder, and writes it with
 * an InvoiceWriter over a one-element list. prepareDocument does no setup.
 */
package com.lorlator.tx.accounts;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lorlator.appl.invoice.Invoice;
import com.lorlator.appl.invoice.InvoiceWriter;
import com.lorlator.core.ContextManager;
import com.lorlator.transaction.PdfTransaction;
import com.lorlator.transaction.TransactionContext;

import java.io.IOException;
import java.util.Arrays;

public class PrintTokenPurchaseInvoice extends PdfTransaction {

    /**
     * Request parameter name holding the invoice id, computed at class load by the same
     * per-position XOR, here with mask 189 XOR a key that cycles through seven values.
     */
    private static final String paramKey;
    static {
        final char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 205;
                    break;
                case 2:
                    key = 168;
                    break;
                case 3:
                    key = 88;
                    break;
                case 4:
                    key = 226;
                    break;
                case 5:
                    key = 181;
                    break;
                default:
                    key = 140;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (189 ^ key));
        }
        paramKey = new String(chars).intern();
    }

    @Override
    protected final void buildPdf(TransactionContext context, Document document) throws DocumentException, IOException {
        final ContextManager contextManager = context.getContextManager();

        // The id must be a decimal integer, or Integer.valueOf below throws NumberFormatException.
        String invoiceId = context.getStringParameter(paramKey);
        Invoice invoice = context.getFinderFactory().getTokenPurchaseFinder().find(context,Integer.valueOf(invoiceId));
        InvoiceWriter invoiceWriter = new InvoiceWriter(Arrays.asList(invoice));
        try {
            invoiceWriter.write(contextManager, context.getBundle(), document);
        } catch (DocumentException e) {
            // A DocumentException from the writer is wrapped, while an IOException propagates as
            // declared.
            throw new RuntimeException(e);
        }
    }

    /**
     * Left empty so the document is used with no extra preparation.
     */
    @Override
    protected void prepareDocument(Document document) throws DocumentException {

    }

}
