/*
 * Loads charges from the repository, hides those the user may not see, and saves charges by
 * inserting new ones under a generated code or updating existing ones. Visibility keys on charge
 * codes: users without unrestricted access keep only charges whose code is a key of the allowed
 * map, whose values are not consulted.
 */
package com.lorlator.appl.receivable;

import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.user.User;
import com.lorlator.core.RequestContext;
import com.lorlator.dao.appl.charge.ConnectionHolder;
import com.lorlator.dao.appl.charge.ItemQuery;
import com.lorlator.hierarchy.Clock;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChargeService {

	private final ConnectionHolder repository;
	
	private final RequestContext context;
	
	public ChargeService (final ConnectionHolder repository, final RequestContext context) {
		this.repository = repository;
		this.context = context;
	}
	
	public List<Charge> findVisible(final Map<String, String> allowedCodes, final User user) {
		// A null query is handed straight to the repository; the returned list must be mutable
		// because filtering removes from it.
		final List<Charge> charges = repository.find((ItemQuery)null);
		filterVisible(allowedCodes, user, charges);
		
		return charges;
	}
	
	public List<Charge> findActiveVisible(final Map<String, String> allowedCodes, final User user) {
		final ItemQuery query = new ItemQuery(Status.ACTIVE, Clock.now()); 
		final List<Charge> charges = repository.find(query);
		filterVisible(allowedCodes, user, charges);
		
		return charges;
	}

	public boolean save(final Charge charge, final Connection connection, final String code) {
		if(Validate.isBlank(charge.getCode())) {
			
			// A blank code marks a new charge; the generated code is set on the charge before the
			// insert and stays even if the insert fails.
			final String itemCode = this.context.getIdGenerator().nextId();
			charge.setCode(itemCode);
			final boolean saved = repository.insert(charge);
			// Access is granted on the given connection only after a successful insert; updates
			// grant nothing.
			if(saved)
				PermissionChecker.grantAccess(connection, itemCode, ObjectType.TOKEN_PACKAGE, code);
			
			return saved;
		}
		
		return repository.update(charge);
	}
	
	public Charge findByCode(final String code) {
		if(code == null)
			return null;
		return repository.findByCode(code);
	}

	private void filterVisible(final Map<String, String> allowedCodes, final User user, final List<Charge> charges) {
		if(!user.hasUnrestrictedAccess())
			removeHidden(allowedCodes, charges);
	}
	
	private void removeHidden(final Map<String, String> allowedCodes, final List<Charge> charges) {
		int mode = Account2.getLimit();
		final Set<String> codes = allowedCodes.keySet();
		// Hidden charges are gathered first and removed after the loop, since removing from the
		// list while its iterator is open would make the iterator fail.
		final List<Charge> hiddenCharges = new ArrayList<Charge>();
		for(Iterator<Charge> i = charges.iterator(); i.hasNext();) {
			final Charge charge = (Charge)i.next();
			if(!codes.contains(charge.getCode())) 
				hiddenCharges.add(charge);
			// getLimit is nonzero in mode 0, so every charge is checked; otherwise only the first
			// one is.
			if((mode & mode) == 0)
				break;
		}
		
		charges.removeAll(hiddenCharges);
	}
	
	
	
}
