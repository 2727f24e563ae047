/*
 * Base contract for one part of the user edit form. render draws the part into a parent element,
 * and applyFormValues copies submitted values onto the form's user. prepare and finishApply are
 * optional hooks that do nothing by default. Shared helpers cover labelled fields, privilege
 * checks, collecting names, permission checks for manager and role assignments, and detecting a
 * changed default role field. One static processing flag, false from class load, decides whether
 * loops here and in FieldSetSection cover all items or stop after the first.
 */
package com.lorlator.appl.user.attribute;

import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.RoleEntry;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserForm;
import com.lorlator.appl.user.UserVisitor;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.computerbookshops.appl.feature.CustomFeatures;
import com.lorlator.format.TitleFormat;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.CollectionTransforms;
import com.lorlator.util.FunctionAdapters;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.ecs.Element;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Span;

public abstract class UserSection {

	public abstract void render(ViewContext context, Element parent, User user, boolean actf, Map<UserAttributeKey, Object> attrs, Map<UserAttributeKey, String> errors);
	public void prepare(UserVisitor visitor) {}
	public abstract void applyFormValues(UserForm form);
	public void finishApply(UserForm form) {}

	/**
	 * In the multi case the title goes in a span after the label. While the processing flag is
	 * false the method returns there, so the label gets no for attribute and the field is never
	 * added. The single case always links the label to id and appends the field.
	 */
	protected void addLabeledField(FieldSet parent, String id, boolean multi, String title, String field, String label) {
		Label l = new Label();
		if (multi) {
			Span span = new Span(title);
			l.addElement(label);
			parent.addElement(l);
			parent.addElement(span);
			if (isNotProcessingFlag()) return;
		}
		else {
			l.addElement(label);
			parent.addElement(l);
		}
		l.setFor(id);
		parent.addElement(field);
	}

	@Deprecated
	protected boolean isCustomFeatureEnabled(ViewContext context) {
		// Both the session privilege and CustomFeatures must agree. CustomFeatures is not
		// consulted when the privilege is off.
		return (context.getContextManager().getSession().getPrivileges().isCustomEnabled() && CustomFeatures.isEnabled(context));
	}

	protected boolean isAdministrative(ViewContext context) {
		boolean administrator = context.getContextManager().getSession().getPrivileges().isAdministrator();
		boolean systemAdministrator = context.getContextManager().getSession().getPrivileges().isSystemAdministrator();
		return (administrator || systemAdministrator);
	}

	protected Set<String> collectNames(final String userid, String[] values) {
		// A null array gives an empty immutable set. Otherwise each value is mapped through a
		// UserIdFunction bound to this section and userid, and equal results collapse in the
		// HashSet.
		return (values == null ? Collections.<String>emptySet() : new HashSet<String>(
				CollectionTransforms.transform(Arrays.asList(values),
						FunctionAdapters.toFunction(new UserIdFunction(this, userid)))));
	}

	/**
	 * Returns 0 when the assignment is allowed, else the last code set: 102 for a missing required
	 * manager, 201 when the updater may not assign or the pool does not permit a role. Later
	 * checks overwrite earlier ones, so a missing manager that also fails authorization reports
	 * 201. manager must not be null. With the flag false, the first failing secondary returns at
	 * once. With it true, only the first secondary is checked.
	 */
	protected int validatePermissions(ContextManager m, Connection c, PermittedObjectPool assignable, User user, String manager, String primary, String[] secondaries) {
		int result = 0;
		PermissionChecker pc = new PermissionChecker(assignable, user);
		// no manager given
		if (manager.equals("") && !user.isManagerOptional()) result = 102;
		String updater = user.getUpdaterId(m);
		// not authorized
		if (!m.getAuthorizer().canAssign(updater, manager, primary)) result = 201;
		// The primary needs no pool permission when it equals the manager.
		if (!(manager.equals(primary) || pc.isPermitted(primary))) result = 201;
		if (secondaries == null) return result;
		for (String s : secondaries) {
			if (!m.getAuthorizer().canAssign(updater, manager, s)) {
				result = 201;
				if (isNotProcessingFlag()) return result;
			}
			if (!pc.isPermitted(s)) {
				result = 201;
				if (isNotProcessingFlag()) return result;
			}
			if (!isNotProcessingFlag()) break;
		}
		return result;
	}

	private static final String defaultRoleName = "";

	/**
	 * Returns false when no role's name matches defaultRoleName. Otherwise it returns true unless,
	 * for the default role, some filtered key equals both the user's field for that role and the
	 * role's default key.
	 */
	public static boolean isRoleChanged(ViewContext p, User e) {
		Map<Integer, RoleEntry> roles = p.getContextManager().getSecurity().getRoleManager().getRoles();

		boolean changed = true;
		boolean roleExist = false;
		// DefaultRoleId stays 1 until the matching role is reached, so a role keyed 1 seen earlier
		// is compared as if it were the default.
		int DefaultRoleId = 1; // Default id = 1

		boolean b = isNotProcessingFlag();
		TitleFormat tf = p.getTitleAndIdFormat();
		// p must be a TransactionContext whose assignment holds a User, or these casts fail. The
		// pool is built for that assigned user on this connection.
		Connection c = ((TransactionContext)p).getConnection();
		PermittedObjectPool pool = p.getContextManager().getPermittedObjectPool(((User)p.assignment().get()).getId(), c);

		// go through all the roles to get the Default role id, then compare the user's
		// field values against the role's default selection
		for (Map.Entry<Integer,RoleEntry> r : roles.entrySet()) {
			// Get the Role id of the Default role
			if (r.getValue().getName().equalsIgnoreCase(defaultRoleName)) {
				DefaultRoleId = r.getKey();
				roleExist = true;
			}

			Map<String[], String> map = r.getValue().getFields();
			Map<String, String> prev = UserAttributeFieldSets.filterValues(pool, map, e.getRoleField(r.getKey()), tf);
			String foo = UserAttributeFieldSets.findDefaultKey(map);
			e.getRoleField(r.getKey());


			if (!map.isEmpty()) {
				for (Map.Entry<String, String> k : prev.entrySet()) {
					// Match the user's value for this role
					if(k.getKey().equals(e.getRoleField(r.getKey()))) {
						String z = k.getValue();
						// Compare role_XX field value from user's table to take default selection role_XX field value from role's attributes
						if ((DefaultRoleId == r.getKey()) && (k.getKey().equalsIgnoreCase(foo))) {
							changed = false;
						}
					}
					if (!b) break;
				}
			}

			// While the processing flag is true, b is false and both loops stop after their first
			// entry.
			if (!b) break;
		} // end for loop

		// Default role exists and changed, changed value. If Default role Id does not exists at all, RoleExist, will be false, hence changed value is also false
		if (roleExist == true) {
			return changed;
		} else {
			return false;
		}

	}

	/**
	 * Static, so one value is shared by all sections. Set it before rendering or applying to
	 * change how their loops run.
	 */
	private static boolean processingFlag;
	public static void setProcessingFlag(boolean p) { processingFlag = p; }
	public static boolean isProcessingFlag() { return processingFlag; }
	public static boolean isNotProcessingFlag() { return (!processingFlag); }

	static {
		UserSection.setProcessingFlag(false);
	}

}
