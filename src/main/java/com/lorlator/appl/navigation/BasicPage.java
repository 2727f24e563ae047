/*
 * A navigation page whose one code string serves as its name, its path and the tail of its label
 * key, and its title key equals its label key. Enabled, selectable and allowed-for-layout all come
 * from getVisibility(false): only Visibility.ALWAYS_DISABLED switches them off. The other flags go
 * to NavPage's helpers or are fixed, and it never returns a catalog item of its own.
 */
package com.lorlator.appl.navigation;

import com.lorlator.appl.Course;
import com.lorlator.appl.allocation.Visibility;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.db.params.JdbcExecutor;
import com.lorlator.view.ViewContext;

import java.sql.Connection;

import org.apache.ecs.ElementContainer;

/**
 * A navigation page of the common kind: its code names it everywhere (name, path, label key),
 * and its flags follow the groups that NavPage keeps.
 */
abstract class BasicPage extends NavPage {

	private static final long serialVersionUID = 1L;

	BasicPage(String code) {
		super(code, true, false);
	}

	@Override
	protected boolean isEnabled() {
		return getVisibility(false) != Visibility.ALWAYS_DISABLED;
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	@Override
	public boolean isDefault() {
		return isInSet();
	}

	@Override
	public boolean isAdmin() {
		return isDefaultOrder();
	}

	@Override
	public boolean isGlobal() {
		return NavPage.isSharedPage(this);
	}

	@Override
	public boolean isLocal() {
		return NavPage.isPrivatePage(this);
	}

	@Override
	public boolean isAllowedFor(ContextSettings layout) {
		// The layout is never read, so EnabledPredicate and AccessPredicate treat any BasicPage as
		// allowed unless it is always disabled.
		return isEnabled();
	}

	@Override
	public boolean isExternal() {
		return false;
	}

	@Override
	public boolean isSecure() {
		return NavPage.isRestrictedPage(this);
	}

	// a page keeps no catalog item of its own; getCatalogItem(Connection, String) reads one
	@Override
	public Course getCatalogItem(String id, ContextSettings layout) {
		return null;
	}

	@Override
	public String getLabelKey() {
		// For the code "help" this yields resourceKey followed directly by "help", with no
		// separator added.
		return resourceKey + code;
	}

	@Override
	public String getName() {
		return code;
	}

	@Override
	public String getTitleKey() {
		return getLabelKey();
	}

	@Override
	String getPath() {
		return code;
	}

	@Override
	public boolean isSelectable() {
		return isEnabled();
	}

	@Override
	public boolean isSystem() {
		return NavPage.isMainPage(this);
	}

	@Override
	public ElementContainer render(ViewContext context, Connection connection, Course item, String firstValue, String secondValue, String thirdValue, String fourthValue, String fifthValue, JdbcExecutor role) {
		ElementContainer container = new ElementContainer();
		// Connection, item, the five values and the role are ignored; every call returns one span
		// built from the locale, an empty string and true.
		container.addElement(spanFor(context.getLocale(), "", true));
		return container;
	}
}
