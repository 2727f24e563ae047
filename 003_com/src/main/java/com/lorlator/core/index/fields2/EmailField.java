/*
 * Indexes a user's email address under several Lucene or Solr fields and reads it back into a
 * UserRecord. A non-blank address gets the plain field, a lowercased sort value and an extra field
 * named by getFieldName. That name joins the email field name to the suffix built once in the
 * static block. The Lucene path also adds a search field, and populateUser reads only the plain
 * field.
 */
package com.lorlator.core.index.fields2;

import com.google.common.cache.Cache;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.cache.AppCache;
import com.lorlator.appl.user.search.User;
import com.lorlator.appl.user.search.UserRecord;
import com.lorlator.core.index.FieldKind;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.solr.common.SolrInputDocument;

public class EmailField implements DocumentFieldWriter, NamedFieldIndexer {
	@Override
	public void addToDocument(final User user, final Document doc) {
		if (StringUtils.isNotBlank(user.getEmail())) {
			doc.add(IndexField.EMAIL.createField(user.getEmail()));
			doc.add(IndexField.EMAIL.createSearchField(user.getEmail()));
			// The sort copy is lowercased with the default locale, so addresses that differ only
			// in letter case sort next to each other.
			doc.add(IndexField.EMAIL.createSortField(user.getEmail().toLowerCase()));
			// The extra field uses the email field type but Field.Store.NO, so it is indexed for
			// matching while its value cannot be read back from hits.
			doc.add(FieldKind.GENERATED_STRING_FIELD.createField(getFieldName(), IndexField.EMAIL.getFieldType(),
					Field.Store.NO, user.getEmail()));
		}
	}

	@Override
	public void addToSolrDocument(final User user, SolrInputDocument doc) {
		if (StringUtils.isNotBlank(user.getEmail())) {
			doc.addField(IndexField.EMAIL.getName(), user.getEmail());
			// lc version
			doc.addField(IndexField.EMAIL.getSortName(), user.getEmail().toLowerCase());
			doc.addField(this.getFieldName(), user.getEmail());
		}
	}

	@Override
	public void populateUser(final UserRecord result, ResultPopulator<IndexField, UserRecord> rp,
			final Map<IndexField, Cache<String, String>> lookups, final AppCache lookupContext) {
		result.setEmail(StringUtils.stripToEmpty(rp.getFieldValue(IndexField.EMAIL)));
	}

	@Override
	public String getFieldName() {
		return IndexField.EMAIL.getName() + fieldSuffix;
	}

	/**
	 * Set once when the class loads and interned, so every getFieldName call appends the same
	 * value to the email field name.
	 */
	private static final String fieldSuffix;

	// decoded once at class load
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 7) {
				case 0:
					key = 56;
					break;
				case 1:
					key = 1;
					break;
				case 2:
					key = 138;
					break;
				case 3:
					key = 84;
					break;
				case 4:
					key = 229;
					break;
				case 5:
					key = 169;
					break;
				default:
					key = 122;
					break;
			}
			chars[index] = (char) (chars[index] ^ (122 ^ key));
			index++;
		} while (index < chars.length);
		fieldSuffix = new String(chars).intern();
	}
}
