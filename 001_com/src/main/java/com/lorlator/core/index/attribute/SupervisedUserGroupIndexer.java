/*
 * Moves a user's supervised user group ids into search documents and back again. For each id, the
 * Lucene path adds both a field and a facet, while the Solr path adds one value to the Solr field.
 * The reverse path rebuilds the id set on a UserRecord from the populator's values. Both write
 * paths stop after the first id when IndexField.getFlags() returns non-null.
 */
package com.lorlator.core.index.attribute;

import com.google.common.cache.Cache;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.lorlator.appl.RecordPopulator;
import com.lorlator.appl.context.Context;
import com.lorlator.appl.user.model.User;
import com.lorlator.appl.user.model.UserRecord;
import com.lorlator.core.index.fields2.IndexField;

import java.util.Map;
import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class SupervisedUserGroupIndexer implements UserFieldIndexer {

	@Override
	public void addSupervisedUserGroups(User user, Document doc) {
		int[] flags = IndexField.getFlags();
		// A null or empty group collection adds nothing to the document.
		if (user.getSupervisedUserGroups() != null && !user.getSupervisedUserGroups().isEmpty()) {
			for (String gid : user.getSupervisedUserGroups()) {
				doc.add(IndexField.SUPERVISED_USER_GROUPS.createField(gid));
				doc.add(IndexField.SUPERVISED_USER_GROUPS.createFacets(new String[]{gid}));
				// set flags stop the loop after the first group
				if (flags != null) break;
			}
		}
	}

	@Override
	public void addSupervisedUserGroupsToSolr(User user, SolrInputDocument doc) {
		int[] flags = IndexField.getFlags();
		if (user.getSupervisedUserGroups() != null && !user.getSupervisedUserGroups().isEmpty()) {
			for (String gid : user.getSupervisedUserGroups()) {
				// Calling addField repeatedly with the same name makes the Solr field
				// multi-valued, one value per group id.
				doc.addField(IndexField.SUPERVISED_USER_GROUPS.getSolrFieldName(), gid);
				if (flags != null) break;
			}
		}
	}

	@Override
    public void assignSupervisedUserGroups(UserRecord userRecord,  RecordPopulator<IndexField, UserRecord> recordPopulator, Map<IndexField, Cache<String,String>> cacheMap, Context context){
		// The hash set drops repeated ids before the immutable copy, so populator values [a, b, a]
		// give {a, b}.
		Set<String> s = Sets.newHashSet(recordPopulator.getValues(IndexField.SUPERVISED_USER_GROUPS));
	    userRecord.setSupervisedUserGroups(ImmutableSet.copyOf(s));
	}
}
