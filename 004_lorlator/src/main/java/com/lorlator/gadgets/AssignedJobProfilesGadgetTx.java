/*
 * Builds the assigned job profiles gadget for the current transaction. It loads the profiles for
 * the assignment through the transaction's connection, picks language bundles for them and renders
 * both into the gadget.
 */
package com.lorlator.gadgets;

import com.google.common.collect.ImmutableList;
import com.lorlator.appl.language.BundleSelector;
import com.lorlator.dao.competency.JobProfileDao;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.comp.center.ReportStrings;

import java.util.IdentityHashMap;

public final class AssignedJobProfilesGadgetTx extends GadgetTransaction
{
    @Override
    protected final Gadget createGadget(TransactionContext context)
    {
        // When no assignment id is present, orNull passes null to the profile lookup.
        ImmutableList profiles = JobProfileDao.listProfilesByName(context.getConnection(), context.assignmentId().orNull());
        // The map is keyed by object identity, so render must receive this same profiles list.
        IdentityHashMap selectors = BundleSelector.selectBundles(context.assignment().orNull(), profiles);
        return new Gadget(ReportStrings.render(context, false, false, profiles, true, selectors));
    }
}
