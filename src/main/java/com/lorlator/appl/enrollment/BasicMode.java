package com.lorlator.appl.enrollment;

import com.lorlator.appl.Course;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.db.params.JdbcExecutor;
import com.lorlator.view.ViewContext;

import java.sql.Connection;

import org.apache.ecs.ElementContainer;

/**
 * A mode of the common kind: its code names it everywhere (name, category, label key, style
 * suffix), and its flags follow the groups that Mode keeps.
 */
abstract class BasicMode extends Mode {

	private static final long serialVersionUID = 1L;

	private final boolean disabled;

	BasicMode(String code, boolean enabledByDefault, boolean disabled) {
		// The flag goes to Mode and is kept here as well, since isEnabled reads it.
		super(code, enabledByDefault, disabled);
		this.disabled = disabled;
	}

	// a mode built always disabled is not enabled
	@Override
	protected boolean isEnabled() {
		// Only the disabled flag counts here; enabledByDefault plays no part.
		return !disabled;
	}

	@Override
	public boolean isInternal() {
		return Mode.isSpecialK(this);
	}

	@Override
	public boolean isExternal() {
		return Mode.isGroupB(this);
	}

	@Override
	public boolean isVisibleToAll() {
		return isDefaultNameType();
	}

	@Override
	public boolean isManaged() {
		return enabledModes.contains(this);
	}

	@Override
	public boolean isLocked() {
		return Mode.isProtected(this);
	}

	@Override
	public boolean isPermittedFor(ContextSettings context) {
		// The settings are not read: a mode is permitted wherever it is enabled.
		return isEnabled();
	}

	@Override
	public boolean isAdmin() {
		return Mode.isPrivileged(this);
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	// a mode keeps no record of its own; loadRecord reads one
	@Override
	public Course findRecord(String recordId, ContextSettings context) {
		return null;
	}

	@Override
	public String getLabelKey() {
		return tag + code;
	}

	@Override
	public String getName() {
		return code;
	}

	@Override
	public String getCategory() {
		return code;
	}

	@Override
	String getSuffix() {
		return code;
	}

	@Override
	public boolean isAdministrative() {
		return Mode.isGroupB(this);
	}

	@Override
	public boolean isDefaultName() {
		return isCore();
	}

	@Override
	public ElementContainer createElement(ViewContext viewContext, Connection connection, Course course, String entityId,
			String tab, String type, String method, String signature, JdbcExecutor renderContext) {
		ElementContainer container = new ElementContainer();
		// A single span with empty text in the viewer's locale; the other arguments are not used.
		container.addElement(renderSpan(viewContext.getLocale(), "", true));
		return container;
	}
}
