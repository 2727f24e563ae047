/*
 * Lists participants by wrapping the transaction context in a PorscheZPTManageParticipantsContext
 * and running the fixed FETCH_PARTICIPANTS operation on it. No action name is read, so the request
 * cannot choose a different operation.
 */
package com.lorlator.custom.porsche.tx.manager;

import com.lorlator.calendar.CalendarAccessException;
import com.lorlator.calendar.CalendarValidationException;
import com.lorlator.custom.porsche.award.ParticipantOperation;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

import java.io.IOException;
import java.sql.SQLException;

public final class PorscheZPTListParticipants implements Transaction {
    @Override
    public final void execute(final TransactionContext context) throws IOException, SQLException, CalendarValidationException, AuthenticationRequiredException, CalendarAccessException {
        // The wrapper is built fresh on each call, so no participant state is kept between
        // requests.
        final PorscheZPTManageParticipantsContext porscheZPTManageParticipantsContext = new PorscheZPTManageParticipantsContext(context);
        ParticipantOperation.FETCH_PARTICIPANTS.perform(porscheZPTManageParticipantsContext);
    }
}
