/*
 * Wraps a program request batch as a connection callback that returns the handler's check result
 * for it; the stored request must be a program Requests, or the cast fails.
 */
package com.lorlator.custom.vc.request;

import com.lorlator.db.params.ConnectionCallback;
import com.netdimensions._2016._04.program.Requests;

import java.sql.Connection;

class RequestCheck implements ConnectionCallback<Boolean> {

    final ProgramRequestHandler owner;

    final Object request;

    RequestCheck(ProgramRequestHandler handler, Object r) {
        owner = handler;
        request = r;
    }

    @Override
    public final Boolean doInConnection(Connection c) {
        return ProgramRequestHandler.checkRequests(owner, c, (Requests) request);
    }
}
