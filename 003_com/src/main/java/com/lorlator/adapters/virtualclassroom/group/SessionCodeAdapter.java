/*
 * Wraps the session-code SOAP port: each public method builds a request, runs it through the
 * inherited call with a static helper lambda, and turns the resulting CallResult into either part
 * of the response or a thrown ServiceException2 made from the failure's ErrorCode. createPort
 * supplies the port that the lambdas receive as p.
 */
package com.lorlator.adapters.virtualclassroom.group;

import com.lorlator.adapters.virtualclassroom.vitero.ServiceContext;
import com.lorlator.adapters.virtualclassroom.vitero.ServiceException2;

import de.vitero.schema.sessioncode.Codetype;
import de.vitero.schema.sessioncode.CreateGroupSessionCodeRequest;
import de.vitero.schema.sessioncode.GetSessionCodeInformationRequest;
import de.vitero.schema.sessioncode.GetSessionCodeInformationResponse;
import de.vitero.schema.sessioncode.SessionCode;
import de.vitero.schema.sessioncode.SessionCodeService;

import java.net.MalformedURLException;

public class SessionCodeAdapter extends ServiceCaller<SessionCode> {

	private static final String WSDL_URL = "".intern(); //$NON-NLS-1$

	public SessionCodeAdapter(ServiceContext ctx) {
		super(ctx);
	}

	@Override
	protected SessionCode createPort() throws MalformedURLException {
		// Builds the generated service client from the WSDL location and takes its SOAP 1.1 port.
		return new SessionCodeService(toUrl(WSDL_URL)).getSessionCodeSoap11();
	}

	/**
	 * Looks up a session code and returns the nested session-code element of the response; a
	 * failed call is thrown as an exception rather than returned as null, unlike the lookups in
	 * UserAdapter.
	 */
	public GetSessionCodeInformationResponse.Sessioncode getSessionInfo(String sessionCode) throws ServiceException2 {
		final GetSessionCodeInformationRequest request = new GetSessionCodeInformationRequest();
		request.setCode(sessionCode);
		final CallResult<GetSessionCodeInformationResponse> ws = call(
				(p) -> callGetSessionCodeInformation(request, p));
		if (ws.failed) {
			throw unwrap(ws.error.toException());
		} else {
			return ws.value.getSessioncode();
		}
	}

	private static GetSessionCodeInformationResponse callGetSessionCodeInformation(
			final GetSessionCodeInformationRequest request, final SessionCode p) {
		return p.getSessionCodeInformation(request);
	}
	
	public String createGroupSessionCode(int groupId) throws ServiceException2{
		final CreateGroupSessionCodeRequest request = new CreateGroupSessionCodeRequest();
        // The nested Sessioncode element is created and attached first so that the next line can
        // set the group id on it.
        request.setSessioncode(new CreateGroupSessionCodeRequest.Sessioncode());
        request.getSessioncode().setGroupid(groupId);
		final CallResult<Codetype> ws = call((p) -> callCreateGroupSessionCode(request, p));
		if(ws.failed){
			throw unwrap(ws.error.toException());
		}
		else {
			// On success only the code string of the returned Codetype is handed back, not the
			// whole response.
			return ws.value.getCode();
		}
	}
	
	private static Codetype callCreateGroupSessionCode(final CreateGroupSessionCodeRequest request, final SessionCode p) {
		return p.createGroupSessionCode(request);
	}

	private static ServiceException2 unwrap(final ServiceException2 e) {
		return e;
	}

}
