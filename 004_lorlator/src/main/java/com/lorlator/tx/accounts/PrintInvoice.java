/*
 * Builds a PDF invoice for the numeric id given in a request parameter, with one invoice per user
 * found for that id. writeContent reads the id and passes it to collectInvoices, which uses an
 * AccountQuery to find each user code and its account record. The first time a user code appears,
 * a header InvoiceData is built from that user's name and customer details, and every row of the
 * record's first charge key is then added as an InvoiceItem. The collected invoices go to an
 * InvoiceWriter that draws them into the document, and no footer is drawn. newInvoiceWriter and
 * newAccountQuery are overridable hooks for swapping those collaborators.
 */
package com.lorlator.tx.accounts;

import com.google.common.collect.Sets;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lorlator.appl.invoice.InvoiceCharge;
import com.lorlator.appl.invoice.InvoiceData;
import com.lorlator.appl.invoice.InvoiceItem;
import com.lorlator.appl.invoice.InvoiceWriter;
import com.lorlator.appl.charge.ChargeKey;
import com.lorlator.appl.user.CustomerDetails;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.account.AccountQuery;
import com.lorlator.dao.appl.account.AccountRecord;
import com.lorlator.dao.appl.account.TransactionRow;
import com.lorlator.transaction.PdfTransaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.R;

import java.io.IOException;
import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PrintInvoice extends PdfTransaction {

	/**
	 * Name of the request parameter that carries the id; it is assigned once, in the static block
	 * below.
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
				mask = 232;
				break;
			case 1:
				mask = 195;
				break;
			case 2:
				mask = 189;
				break;
			case 3:
				mask = 243;
				break;
			case 4:
				mask = 199;
				break;
			case 5:
				mask = 118;
				break;
			default:
				mask = 209;
				break;
			}
			chars[index] = (char) (chars[index] ^ (86 ^ mask));
			index++;
		} while (index < chars.length);
		idParamKey = new String(chars).intern();
	}

	/**
	 * Empty override, so these invoices get no footer.
	 */
	@Override
	protected void addFooter(final Document document) throws DocumentException {
	}

	@Override
	protected final void writeContent(final TransactionContext transactionContext, final Document document)
			throws DocumentException, IOException {
		final ContextManager contextManager = transactionContext.getContextManager();
		// The id must be an integer string, because Integer.valueOf in collectInvoices throws
		// NumberFormatException for anything else.
		final String id = transactionContext.getStringParameter(idParamKey);
		final Collection<? extends InvoiceCharge> invoices = collectInvoices(contextManager,
				transactionContext.getConnection(), id);
		final InvoiceWriter writer = newInvoiceWriter(invoices);
		try {
			writer.write(contextManager, transactionContext.getBundle(), document);

			// When nothing was collected, a one-space paragraph is added so that the document
			// still has content.
			if (invoices.isEmpty()) {
				document.add(new Paragraph(" "));
			}
		} catch (final IOException e) {
			// IOException is rethrown as it is, while DocumentException is wrapped in an unchecked
			// exception.
			throw e;
		} catch (final DocumentException e) {
			throw new RuntimeException(e);
		}
	}

	protected InvoiceWriter newInvoiceWriter(final Collection<? extends InvoiceCharge> invoices) {
		return new InvoiceWriter(invoices);
	}

	protected AccountQuery newAccountQuery(final Connection con) {
		return new AccountQuery(con);
	}

	private Collection<? extends InvoiceCharge> collectInvoices(final ContextManager appl, final Connection con,
			final String id) throws DocumentException {

		// Keyed by user code, so a code returned more than once still yields a single invoice
		// header.
		final Map<String, InvoiceData> invoices = new HashMap<String, InvoiceData>();
		// Non-zero ends the loops early.
		final int loopExit = ListAcct.getLoopFlag();

		final AccountQuery recQuery = newAccountQuery(con);

		for (final String userCode : recQuery.findUserCodes(Integer.valueOf(id))) {

			final AccountRecord record = recQuery.findRecord(userCode, Integer.valueOf(id));

			// Only the first charge key is used: its description goes on the header and its rows
			// become the items, so which key comes first depends on the iteration order of keys().
			final ChargeKey key = record.keys().iterator().next();
			final String transactionRowType = record.rows(key).get(0).type;

			// The user is loaded and the header built only on the first visit of this code, while
			// later visits only add items.
			if (!invoices.containsKey(userCode)) {
				final UserAccount user = UserAccount.load(appl, con, userCode);
				String customerCategory = "";

				final CustomerDetails customerDetails = user.getDetails();

				try {
					if (customerDetails.getCategory() != null) {
						customerCategory = customerDetails.getCategory().getName();
					}
				} catch (final DocumentException e) {
					throw e;
				}

				// Each pair of lines goes into a hash set after nulls become "", so equal lines
				// merge. For example, two address lines both "Main St" join as a single entry.
				invoices.put(userCode,
						new InvoiceData(user.getName().getFirstName() + " " + user.getName().getLastName(),
								R.join(Sets.newHashSet(
										StringUtils.defaultString(customerDetails.getAddressLine1()), StringUtils.defaultString(customerDetails.getAddressLine2()))),
								R.join(Sets.newHashSet(StringUtils.defaultString(customerDetails.getContactLine1()), StringUtils.defaultString(customerDetails.getContactLine2())))
								,
								StringUtils.defaultString(customerCategory), StringUtils.defaultString(customerDetails.getReference()), key.getDescription(),
								transactionRowType));
			}

			for (final TransactionRow row : record.rows(key)) {
				invoices.get(userCode).getItems().add(new InvoiceItem(row.description, row.code, row.quantity, row.unitPrice, row.total));

				// With a non-zero flag, this break and the one below leave only the first row of
				// the first user.
				if (loopExit != 0) {
					break;
				}
			}

			if (loopExit != 0) {
				break;
			}
		}

		// This is the map's values view, so invoices come out in no defined order.
		return invoices.values();
	}
}
