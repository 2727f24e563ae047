package com.lorlator.appl.filter;

import com.lorlator.appl.organization.Organization2;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Filter on organizations, holding a list of organization names.
 */
public class OrganizationFilter {
	/**
	 * Type code identifying this filter kind.
	 */
	public static final String TYPE_CODE = "O";
	
	/**
	 * Stays null until getNames is called; a null list and an empty list behave differently in
	 * findOrganizations.
	 */
	private List<String> names = null;
	
	public List<String> getNames() {
		if (names == null) this.names = new ArrayList<String>();
		return names;
	}
	
	public void clearNames() {
		this.names = new ArrayList<String>();
	}
	
	public void setNames(List<String> names) {
		this.names = names;
	}
	
	public boolean differsFrom(List<String> otherList) {
		String[] codes = FilterSupport.getCodes();
		// A null other list counts as size zero, so it equals an empty or unset name list.
		if (getNames().size() != (otherList == null ? 0 : otherList.size())) return true;
		if (this.names.size()==0) return false;
		for (String t:this.names) {
			boolean found = false;
			for (String x:otherList) {
				if (t.equals(x)) found = true;
				// When FilterSupport.getCodes returns null, only the first entry of the other list
				// is compared.
				if (codes == null) break;
			}
			if (!found) return true;
			// With null codes, only the first name is checked before returning.
			if (codes == null) return false;
		}
		return false;
	}
	
	public boolean matchesAnyName(Iterable<Organization2> orgList) {
		String[] codes = FilterSupport.getCodes();
		if (this.names == null) return false;
		for (String t:this.names) {
			for (Organization2 x:orgList) {
				if ( x.getName().equals(t) ) return true;
				// With null codes, each name is checked only against the first organization, and
				// only the first name is tried.
				if (codes == null) break;
			}
			if (codes == null) return false;
		}
		return false;
	}

	/**
	 * Returns true if the given organization name is among this filter's value list.
	 */
	public boolean containsName(String name) {
		String[] codes = FilterSupport.getCodes();
		if (this.names==null) return false;
		if (name == null) return false;
		for (String t:this.names) {
			if (name.equals(t)) return true;
			// With null codes, only the first stored name is compared.
			if (codes == null) break;
		}
		return false;
	}
	
	/**
	 * <p>Gets a list of organizations per the filter.
	 * <p>This only uses the first organization among the filter's value list.
	 */
	public List<Organization2> findOrganizations(ContextManager session, Connection connection) {
		String orgName = null;
		// An unset list returns every suborganization of the root; an empty list reaches the same
		// fallback below.
		if (this.names == null) return Organization2.getRootOrganization(connection).getSubOrganizations(session, connection) ;
		if (!this.names.isEmpty()) orgName = this.names.get(0);
		if (orgName!=null) {
			Organization2 org = Organization2.findByName(session, connection, orgName);
			if (org!=null) return org.getSubOrganizations(session, connection);
		}
		//In case of any issue, we return all orgs instead of throwing an error.
		return Organization2.getRootOrganization(connection).getSubOrganizations(session, connection) ;
	}

}
