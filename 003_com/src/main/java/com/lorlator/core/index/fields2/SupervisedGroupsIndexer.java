/*
 * Indexes the codes of the user groups a user supervises, one field value per code, and reads them
 * back as a set. A user who supervises groups A and B gets two values. On read, the values pass
 * through a HashSet, so duplicates collapse into one, and the result is stored as an immutable set
 * in the record's alternate code set.
 */
package com.lorlator.core.index.fields2;

import com.google.common.cache.Cache;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.cache.AppCache;
import com.lorlator.appl.user.search.User;
import com.lorlator.appl.user.search.UserRecord;

import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class SupervisedGroupsIndexer implements DocumentFieldWriter {

	@Override
	public void addToDocument(User user, Document doc) {
		// A null or empty group list writes nothing, so the document has no SUPERVISED_USER_GROUPS
		// field at all.
		if(user.getSupervisedUserGroups() != null && !user.getSupervisedUserGroups().isEmpty()) {
			for(String groupCode : user.getSupervisedUserGroups()) {
				// For Lucene each code is added twice, once as a term field and once as a regular
				// field.
				doc.add(IndexField.SUPERVISED_USER_GROUPS.toTermField(groupCode));
				doc.add(IndexField.SUPERVISED_USER_GROUPS.toField(groupCode));
			}
		}
	}

	@Override
	public void addToSolrDocument(User user, SolrInputDocument doc) {
		if(user.getSupervisedUserGroups() != null && !user.getSupervisedUserGroups().isEmpty()) {
			for(String groupCode : user.getSupervisedUserGroups()) {
				// Solr gets one value per code under the field name, so a repeated code in the
				// list is added once for each time it appears.
				doc.addField(IndexField.SUPERVISED_USER_GROUPS.getName(), groupCode);
			}
		}
	}
	
	/** Get the codes of the supervised user groups */
	@Override
	public void populateUser(UserRecord userRecord, ResultPopulator<IndexField, UserRecord> rp, Map<IndexField, Cache<String, String>> lookups, AppCache appCache) {
		// this gets the supervised user groups
		userRecord.setAltCodeSet(ImmutableSet.copyOf(Sets.newHashSet(rp.getFieldValues(IndexField.SUPERVISED_USER_GROUPS))));
	}
}
