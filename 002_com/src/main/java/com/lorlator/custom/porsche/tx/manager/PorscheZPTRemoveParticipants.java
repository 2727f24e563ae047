/*
 * Wraps the transaction context in the ZPT participant-management context and runs the participant
 * package's remove operation on it, leaving the choice of participants to that operation and
 * context.
 */
package com.lorlator.custom.porsche.tx.manager;

import com.lorlator.exception.CatalogException;
import com.lorlator.exception.ValidationException;
import com.lorlator.custom.porsche.participant.ParticipantOperation;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

import java.io.IOException;
import java.sql.SQLException;

public final class PorscheZPTRemoveParticipants implements Transaction {
    @Override
    public final void execute(TransactionContext context) throws IOException, SQLException, CatalogException, AuthenticationRequiredException, ValidationException {
        PorscheZPTManageParticipantsContext ctx = new PorscheZPTManageParticipantsContext(context);
        // The operation is fixed here, unlike in the managing transaction, so no request parameter
        // selects what runs.
        ParticipantOperation.REMOVE_PARTICIPANTS.perform(ctx);
    }
}
