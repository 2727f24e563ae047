/*
 * Renders a single invoice as a PDF with no footer. writeContent reads the id parameter and looks
 * the invoice up through the transaction's invoice finder. It wraps the invoice in a one-element
 * list for an InvoiceWriter, which draws it into the document.
 */
package com.lorlator.tx.accounts;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lorlator.appl.invoice.InvoiceCharge;
import com.lorlator.appl.invoice.InvoiceWriter;
import com.lorlator.core.ContextManager;
import com.lorlator.transaction.PdfTransaction;
import com.lorlator.transaction.TransactionContext;

import java.io.IOException;
import java.util.Arrays;

public class PrintTokenPurchaseInvoice extends PdfTransaction {

	/**
	 * Name of the request parameter that carries the invoice id.
	 */
	private static final String idParamKey;

	static {
		// Decodes the name of the request parameter.
		final char[] chars = "".toCharArray();
		int index = 0;
		do {
			final int mask;
			switch (index % 7) {
			case 0:
				mask = 226;
				break;
			case 1:
				mask = 254;
				break;
			case 2:
				mask = 212;
				break;
			case 3:
				mask = 173;
				break;
			case 4:
				mask = 138;
				break;
			case 5:
				mask = 56;
				break;
			default:
				mask = 120;
				break;
			}
			chars[index] = (char) (chars[index] ^ (102 ^ mask));
			index++;
		} while (index < chars.length);
		idParamKey = new String(chars).intern();
	}

	@Override
	protected void addFooter(final Document document) throws DocumentException {
	}

	@Override
	protected final void writeContent(final TransactionContext transactionContext, final Document document)
			throws DocumentException, IOException {
		final ContextManager appl = transactionContext.getContextManager();
		// A non-numeric id makes Integer.valueOf below throw NumberFormatException.
		final String id = transactionContext.getStringParameter(idParamKey);

		final InvoiceCharge invoice = transactionContext.getFinderFactory().getInvoiceFinder()
				.find(transactionContext, Integer.valueOf(id));

		// Arrays.asList gives the fixed-size, one-element collection that the writer takes.
		final InvoiceWriter write = new InvoiceWriter(Arrays.asList(invoice));

		try {
			write.write(appl, transactionContext.getBundle(), document);
		} catch (final DocumentException e) {
			throw new RuntimeException(e);
		}
	}
}
