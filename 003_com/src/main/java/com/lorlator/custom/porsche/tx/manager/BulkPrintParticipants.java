/*
 * Builds a printed participant document for the current request. A ParticipantPrinter is created
 * from the transaction context, and the document builder it supplies is then given that same
 * printer to produce the output. DocumentException from the iText (com.lowagie) library is
 * rethrown unchecked.
 */
package com.lorlator.custom.porsche.tx.manager;

import com.lowagie.text.DocumentException;
import com.lorlator.calendar.CalendarAccessException;
import com.lorlator.calendar.CalendarValidationException;
import com.lorlator.custom.porsche.award.print.ParticipantPrinter;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

import java.io.IOException;
import java.sql.SQLException;

public class BulkPrintParticipants implements Transaction {
    @Override
    public void execute(TransactionContext context) throws IOException, SQLException, CalendarValidationException, AuthenticationRequiredException, CalendarAccessException {
        ParticipantPrinter printer = new ParticipantPrinter(context);
        try {
            // The printer is both where the builder comes from and what the builder reads from, so
            // both must come from the same instance.
            printer.getDocumentBuilder().build(printer);
        } catch(DocumentException e) {
            // execute cannot declare DocumentException, so it is wrapped, and callers receive a
            // RuntimeException with the original as its cause.
            throw new RuntimeException(e);
        }
    }
}
