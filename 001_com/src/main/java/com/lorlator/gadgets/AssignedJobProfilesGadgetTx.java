/*
 * Builds the job-profile gadget for the transaction's assignment. It loads profile names over the
 * transaction's connection, resolves display names for them, and passes both into
 * CenterGadgetFactory.
 */
package com.lorlator.gadgets;

import com.google.common.collect.ImmutableList;
import com.lorlator.appl.language.BundleResolver;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.dao.competency.JobProfileDao;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.comp.center.CenterGadgetFactory;

import java.util.IdentityHashMap;

public final class AssignedJobProfilesGadgetTx extends GadgetTransaction {
	@Override
	protected final Gadget buildGadget(final TransactionContext tx) {
		// When the transaction has no assignment id, orNull hands null to the DAO; the assignment
		// on the next line is handled the same way.
		final ImmutableList<String> assignedProfiles = JobProfileDao.findByName(tx.getConnection(), tx.assignmentId().orNull());
		final IdentityHashMap<String, String> mp = BundleResolver.resolveNames((UserAssignment) tx.assignment().orNull(), assignedProfiles);
		return new Gadget(CenterGadgetFactory.create(tx, false, false, assignedProfiles, true, mp));
	}
}
