/*
 * Builds a participant bulk printer from the transaction context and asks that printer's own print
 * target to render it, so one transaction produces the whole bulk print.
 */
package com.lorlator.custom.porsche.tx.manager;

import com.lowagie.text.DocumentException;
import com.lorlator.exception.CatalogException;
import com.lorlator.exception.ValidationException;
import com.lorlator.custom.porsche.participant.print.ParticipantBulkPrinter;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

import java.io.IOException;
import java.sql.SQLException;

public class BulkPrintParticipants implements Transaction {
    @Override
    public void execute(TransactionContext context) throws IOException, SQLException, CatalogException, AuthenticationRequiredException, ValidationException {
        ParticipantBulkPrinter bulkPrinter = new ParticipantBulkPrinter(context);
        try {
            // The bulk printer both supplies the printer and is passed back as the content to
            // print.
            bulkPrinter.getPrinter().print(bulkPrinter);
        } catch (DocumentException ex) {
            // DocumentException is not in execute's throws clause, so it is wrapped as the cause
            // of a RuntimeException.
            throw new RuntimeException(ex);
        }
    }
}
