/*
 * Runs one organization add, update or delete as a connection callback. The handler is initialized
 * from the request's user and locale, then wrapped in an OrganizationContext that an
 * OrganizationManager works on. The handler's action picks the manager call, and each call gets
 * the request data. For an add, the returned visible ID is also recorded in the request's pool.
 * Any other action raises a MessageException, and every path that completes returns null.
 */
package com.lorlator.q.orgsync;

import com.lorlator.graph.ConnectionCallback;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.organization.OrganizationAction;
import com.lorlator.appl.organization.OrganizationFlag;
import com.lorlator.appl.organization.OrganizationManager;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.objects.ObjectType;
import com.lorlator.importer.JobContext;
import com.lorlator.util.ErrorMessage;

import java.sql.Connection;

class OrgSaveTask implements ConnectionCallback<Void> {

	final WorkflowRunner context;
	final OrganizationHandler handler;
	final JobContext request;
	final UserAccount user;

	OrgSaveTask(WorkflowRunner context, OrganizationHandler handler, JobContext request, UserAccount user) {
		this.context = context;
		this.handler = handler;
		this.request = request;
		this.user = user;
	}

	@Override
	public Void perform(Connection c) throws MessageException {

		// The handler is initialized before it is wrapped in the context and before its action is
		// read, so both see it in its initialized state.
		handler.init(request.getUser(), request.getLocale(), new OrganizationFlag(true, request.getLocale()));

		OrganizationManager manager = new OrganizationManager(request.getUser(), request.getLocale(),
				new RegradeParams(request));

		// This local shadows the WorkflowRunner field of the same name. It gets the constructor's
		// user, while the handler and manager get request.getUser().
		OrganizationContext context = new OrganizationContext(request, user, handler);

		OrganizationAction action = handler.getAction();
		if (action == OrganizationAction.ADD) {
			String visibleID = manager.add(context, request.getUser().getOrganizationId(), request.getData(), null);
			// Only ADD registers a result: the visible ID from add goes into the object pool as
			// VISIBLE_ORG.
			request.getPoolSupplier().get().addObject(ObjectType.VISIBLE_ORG, visibleID);
		} else if (action == OrganizationAction.UPDATE) {
			manager.update(context, request.getData(), null);
		} else if (action == OrganizationAction.DELETE) {
			manager.delete(context, request.getData(), null);
		} else {
			// Any other action, including a null one, ends here, because the enum comparisons
			// above simply fail.
			throw new MessageException(new ErrorMessage(message));
		}

		return null;
	}

	private static final String message;
	// decodes the obfuscated text at class load
	 static { char[] chars = "".toCharArray(); int i = 0; do { chars[i] = (char) (chars[i] ^ (164 ^ (i%7 == 0 ?60:(i%7==1?86:(i%7==2?226:(i%7==3?202:(i%7==4?58:(i%7==5?240:252)))))))); i++; } while (i < chars.length); message = new String(chars).intern(); }

}
