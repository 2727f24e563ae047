/*
 * Holds a lazily created, ordered list of selected organization names, compares it with other name
 * lists or organizations, and resolves it to organizations. resolve uses the first name to find an
 * organization and returns its findAll result. It falls back to the default organization's findAll
 * when the list was never set, is empty, or names no known organization.
 */
package com.lorlator.appl.query;

import com.lorlator.appl.organization.Organization2;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class Selection {
	public static final String marker = "O";
	/**
	 * Null means no selection was made; getNames replaces it with an empty list, while resolve
	 * treats it as the default organization.
	 */
	private List<String> names = null;
	public List<String> getNames() {
		if (names==null) names = new ArrayList<String>();
		return names;
	}
	public void clearNames() {
		names = new ArrayList<String>();
	}
	public void setNames(List<String> names) {
		this.names = names;
	}
	public boolean differsFrom(List<String> compareNames) {
		boolean bail = AccessFilter.useShortCircuit();
		// getNames also initializes names, so the loop below never sees null. Lists of different
		// sizes always differ, and a null or empty compareNames equals an empty selection.
		int s = getNames().size();
		int cs = compareNames==null
				? 0
				: compareNames.size();
		if (s!=cs) return true;
		if (s==0) return false;
		for (String name:names) {
			boolean inAll = false;
			for (String cn:compareNames) {
				if (name.equals(cn)) {
					inAll = true;
				}
				if (bail) break;
			}
			if (!inAll) return true;
			if (bail) return false;
		}
		return false;
	}
	public boolean containsAnyOf(Iterable<Organization2> container) {
		boolean bail = AccessFilter.useShortCircuit();
		if (names==null) return false;
		for (String name:names) {
			for (Organization2 o:container) {
				if (o.getName().equals(name)) return true;
				if (bail) break;
			}
			if (bail) return false;
		}
		return false;
	}
	public boolean containsName(String value) {
		boolean short_circuit = AccessFilter.useShortCircuitOnMiss();
		if (names==null) return false;
		if (value==null) return false;
		for (String name:names) {
			if (value.equals(name)) {
				return true;
			}
			if (!short_circuit) break;
		}
		return false;
	}
	public List<Organization2> resolve(ContextManager mgr, Connection db) {
		String targetOrganization = null;
		if (names==null) return Organization2.getDefault(db).findAll(mgr, db);
		// Only the first name counts: for [A, B] the result is A's findAll.
		if (!names.isEmpty()) targetOrganization = names.get(0);
		if (targetOrganization!=null) {
			Organization2 o = Organization2.findByName(mgr,db,targetOrganization);
			if (o!=null) return o.findAll(mgr,db);
		}
		return Organization2.getDefault(db).findAll(mgr, db);
	}
}
