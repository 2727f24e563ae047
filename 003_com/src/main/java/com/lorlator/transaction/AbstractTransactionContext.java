/*
 * Gives transaction contexts shared behaviour by delegating to the context manager and the layout.
 * The page-building overloads pass the manager's page configuration and common component to the
 * layout. The URL methods resolve the site root through the manager, and the administrator check
 * reads the current user assignment.
 */
package com.lorlator.transaction;

import com.google.common.base.Optional;
import com.lorlator.appl.PageLocation;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;

import java.net.URI;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.ecs.Element;
import org.apache.ecs.html.Html;

public abstract class AbstractTransactionContext extends TransactionContext {

	protected AbstractTransactionContext(final HttpServletRequest request, final boolean mobile, final ContextManager appContext) {
		super(request, mobile, appContext);
	}

	@Override
	public final Html html(final org.apache.ecs.Element body) {
		// Passes an empty footer list, so this overload renders exactly like the two-argument one
		// with no footer content.
		return html(body, Collections.<org.apache.ecs.Element> emptyList());
	}

	@Override
	public final Html html(final org.apache.ecs.Element body, final List<org.apache.ecs.Element> footerContents) {
		return getLayout().html(getContextManager().getPageConfiguration(), body, this, this.getContextManager(), this.commonEcsComponent(), footerContents, PageLocation.EDGE);
	}

	@Override
	public final Html html(final String title, final org.apache.ecs.Element body) {
		return getLayout().html(this, this.getContextManager().getPageConfiguration(), title, body, this.getLocale(), this.getContextManager(), this.commonEcsComponent());
	}

	@Override
	public final URI siteRootAbsoluteUrl() {
		return getContextManager().siteRootAbsoluteUrl(getRequest());
	}

	@Override
	public final URI siteRootRelativeUrl() {
		return getContextManager().siteRootRelativeUrl();
	}

	@Override
	public final boolean isSystemAdministrator() {
		final Optional<User> assignment = assignment();
		// Returns false when no user is assigned, so requests without a user never count as
		// administrators.
		return assignment.isPresent() && assignment.get().isSystemAdministrator();
	}
}
