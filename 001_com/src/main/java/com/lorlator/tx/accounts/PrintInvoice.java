/*
 * Builds a PDF of all invoices for one account. buildPdf reads the account id parameter,
 * collectInvoices asks the DAO for the account's signing agents and merges each agent's booking
 * lines into one InvoiceHeader, and an InvoiceWriter renders the headers into the document.
 * Subclasses can replace the DAO and the writer through the two protected factory methods. A
 * checked IOException or DocumentException raised while collecting or writing is rethrown
 * unchanged through sneakyThrow, except a DocumentException from the writer, which is wrapped in a
 * RuntimeException.
 */
package com.lorlator.tx.accounts;

import com.google.common.collect.Sets;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lorlator.appl.billing.InvoiceKey;
import com.lorlator.appl.invoice.Invoice;
import com.lorlator.appl.invoice.InvoiceHeader;
import com.lorlator.appl.invoice.InvoiceLine;
import com.lorlator.appl.invoice.InvoiceWriter;
import com.lorlator.appl.user.CustomerDetails;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.invoice.InvoiceDao;
import com.lorlator.dao.appl.invoice.InvoiceLineRecord;
import com.lorlator.dao.appl.invoice.InvoiceSearchResult;
import com.lorlator.transaction.PdfTransaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.TextUtil;

import java.io.IOException;
import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Prints the invoices for the bookings of an account, one per signing agent.
 */
public class PrintInvoice extends PdfTransaction {

    /**
     * Name of the request parameter that carries the account id, computed once when the class
     * loads.
     */
    private static final String paramKey;
    static {
        final char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 147;
                    break;
                case 2:
                    key = 220;
                    break;
                case 3:
                    key = 153;
                    break;
                case 4:
                    key = 161;
                    break;
                case 5:
                    key = 15;
                    break;
                default:
                    key = 132;
                    break;
            }
            // Each character is XORed with 112 XOR a key picked by its position modulo 7, so the
            // seven keys repeat; position 8 uses the case-1 key 147, giving the mask 112 ^ 147 =
            // 227.
            chars[i] = (char) (chars[i] ^ (112 ^ key));
        }
        paramKey = new String(chars).intern();
    }

    @Override
    protected final void buildPdf(TransactionContext context, Document document) throws DocumentException, IOException {
        final ContextManager contextManager = context.getContextManager();

        // The value must be a decimal integer, because collectInvoices parses it with
        // Integer.valueOf and a non-numeric value throws NumberFormatException.
        final String accountGid = context.getStringParameter(paramKey);
        final Collection<? extends Invoice> lineItems = collectInvoices(contextManager, context.getConnection(), accountGid);

        final InvoiceWriter invoiceWriter = createInvoiceWriter(lineItems);
        try {
            invoiceWriter.write(contextManager, context.getBundle(), document);

            if (lineItems.isEmpty()) { // if nothing was written then put a space in the doc.
                document.add(new Paragraph(" "));
            }
        } catch (IOException e) {
            // sneakyThrow never returns; the throw only satisfies the compiler, and the original
            // IOException reaches the caller unchanged.
            throw sneakyThrow(wrapException(e));
        } catch (DocumentException e) {
            // A DocumentException from the writer is wrapped, although buildPdf declares it.
            throw new RuntimeException(e);
        }
    }

    /**
     * Subclasses can override this to render the collected invoices differently.
     */
    protected InvoiceWriter createInvoiceWriter(final Collection<? extends Invoice> lineItems) {
        return new InvoiceWriter(lineItems);
    }

    private static Exception wrapException(final Exception e) {
        return e;
    }

    // Rethrows the given exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    protected void prepareDocument(Document document) throws DocumentException {
        // sub-classes to override.
    }

    /**
     * Subclasses can override this to supply another DAO over the transaction's connection.
     */
    protected InvoiceDao createAccountDao(Connection connection) {
        return new InvoiceDao(connection);
    }

    private Collection<? extends Invoice> collectInvoices(ContextManager contextManager, Connection connection,
            String accountGid) {

        // When debug is set, both loops stop after the first line of the first signing agent, so
        // at most one line is printed.
        final boolean debug = ListAcct.isDebug();
        final Map<String, InvoiceHeader> invoices = new HashMap<>();
        final InvoiceDao dao = createAccountDao(connection);

        // With no signing agents the result is empty, and buildPdf then adds a blank paragraph.
        Collection<String> signingAgentGids = dao.findSigningAgentGids(Integer.valueOf(accountGid));
        for (String signingAgentGid : signingAgentGids) {

            InvoiceSearchResult allBookings = dao.findBookings(signingAgentGid, Integer.valueOf(accountGid));
            InvoiceKey invoiceKey = allBookings.getInvoiceKeys().iterator().next(); // only the first invoice is used.
            // If the search result has no invoice keys, next() above throws
            // NoSuchElementException, and get(0) below throws if the first invoice has no lines.
            List<InvoiceLineRecord> l = allBookings.getLines(invoiceKey);
            String customerRef = l.get(0).customerRef;

            // Only the first time an agent id is seen is a header built, so its invoice number and
            // customer reference come from that first pass, and later repeats only add lines.
            if (!invoices.containsKey(signingAgentGid)) {

                UserAssignment userAssignment = UserAssignment.load(contextManager,
                        connection, signingAgentGid);
                CustomerDetails user = userAssignment.getCustomerDetails();

                // Stays empty when the customer has no postcode.
                String postcode = "";
                try {
                    if (user.getPostcode() != null) {
                        postcode = user.getPostcode().getValue();
                    }
                } catch (DocumentException e) {
                    throw sneakyThrow(wrapException(e));
                }

                // Each pair is joined from a HashSet, so equal parts collapse into one and their
                // order is not fixed; two empty address lines become a single empty entry.
                invoices.put(signingAgentGid, new InvoiceHeader(userAssignment.getUser().getFirstName() + " " + userAssignment.getUser().getLastName(),
                        TextUtil.join(Sets.newHashSet(StringUtils.defaultString(user.getAddressLine1()), StringUtils.defaultString(user.getAddressLine2()))),
                        TextUtil.join(Sets.newHashSet(StringUtils.defaultString(user.getCity()), StringUtils.defaultString(user.getState()))),
                        StringUtils.defaultString(postcode),
                        StringUtils.defaultString(user.getCountry()), invoiceKey.getNumber(), customerRef));
            }

            // for each user assignment we need to group all the booked service item into one list.
            for (InvoiceLineRecord table : allBookings.getLines(invoiceKey)) {
                // Lines are appended to the header's own list, so getLines must return a mutable
                // list.
                invoices.get(signingAgentGid).getLines().add(new InvoiceLine(table.itemName, table.bookingDate, table.quantity, table.unitPrice, table.amount));
                if (debug) break;
            }
            if (debug) break;
        }

        // HashMap values come back in no fixed order, so agents are printed in no guaranteed
        // sequence.
        return invoices.values();
    }

}
