/*
 * A page module whose single code string serves as its key, name, message-key tail and style
 * suffix. Its group flags (special, optional, restricted, self-contained) are answered by Module's
 * static checks on this instance. Enablement is membership in enabledModules, and availability and
 * permission both come down to not being disabled. Rendering gives a container with one span.
 */
package com.lorlator.appl.allocation;

import com.lorlator.appl.Enrollment;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.db.params.JdbcExecutor;
import com.lorlator.view.ViewContext;

import java.sql.Connection;

import org.apache.ecs.ElementContainer;

/**
 * A page module of the common kind: its code names it everywhere (key, message key, style
 * suffix), and its flags follow the groups that Module keeps.
 */
abstract class BasicModule extends Module {

	private static final long serialVersionUID = 1L;

	private final String code;

	BasicModule(String code, boolean fixed, boolean alwaysDisabled) {
		// The code goes to Module's constructor and is also kept here, because the getters below
		// return it.
		super(code, fixed, alwaysDisabled);
		this.code = code;
	}

	@Override
	protected boolean isAllowed() {
		return !isDisabled();
	}

	@Override
	public boolean isSpecial() {
		return Module.isSpecialSet(this);
	}

	@Override
	public boolean isOptional() {
		return Module.isExtra(this);
	}

	@Override
	public boolean isDefaultEnabled() {
		return isDefaultPage();
	}

	@Override
	public boolean isEnabled() {
		return enabledModules.contains(this);
	}

	@Override
	public boolean isRestricted() {
		return Module.isSecure(this);
	}

	@Override
	public boolean isAvailableIn(ContextSettings layout) {
		// The layout argument is not read, so a module is available in every layout unless it is
		// disabled, the same test isAllowed uses.
		return !isDisabled();
	}

	@Override
	public boolean isSelfContained() {
		return Module.isRootOrHome(this);
	}

	@Override
	public boolean isDeprecated() {
		return false;
	}

	// a module keeps no enrollment of its own; loadEnrollment reads one
	@Override
	public Enrollment enrollmentFor(String userId, ContextSettings layoutConfig) {
		return null;
	}

	@Override
	public String getMessageKey() {
		// The message key is keyPrefix followed by the code; a prefix "page." and code "home"
		// would give "page.home".
		return keyPrefix + code;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getName() {
		return code;
	}

	@Override
	String getSuffix() {
		return code;
	}

	@Override
	public boolean isCollapsible() {
		// This uses the same check as isOptional, so optional modules are exactly the collapsible
		// ones.
		return Module.isExtra(this);
	}

	@Override
	public boolean isExpandable() {
		return isPrimaryModule();
	}

	@Override
	public ElementContainer render(ViewContext context, Connection conn, Enrollment enrollment, String module, String getCode, String head, String def, String courseId, JdbcExecutor executor) {
		// Only the context's locale is used; the connection, enrollment, executor and every string
		// argument are ignored.
		ElementContainer container = new ElementContainer();
		container.addElement(createSpan(context.getLocale(), "", true));
		return container;
	}
}
