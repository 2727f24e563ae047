/*
 * Builds a PDF of invoices for the users tied to one numeric request parameter. execute reads the
 * parameter, loadInvoices turns the DAO rows into one InvoiceHeader per user key, and an
 * InvoicePrinter from the overridable createPrinter writes those headers into the document. When
 * ListAcct.printAllLines() is false, only the first line of the first user is collected.
 */
package com.lorlator.tx.accounts;

import com.google.common.collect.Sets;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lorlator.appl.invoice.Invoice;
import com.lorlator.appl.invoice.InvoiceHeader;
import com.lorlator.appl.invoice.InvoicePrinter;
import com.lorlator.appl.invoice.InvoiceLine;
import com.lorlator.appl.user.UserProfile2;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.rows.InvoiceDao;
import com.lorlator.dao.appl.rows.AccountInvoices;
import com.lorlator.dao.appl.rows.InvoiceRecord;
import com.lorlator.transaction.PdfTransaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.TextUtil;

import java.io.IOException;
import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PrintInvoice extends PdfTransaction {

   private static final String paramKey;

   @Override
   protected final void execute(TransactionContext ctx, Document document) throws DocumentException, IOException {
	   ContextManager appCtx = ctx.getContextManager();
      String      invoiceList    = ctx.getStringParameter(paramKey);
      // The collection may be empty when the DAO finds no user keys for the parameter.
      Collection  list = loadInvoices(appCtx, ctx.getConnection(), invoiceList);
      InvoicePrinter printer = createPrinter(list);

         try {
            printer.print(appCtx, ctx.getBundle(), document);
            // With nothing printed, one blank paragraph is added so the document is not left
            // without content.
            if (list.isEmpty()) {
               document.add(new Paragraph(" "));
            }

         } catch (IOException e) {
            throw e;
         } catch (DocumentException e) {
            throw new RuntimeException(e);
         }

   }

   /**
    * Subclasses can override this to use a different printer for the collected headers.
    */
   protected InvoicePrinter createPrinter(Collection<? extends Invoice> invoices) {
      return new InvoicePrinter(invoices);
   }

   @Override
   protected void prepare(Document document) throws DocumentException {
   }

   /**
    * Subclasses can override this to supply another DAO on the same connection.
    */
   protected InvoiceDao createDao(Connection conn) {
      return new InvoiceDao(conn);
   }

   /**
    * Takes records from one catalog per user and collects them into headers keyed by user key, so
    * each user gets one header.
    */
   private Collection<? extends Invoice> loadInvoices(ContextManager appCtx, Connection conn, String arg) throws DocumentException {
      Map invoices = new HashMap();
      boolean printAll = ListAcct.printAllLines();
      InvoiceDao dao = createDao(conn);
      // Integer.valueOf throws NumberFormatException if arg is null or not a decimal integer; the
      // same number is parsed again for each user's invoice lookup.
      Collection usersToProcess = dao.findUserKeys(Integer.valueOf(arg));
      boolean printAllLines = printAll;
      Iterator userIterator = usersToProcess.iterator();

      while (userIterator.hasNext()) {
          User user;
    	 String userKey = (String)userIterator.next();
         AccountInvoices userInvoices = dao.findAccountInvoices(userKey, Integer.valueOf(arg));
         // Only the first catalog is used, and the currency comes from the first record of that
         // catalog.
         com.lorlator.appl.catalog.Catalog catalog = (com.lorlator.appl.catalog.Catalog) userInvoices.getCatalogs().iterator().next();
         String currency = ((InvoiceRecord) userInvoices.getRecords(catalog).get(0)).currency;
         InvoiceRecord invoiceRecord;
         // The header is built only the first time a user key is seen; a repeated key only appends
         // lines to the existing header.
         if (!invoices.containsKey(userKey)) {
            user = User.load(appCtx, conn, userKey);
            UserProfile2 userProfile = user.getProfile();
            String customerNum = null;

            try {
               if (userProfile.getCustomer() != null) {
                  customerNum = userProfile.getCustomer().getNumber();
               } else {
                  // With no customer, the header carries an empty customer number.
                  customerNum = "";
               }
            } catch (DocumentException e) {
               throw e;
            }
            InvoiceHeader header = new InvoiceHeader(
               user.getName().getFirstName() + " " + user.getName().getLastName(),
               TextUtil.join(Sets.newHashSet(new String[]{StringUtils.defaultString(userProfile.getAddress1()), StringUtils.defaultString(userProfile.getAddress2())})),
               TextUtil.join(Sets.newHashSet(new String[]{StringUtils.defaultString(userProfile.getAddress3()), StringUtils.defaultString(userProfile.getAddress4())})),
               StringUtils.defaultString(customerNum),
               StringUtils.defaultString(userProfile.getEmail()),
               catalog.getName(),
               currency);
            invoices.put(userKey, header);
         }

         Iterator recordIterator = userInvoices.getRecords(catalog).iterator();

         while (recordIterator.hasNext()) {
            invoiceRecord = (InvoiceRecord)recordIterator.next();
            ((InvoiceHeader)invoices.get(userKey)).getLines().add(
               new InvoiceLine(invoiceRecord.description,
                  invoiceRecord.quantity,
                  invoiceRecord.unitPrice,
                  invoiceRecord.amount,
                  invoiceRecord.date));
            // unless all lines are printed, only the first line is taken
            if (!printAllLines) {
               break;
            }
         }

         // This also stops the outer loop, so the result then holds at most one header with one
         // line.
         if (!printAllLines) {
            break;
         }
      }

      // Values come from a HashMap, so their order need not match the order of the user keys.
      return invoices.values();
   }

   static {
      paramKey = "".intern();
   }
}
