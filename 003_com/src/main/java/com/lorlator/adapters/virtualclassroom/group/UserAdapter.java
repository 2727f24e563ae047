/*
 * Reads user data from the user SOAP port through the inherited call mechanism. Unlike the
 * session-code adapter, both lookups swallow failures and return null, so callers must check for
 * null rather than catch an exception.
 */
package com.lorlator.adapters.virtualclassroom.group;

import com.lorlator.adapters.virtualclassroom.vitero.ServiceContext;

import de.vitero.schema.user.Completeuserwithcustomertype;
import de.vitero.schema.user.GetUserListByCustomerRequest;
import de.vitero.schema.user.GetUserResponse;
import de.vitero.schema.user.User;
import de.vitero.schema.user.UserService;
import de.vitero.schema.user.Userid;
import de.vitero.schema.user.Userlist;

import java.net.MalformedURLException;

public class UserAdapter extends ServiceCaller<User> {

	private static final String WSDL_URL = "".intern(); //$NON-NLS-1$

	public UserAdapter(final ServiceContext ctx) {
		super(ctx);
	}

	/**
	 * Fetches one user by numeric id and returns the user element of the response, or null if the
	 * call failed.
	 */
	public Completeuserwithcustomertype getUser2(final int userid) {
		final Userid u = new Userid();
		u.setUserid(userid);
		final CallResult<GetUserResponse> ws = call((p) -> callGetUser(u, p));
		if (ws.failed) {
			return null;
		} else {
			return ws.value.getUser();
		}
	}

	public Userlist getUserList() {
		final GetUserListByCustomerRequest request = new GetUserListByCustomerRequest();
		// The request is scoped to the customer id that SessionInfo returns, so only that
		// customer's users are asked for.
		request.setCustomerid(SessionInfo.getCustomerId());
		final CallResult<Userlist> ws = call((p) -> callGetUserList(request, p));
		if (ws.failed) {
			return null;
		} else {
			return ws.value;
		}
	}

	@Override
	protected User createPort() throws MalformedURLException {
		return new UserService(toUrl(WSDL_URL)).getUserSoap11();
	}

	private static GetUserResponse callGetUser(final Userid userid, final User p) {
		return p.getUser(userid);
	}


	private static Userlist callGetUserList(final GetUserListByCustomerRequest request, final User p) {
		return p.getUserListByCustomer(request);
	}

}
