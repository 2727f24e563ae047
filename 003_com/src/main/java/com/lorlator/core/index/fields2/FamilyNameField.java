/*
 * Indexes a user's family name as a plain, search and sort field in Lucene, or as a plain and sort
 * field in Solr, and reads the plain value back. The sort key combines family name, given name and
 * suffix, so users who share a family name are ordered by given name and then by suffix.
 */
package com.lorlator.core.index.fields2;

import com.google.common.cache.Cache;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.cache.AppCache;
import com.lorlator.appl.user.search.User;
import com.lorlator.appl.user.search.UserRecord;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class FamilyNameField implements DocumentFieldWriter {

	@Override
	public void addToDocument(final User user, final Document doc) {
		if (StringUtils.isNotBlank(user.getFamilyName())) {
			// build the key
			doc.add(IndexField.FAMILY_NAME.createField(user.getFamilyName()));
			// Sorting uses the composite key from buildSortKey, not the bare family name.
			doc.add(IndexField.FAMILY_NAME.createSortField(buildSortKey(user)));
			doc.add(IndexField.FAMILY_NAME.createSearchField(user.getFamilyName()));
		}
	}

	@Override
	public void addToSolrDocument(final User user, SolrInputDocument doc) {
		if (StringUtils.isNotBlank(user.getFamilyName())) {
			doc.addField(IndexField.FAMILY_NAME.getName(), user.getFamilyName());
			doc.addField(IndexField.FAMILY_NAME.getSortName(), StringUtils.lowerCase(buildSortKey(user)));
		}
	}

	@Override
	public void populateUser(final UserRecord result, ResultPopulator<IndexField, UserRecord> rp,
			final Map<IndexField, Cache<String, String>> lookups, final AppCache lookupContext) {
		result.setFamilyName(StringUtils.stripToEmpty(rp.getFieldValue(IndexField.FAMILY_NAME)));
	}

	/**
	 * Each part is stripped to empty, so a null part adds nothing but its delimiter still appears:
	 * family "Lee", given " Ann " and no suffix give "lee\0ann\0". NUL sorts below every other
	 * character, so "lee\0ann\0" comes before "leeds\0bob\0".
	 */
	private String buildSortKey(final User user) {
		final String familyName = StringUtils.stripToEmpty(user.getFamilyName());
		final String givenName = StringUtils.stripToEmpty(user.getGivenName());
		final String suffix = StringUtils.stripToEmpty(user.getSuffix());
		final String delim = Character.toString((char) 0x0000);
		final String key = familyName + delim + givenName + delim + suffix;

		return key.toLowerCase();
	}
}
