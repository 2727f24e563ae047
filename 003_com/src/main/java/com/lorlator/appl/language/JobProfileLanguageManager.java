/*
 * Language manager for job profiles that binds JobProfileContent and JobProfileField to the
 * generic bundle handling. It reindexes a profile after each update and can load the bundles of
 * many profiles grouped per profile. The update hook itself does nothing, so indexing is the only
 * follow-up to a change.
 */
package com.lorlator.appl.language;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.lorlator.appl.action.ActionSession;
import com.lorlator.appl.cache.CacheRegistry;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.RequestContext;
import com.lorlator.core.index.IndexType;
import com.lorlator.dao.binding.JobProfileBindingDao;
import com.lorlator.dao.binding.JobProfileField;
import com.lorlator.dao.content.JobProfileContent;
import com.lorlator.dao.competency.JobProfileDao;
import com.lorlator.dao.competency.JobProfileIndexDao;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.util.Collection;

public class JobProfileLanguageManager extends AbstractLanguageManager<JobProfileContent, JobProfileField> {

	private final ActionSession indexer;
	private final CacheRegistry listener;

	public JobProfileLanguageManager(Connection connection, RequestContext context, PermittedObjectPool permittedObjectPool, CacheRegistry listener, ActionSession indexer) {
		super(connection, context, new JobProfileBindingDao(connection), permittedObjectPool);
		this.indexer = indexer;
		this.listener = listener;
	}

	/** The bundles of the given job profiles, by job profile. */
	public Multimap<String, JobProfileContent> loadBundles(Collection<String> jobProfileIds) {
		// ArrayListMultimap keeps every bundle found for a profile, in the order returned, and a
		// profile with no bundles gets no key.
		Multimap<String, JobProfileContent> bundles = ArrayListMultimap.create();
		for (JobProfileContent bundle : findLearningObjects(jobProfileIds)) {
			// Bundles are grouped by their name, the same value updateIndex uses as the profile
			// code.
			bundles.put(bundle.getName(), bundle);
		}
		return bundles;
	}

	@Override
	protected ObjectType getType() {
		return ObjectType.JOB_PROFILE;
	}

	@Override
    public JobProfileContent createEntity(String code, String title, String description, ESignature2 eSignature, boolean enabled) {
	    return new JobProfileContent(code, title, description, enabled);
	}

	@Override
	public boolean exists(Connection connection, String entityId) {
		return new JobProfileDao(connection).exists(entityId);
	}

	@Override
	protected JobProfileField[] getValues() {
		return JobProfileField.allFields();
	}

    @Override
    protected void onUpdated(JobProfileContent jobProfile, boolean delete) {
    }

	@Override
	protected void updateIndex(JobProfileContent jobProfile, boolean delete) {
		// The indexer is used without a null check, so it must be supplied to the constructor. The
		// profile's index row is found by the bundle's name.
		indexer.index(IndexType.JOBPROFILE, getConnection(), new JobProfileIndexDao(getConnection()).findByCode(jobProfile.getName()), true);
	}

}
