package com.lorlator.mekp.host.handler;

import com.lorlator.core.ContextManager;
import com.lorlator.mekp.common.messages.MekpRequest;
import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.ResponseMessage;

import java.sql.Connection;
import java.util.ResourceBundle;

/**
 * The base of the request handlers that serve only a client of an opened MEKP session: a request
 * naming no session is refused, the others go to processRequest.
 */
public abstract class AbstractAuthenticatedRequestHandler implements RequestHandler {

	/**
	 * Static, so it is shared by every handler. A setFlags call changes it for all of them.
	 */
	private static String[] flags;

	protected final Connection connection;

	/** The connection under the name some handlers use. */
	protected final Connection dbConnection;

	protected final ContextManager context;

	protected final ResourceBundle bundle;

	/** Whether the handler writes the request and response data to the trace log. */
	protected final boolean traceEnabled;

	protected AbstractAuthenticatedRequestHandler(Connection connection, ContextManager context, ResourceBundle bundle, boolean traceEnabled) {
		this.connection = connection;
		// Both names refer to the one connection passed in.
		this.dbConnection = connection;
		this.context = context;
		this.bundle = bundle;
		this.traceEnabled = traceEnabled;
	}

	/**
	 * final, so every subclass goes through the session check before processRequest.
	 */
	@Override
	public final ResponseMessage handle(MekpRequest request, ContextManager appContext) {
		String sessionId = request.getSessionId();
		// Only the presence of an id is checked here. Any non-blank session id reaches
		// processRequest.
		if (sessionId == null || sessionId.trim().isEmpty()) {
			ResponseMessage response = createResponse();
			// A missing session answers USER_PW_MATCH_FAILED, not INVALID_REQUEST.
			response.setResponseCode(MekpResponseCode.USER_PW_MATCH_FAILED);
			return response;
		}
		return processRequest(request, appContext);
	}

	/** Serves a request of an opened session. */
	protected abstract ResponseMessage processRequest(MekpRequest request, ContextManager appContext);

	protected ResponseMessage createResponse() {
		return new ResponseMessage();
	}

	public static void setFlags(String[] values) {
		flags = values;
	}

	public static String[] getFlags() {
		return flags;
	}

	static {
		// Starts as an empty array, so getFlags returns no null unless setFlags(null) is called.
		setFlags(new String[0]);
	}
}
