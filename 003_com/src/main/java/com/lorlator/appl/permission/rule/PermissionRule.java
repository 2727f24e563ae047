/*
 * Contract for one kind of permission rule: reading its selected values from a request, saving,
 * discarding or releasing them over a JDBC connection, building SQL and JSON filters, and
 * enforcing allowed and denied values against a pool of permitted objects.
 */
package com.lorlator.appl.permission.rule;

import com.lorlator.appl.MessageException;
import com.lorlator.appl.filter.ItemKey;
import com.lorlator.appl.permission.ObjectDescriptor;
import com.lorlator.appl.permission.ObjectPermissions;
import com.lorlator.appl.permission.PermissionChangeSet;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.User;
import com.lorlator.json.Attribute2;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.TransactionContext;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface PermissionRule extends Serializable {


	public Set<Integer> findIds(Connection connection, User user, boolean globalsIncluded); 
	
	public Collection<String> findNames(Connection connection, User user); 

	public void enforce(PermittedObjectPool objrights, ObjectPermissions allowedAndDenied) throws MessageException;
	
	/**
	 * AbstractPermissionRule skips the save entirely when values is empty.
	 */
	public void save(Connection connection, Set<String> values, PermissionChangeSet pcs) throws SQLException;
	
	public String buildSql(TransactionContext tctx, boolean userIsRead, Set<String> globalValues) throws SQLException;
	
	/**
	 * AbstractPermissionRule treats any non-empty set as having values.
	 */
	public boolean hasValues(Set<String> values);
	
	
	/**
	 * AbstractPermissionRule builds equals, hashCode and the request parameter name from this key.
	 */
	public String getKey();
	
	public void setLabel(String label);
	
	public void setScope(ObjectType scope);

	public RuleGroup getRuleGroup();
	
	public boolean isEnforced(); 
	
	public String getName();
	
	public void discard(Connection con, Set<String> val);
	
	public Set<String> findValues(Connection con);
	
	public void release(Connection con, Set<String> val);
	
	public Set<String> readValues(TransactionContext tctx);
	
	public Attribute2 createFilter(List<ObjectDescriptor> metas, List<ItemKey> items);

	/**
	 * AbstractPermissionRule uses the level in its key_level fallback parameter and passes it to
	 * PermissionChecker.save.
	 */
	public void setLevel(int level);
	
}
