/*
 * Holds one role record: an action, the role's name and title, and the Role object, all mutable
 * through plain getters and setters.
 */
package com.lorlator.core;

public class RoleEntry {

	private RoleAction accessLevel;
	private String roleName;
	private String roleTitle;
	private Role role;

	/**
	 * Builds an entry in one call by running each setter in turn; no argument is checked, so any
	 * may be null.
	 */
	public static RoleEntry create(RoleAction accessLevel, 
			String roleName, String roleTitle, Role role) {
		RoleEntry e = new RoleEntry();
		e.setAccessLevel(accessLevel);
		e.setRoleName(roleName);
		e.setRoleTitle(roleTitle);
		e.setRole(role);
		return e;
	}

	public RoleAction getAccessLevel() {
		return accessLevel;
	}

	public void setAccessLevel(RoleAction accessLevel) {
		this.accessLevel = accessLevel;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleTitle() {
		return roleTitle;
	}

	public void setRoleTitle(String roleTitle) {
		this.roleTitle = roleTitle;
	}

	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}
	
}
