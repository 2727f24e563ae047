/*
 * Indexes the codes of the organizations a user supervises, one field value per code, and reads
 * them back into the record's code set. Codes collected from a result go through a HashSet and
 * then an ImmutableSet copy, so a code indexed twice appears once, and the stored set cannot be
 * changed afterwards.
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

public class SupervisedOrgsIndexer implements DocumentFieldWriter {

	@Override
	public void addToDocument(User user, Document doc) {
		// A null or empty list adds no field.
		if(user.getSupervisedOrganizations() != null && !user.getSupervisedOrganizations().isEmpty()) {
			for(String orgCode : user.getSupervisedOrganizations()) {
				// Lucene gets each code twice, as a term field and as a regular field under the
				// same IndexField.
				doc.add(IndexField.SUPERVISED_ORGANIZATIONS.toTermField(orgCode));
				doc.add(IndexField.SUPERVISED_ORGANIZATIONS.toField(orgCode));
			}
		}
	}
	
	@Override
	public void addToSolrDocument(User user, SolrInputDocument doc) {
		if(user.getSupervisedOrganizations() != null && !user.getSupervisedOrganizations().isEmpty()) {
			for(String orgCode : user.getSupervisedOrganizations()) {
				// Solr takes a single value per code under the field name, and repeated codes are
				// written as many times as they occur.
				doc.addField(IndexField.SUPERVISED_ORGANIZATIONS.getName(), orgCode);
			}
		}
	}
	
	/** Get the org codes for the supervised organizations */
	@Override
	public void populateUser(UserRecord userRecord, ResultPopulator<IndexField, UserRecord> rp, Map<IndexField, Cache<String, String>> lookups, AppCache appCache) {
		
		// this gets the supervised organizations
		userRecord.setCodeSet(ImmutableSet.copyOf(Sets.newHashSet(rp.getFieldValues(IndexField.SUPERVISED_ORGANIZATIONS))));
	}
}
